/*
 * Drives a lock-screen battery panel. A battery broadcast receiver turns level, plug and status
 * extras into a percentage, a progress animation and one of four charge modes, each with its own
 * time-to-full or time-left estimate, while a minute tick keeps the clock and date current. A
 * second receiver follows the screen going off and on, stopping the animations and detaching the
 * battery receiver while the screen is dark, then reattaching it when the screen lights. The host
 * must be FileMonitorActivity running an FMApplication. An ad slot walks a priority list of
 * placements and moves to the next entry whenever a native or banner load fails.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.FMApplication;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.FileMonitorActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.FileMonitorSettingActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.serversetting.BlockSetting;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.AdLayoutManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.AdViewClickManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.AppUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.BatteryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.PriorityAdsManager;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ServerSettingUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.BatteryChargeProgressBar;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.TwinkleRoundView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.quick.easyswipe.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fields hold both the battery state taken from the last ACTION_BATTERY_CHANGED and the views that
 * show it; the receivers and startChargeMode read and write them.
 */
public class FileMonitorFragment extends Fragment {

    //充电状态
    private boolean isCharging      = false;
    //电量数，最高100
    private int     energy          = 0;
    private int     last_energy_level = 0;
    //电量的百分比
    private TextView mBatteryPersentageText = null;
    //电量进度条
    private BatteryChargeProgressBar progressBar = null;
    //时间，内容自动刷新
    private TextView timeText           = null;
    private TextView weekText           = null;
    private TextView dateText           = null;
    private TextView ampm;
    //模式开关
    private TwinkleRoundView mSpeedRound = null;
    private TwinkleRoundView mContinuousRound = null;
    private TwinkleRoundView mTrickleRound = null;

    //充电类型，0为交流电，1为USB或无线
    private int chargingType = 0;
    /**
     * Minutes shown in trickle mode. It starts at 2 and is reset to 0 in onCreateView and whenever
     * the battery is below 100 percent. When full, it comes from the trickle_TIME preference or
     * from an update_countdown_action extra.
     */
    private int trickleTime  = 2;

    /**
     * Read only in onActivityCreated, where false lets the time-left block show.
     */
    private boolean isInAnimation = false;

    private ValueAnimator              valueAnimator;

    //剩余时间详情
    private View     block_timeleft_detail;
    //预计充满时间相关
    private TextView fullChargedHour;
    private TextView fullChargedMinute;
    private TextView fullChargedText;

    /**
     * Remaining charge: full capacity scaled by the current percentage, then rounded down to a
     * multiple of 10; voltageValue below holds the voltage in volts.
     */
    private int                    capacity             = 0;
    private double                 voltageValue         = 0;

    private FrameLayout            adContainer;// 自定义广告展示
    private RelativeLayout         adLayout;// admob横幅广告容器
    private AdView mAdView; // admob广告

    private String bannerAdId;
    private String nativeAdID;

    private boolean                isADShow             = false;
    private int                    typeADReady          = 0;
    /**
     * Seeded from the host activity in onCreate, then kept current by mScreenReceiver.
     */
    private boolean                isScreenOn           = false;
    private boolean                volumeOn             = false;

    /**
     * Flipped by refreshAdOnPause and refreshAdOnResume as the screen goes off and on.
     */
    private boolean isOnResume = false;

    private View titleLayout;
    private View settingLayout;
    private TextView settingText;
    private boolean executed = false;

    private long mLastRefreshFB       = 0;
    private long mLastRefreshBaidu    = 0;
    private long mLastRefreshMopub    = 0;
    private long mLastPreloadFB       = 0;

    private boolean showButtonFlash;

    /**
     * Inflated layout; startChargeMode, updateTimeText and invisibleAdView look up views through
     * it, so they rely on onCreateView having run.
     */
    View root ;

    /**
     * Registered separately from mReceiver so it keeps receiving screen events while mReceiver is
     * detached during screen off.
     */
    BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On screen off every animation stops and mReceiver is detached, so battery and clock
            // updates pause until the screen comes back.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (progressBar != null) {
                    progressBar.stopCharging();
                }
                if (mSpeedRound != null) {
                    mSpeedRound.stop();
                }
                if (mContinuousRound != null) {
                    mContinuousRound.stop();
                }
                if (mTrickleRound != null) {
                    mTrickleRound.stop();
                }
                isScreenOn = false;

                if (valueAnimator != null) { valueAnimator.cancel(); }
                // mReceiver may already be detached, for example by cancelBroadcastReceiver, and
                // unregistering a receiver that is not registered throws IllegalArgumentException,
                // so the error is caught.
                try {
                    getActivity().unregisterReceiver(mReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshAdOnPause();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // The charge animation restarts only when the last battery broadcast said charging
                // and the animation is not already running.
                if (isCharging && progressBar != null) {
                    if (!progressBar.isStarted()) {
                        progressBar.startCharging();
                    }
                }
                isScreenOn = true;

                refreshAdOnResume();
                // Registering again for ACTION_BATTERY_CHANGED makes Android deliver the current
                // sticky battery intent at once, so the display catches up with any change made
                // while the screen was off. mReceiver has no branch for the screen actions also
                // added here, so they pass through it without effect.
                try {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    filter.addAction(Intent.ACTION_TIME_TICK);
                    filter.addAction("app.lock.transfer.explorer.folder.manager.file.ACTION_GET_NOTIFICATION_COMPLETE");
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                    filter.addAction("update_countdown_action");
                    filter.addAction("stop_trickle_action");
                    getActivity().registerReceiver(mReceiver, filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles battery changes, the minute tick and two app-defined actions that set or end the
     * trickle countdown; any other action it receives falls through every branch without effect.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment is detached or while the host is closing;
            // getString and the preference reads below need a live activity.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int localEnergy = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // Scales the raw level to a percentage: level 57 of scale 100 gives 57, and level
                // 115 of scale 230 gives 50.
                energy = localEnergy * 100 / total;

                mBatteryPersentageText.setText(getString(R.string.battery_persentage, getString(R.string.battery_persentage_percent, "" + energy)));
                progressBar.setProgress(energy);

                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // Converts the voltage to volts whatever unit the device reports: 4200 becomes
                // 4.2, 420 becomes 4.2, and a value under 10, such as 4, stays 4.0.
                voltageValue = voltage < 1000 ? (voltage < 10 ? voltage / 1.0 : voltage / 100.0) : (voltage / 1000.0);

                // Example: a capacity of 3017 at 57 percent gives 1719; integer division by 10
                // followed by multiplication by 10 rounds it down to 1710.
                capacity = (int) BatteryUtil.getBatteryCapacity((FMApplication) getActivity().getApplication());
                capacity = (capacity * energy / 100);
                capacity = (capacity / 10) * 10;

                int type = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // A full battery still counts as charging, so that trickle mode can be picked
                // below.
                if (type == BatteryManager.BATTERY_STATUS_CHARGING || type == BatteryManager.BATTERY_STATUS_FULL) {
                    isCharging = true;
                }else{
                    isCharging = false;
                }

                int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Only a missing EXTRA_PLUGGED (the -1 default) overrides the status and treats
                // the device as not charging. A plug value that matches none of the three cases,
                // such as 0, leaves chargingType as the last broadcast set it.
                if (plug != -1) {
                    switch (plug) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            chargingType = 0;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_USB:
                            chargingType = 1;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            chargingType = 1;
                            break;
                    }
                }else{
                    isCharging = false;
                }

                // Mode choice: charging under 80 percent is fast (0), 80 to 99 is continuous (1),
                // and 100 is trickle (2). When the trickle_is_finish preference is set at 100, or
                // when not charging, the discharge view (-1) is shown.
                boolean isFinish = SharedPreferenceUtil.getLocalStatShared(getActivity()).getBoolean("trickle_is_finish", false);
                if (isCharging) {
                    if (energy < 80) {
                        trickleTime = 0;
                        startChargeMode(0);
                    } else if (energy < 100) {
                        trickleTime = 0;
                        startChargeMode(1);
                    } else {
                        if (!isFinish) {
                            // The stored trickle_TIME value, 2 when absent, becomes the minutes
                            // shown in trickle mode.
                            trickleTime = SharedPreferenceUtil.getLocalStatShared(context).getInt("trickle_TIME", 2);
                            startChargeMode(2);
                        } else {
                            startChargeMode(-1);
                        }
                    }
                } else {
                    startChargeMode(-1);
                }

            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                // Fires once a minute; the catch prints any failure in the clock refresh so
                // onReceive still returns normally.
                try {
                    updateTimeText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }  else if ("update_countdown_action".equals(intent.getAction())) {
                // The countdown extra replaces trickleTime and goes straight into the minutes
                // field, padded below 10 (7 shows 07); the mode itself does not change.
                trickleTime = intent.getIntExtra("countdown_extra", 0);
                int minutes = trickleTime;
                if (minutes < 10 && minutes >= 0) {
                    fullChargedMinute.setText("0" + minutes);
                } else {
                    fullChargedMinute.setText("" + minutes);
                }
            }  else if ("stop_trickle_action".equals(intent.getAction())) {
                // Ends trickle by switching to the discharge view.
                startChargeMode(-1);
            }
        }
    };

    @Override
    @SuppressLint("CutPasteId")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showButtonFlash = true;
        // The cast requires the host to be FileMonitorActivity; its screen flag seeds isScreenOn
        // before any screen broadcast arrives.
        isScreenOn = ((FileMonitorActivity) getActivity()).isScreenOn;
        // Registering for the sticky ACTION_BATTERY_CHANGED makes Android deliver the current
        // battery state soon after, so the first reading does not wait for a level change.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("app.lock.transfer.explorer.folder.manager.file.ACTION_GET_NOTIFICATION_COMPLETE");
        filter.addAction("update_countdown_action");
        filter.addAction("stop_trickle_action");
        getActivity().registerReceiver(mReceiver, filter);

        // Screen events get their own receiver so they keep arriving after mReceiver is
        // unregistered on screen off.
        IntentFilter filterScreen = new IntentFilter();
        filterScreen.addAction(Intent.ACTION_SCREEN_OFF);
        filterScreen.addAction(Intent.ACTION_SCREEN_ON);
        getActivity().registerReceiver(mScreenReceiver, filterScreen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The time-left block is shown unless an animation is flagged as running.
        if (!isInAnimation) {
            block_timeleft_detail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FMApplication application = (FMApplication) getActivity().getApplication();
        root = inflater.inflate(R.layout.activity_battery_screen_saver, null);

        // Ad state is reset each time the view is rebuilt.
        mLastRefreshFB = 0;
        isADShow = false;
        typeADReady = 0;
        // These window flags let the panel appear over the lock screen, dismiss a keyguard that is
        // not secure, and hide the status bar.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers the host as the application's screen-saver activity; onDestroy clears it
        // again.
        application.setScreenSaverActivity(getActivity());
        trickleTime = 0;

        settingLayout = root.findViewById(R.id.setting_layout);
        settingText = (TextView) root.findViewById(R.id.settings);
        // Opening settings also hides the settings popup, so it is closed when the user comes
        // back.
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), FileMonitorSettingActivity.class);
                    getActivity().startActivity(intent);
                    settingLayout.setVisibility(View.GONE);
                }
            }
        });

        titleLayout = root.findViewById(R.id.title_layout);
        // Tapping the title toggles the settings popup.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingLayout.getVisibility() == View.GONE) {
                    settingLayout.setVisibility(View.VISIBLE);
                }else{
                    settingLayout.setVisibility(View.GONE);
                }
            }
        });

        ampm = (TextView) root.findViewById(R.id.ampm);

        mBatteryPersentageText = (TextView) root.findViewById(R.id.battery_persentage);
        mBatteryPersentageText.setText(getString(R.string.battery_persentage, "N/A"));

        timeText = (TextView) root.findViewById(R.id.time);
        // In 12-hour mode the AM/PM label comes from the 24-hour hour: 0 to 11 is AM and 12 to 23
        // is PM. For example, 13:05 shows PM with 01:05.
        if (((FMApplication) getActivity().getApplication()).is12HourClockLocal()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "HH", Locale.ENGLISH);
            // Formatting HH with Locale.ENGLISH yields ASCII digits, so Integer.valueOf can parse
            // the result under any default locale.
            int hour = Integer.valueOf(dateFormat.format(new Date(System.currentTimeMillis())));//24小时制
            if(hour <= 11){
                ampm.setText("AM");
            }else {
                ampm.setText("PM");
            }
            ampm.setVisibility(View.VISIBLE);
            timeText.setText(StringUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        }else{
            ampm.setVisibility(View.GONE);
            timeText.setText(StringUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        weekText = (TextView) root.findViewById(R.id.week);
        weekText.setText(StringUtils.getWeekString(System.currentTimeMillis(), "EEE", (FMApplication) getActivity().getApplication()));

        dateText = (TextView) root.findViewById(R.id.date);
        dateText.setText(StringUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));

        mSpeedRound = (TwinkleRoundView) root.findViewById(R.id.imageView_speed_round);
        mSpeedRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mContinuousRound = (TwinkleRoundView) root.findViewById(R.id.imageview_continuous_round);
        mContinuousRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mTrickleRound = (TwinkleRoundView) root.findViewById(R.id.imageview_trickle_round);
        mTrickleRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        block_timeleft_detail = root.findViewById(R.id.block_timeleft_detail);
        fullChargedHour = (TextView) root.findViewById(R.id.fulcharged_hour);
        fullChargedMinute = (TextView) root.findViewById(R.id.fulcharged_minute);
        fullChargedText = (TextView) root.findViewById(R.id.full_charged);

        progressBar = (BatteryChargeProgressBar) root.findViewById(R.id.progress_battery);

        // Fast mode and the progress animation start here only when a charging state is already
        // known; otherwise the next battery broadcast picks the mode.
        if (isCharging) {
            startChargeMode(0);
            progressBar.startCharging();
        }

        adLayout = (RelativeLayout) root.findViewById(R.id.layout_admob_lb_total);
        adContainer = (FrameLayout) root.findViewById(R.id.layout_admob);
        // Starts the ad chain at the first entry of the priority list.
        getPriorityAd();

        return root;
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered only while the activity is still present and not finishing (a
        // finishing FileMonitorActivity removes them itself); the application reference is cleared
        // whenever the activity is present.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                getActivity().unregisterReceiver(mScreenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getActivity() != null) {
            ((FMApplication) getActivity().getApplication()).setScreenSaverActivity(null);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // mAdView exists only if a banner placement was tried; destroy releases it.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the clock and date right away rather than waiting for the next minute tick.
        updateTimeText();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Public hook that detaches both receivers. Each unregister is wrapped because removing a
     * receiver that is already gone throws IllegalArgumentException, which is ignored here.
     */
    public void cancelBroadcastReceiver() {
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception ignored) {
            }

            try {
                getActivity().unregisterReceiver(mScreenReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    // 0: 快充, 1: 持续, 2: 涓流, -1: 未充电
    private void startChargeMode(int type) {
        // Sets the highlighted label, the estimate text and the animations for one mode; the three
        // label views are looked up through root on every call. Everything sits in one try, so an
        // exception is printed and the rest of that mode's updates are skipped. A type outside the
        // four cases changes nothing.
        try {
            TextView speedText = (TextView) root.findViewById(R.id.speed_text);
            TextView continuousText = (TextView) root.findViewById(R.id.continuous_text);
            TextView trickleText = (TextView) root.findViewById(R.id.trickle_text);
            switch (type) {
                case 0:
                    speedText.setTextColor(getResources().getColor(R.color.hotline_color_16));
                    continuousText.setTextColor(getResources().getColor(R.color.white));
                    trickleText.setTextColor(getResources().getColor(R.color.white));
                    fullChargedText.setText(R.string.full_charged);
                    // Time to full is the remaining percent times the per-percent charge time,
                    // which differs for AC (chargingType 0) and for USB or wireless. For example,
                    // at 60 percent it is 40 times that per-percent time.
                    long timeForOnePercent0 = chargingType == 0 ?
                            BatteryUtil.getChargingTimeForOnePercent(true) : (BatteryUtil.getChargingTimeForOnePercent(false));
                    long time0 = (100 - energy) * timeForOnePercent0;

                    // The code uses index 0 as hours and index 1 as minutes, and pads each to two
                    // digits, so 3 shows as 03.
                    long[] time0Array = StringUtils.getHMStringByTime(time0);
                    if (time0Array[0] < 10) {
                        fullChargedHour.setText("0" + time0Array[0]);
                    } else {
                        fullChargedHour.setText("" + time0Array[0]);
                    }
                    if (time0Array[1] < 10) {
                        // At 100 percent the factor (100 - energy) is 0; when the minutes then
                        // come back under 10, 15 is shown instead.
                        if (energy == 100) {
                            fullChargedMinute.setText("15");
                        } else {
                            fullChargedMinute.setText("0" + time0Array[1]);
                        }
                    } else {
                        fullChargedMinute.setText("" + time0Array[1]);
                    }

                    mSpeedRound.start();
                    mContinuousRound.stop();
                    mTrickleRound.stop();
                    // The progress animation starts only if it is idle, so repeated broadcasts in
                    // the same mode do not restart it.
                    if (progressBar != null) {
                        if (!progressBar.isStarted()) {
                            progressBar.startCharging();
                        }
                    }
                    break;
                case 1:
                    // Continuous mode uses the same time-to-full estimate as fast mode; only the
                    // highlighted label and the running animation differ.
                    speedText.setTextColor(getResources().getColor(R.color.white));
                    continuousText.setTextColor(getResources().getColor(R.color.hotline_color_16));
                    trickleText.setTextColor(getResources().getColor(R.color.white));
                    fullChargedText.setText(R.string.full_charged);
                    long chargeTime = 0;
                    if (chargingType == 0) {
                        chargeTime = BatteryUtil.getChargingTimeForOnePercent(true);
                    } else {
                        chargeTime = BatteryUtil.getChargingTimeForOnePercent(false);
                    }

                    long timeLeft = (100 - energy) * chargeTime;
                    long[] timeArray = StringUtils.getHMStringByTime(timeLeft);
                    if (timeArray[0] < 10) {
                        fullChargedHour.setText("0" + timeArray[0]);
                    } else {
                        fullChargedHour.setText("" + timeArray[0]);
                    }
                    if (timeArray[1] < 10) {
                        fullChargedMinute.setText("0" + timeArray[1]);
                    } else {
                        fullChargedMinute.setText("" + timeArray[1]);
                    }
                    mSpeedRound.stop();
                    mContinuousRound.start();
                    mTrickleRound.stop();
                    if (progressBar != null) {
                        if (!progressBar.isStarted()) {
                            progressBar.startCharging();
                        }
                    }
                    break;
                case 2:
                    speedText.setTextColor(getResources().getColor(R.color.white));
                    continuousText.setTextColor(getResources().getColor(R.color.white));
                    trickleText.setTextColor(getResources().getColor(R.color.hotline_color_16));
                    fullChargedText.setText(R.string.battery_is_full);
                    // Trickle mode always shows 00 hours, with the minutes taken from trickleTime.
                    // A negative value shows 2, and a value under 10 is padded, so 5 shows 05.
                    fullChargedHour.setText("00");
                    int minutes = trickleTime;
                    if (minutes < 10 && minutes >= 0) {
                        fullChargedMinute.setText("0" + minutes);
                    } else if (minutes < 0) {
                        fullChargedMinute.setText("2");
                    } else {
                        fullChargedMinute.setText("" + minutes);
                    }
                    mSpeedRound.stop();
                    mContinuousRound.stop();
                    mTrickleRound.start();
                    if (progressBar != null) {
                        if (!progressBar.isStarted()) {
                            progressBar.startCharging();
                        }
                    }
                    break;
                case -1:
                    speedText.setTextColor(getResources().getColor(R.color.white));
                    continuousText.setTextColor(getResources().getColor(R.color.white));
                    trickleText.setTextColor(getResources().getColor(R.color.white));
                    fullChargedText.setText(R.string.non_chargings);
                    // When not charging, time left is the current percent times the per-percent
                    // discharge time, split and padded as above; the progress animation stops only
                    // if it is running.
                    long timeForOnePercent = BatteryUtil.getDisChargingTimeForOnePercent((FMApplication) getActivity().getApplication());
                    long time = energy * timeForOnePercent;
                    long[] timeArray2 = StringUtils.getHMStringByTime(time);
                    if (timeArray2[0] < 10) {
                        fullChargedHour.setText("0" + timeArray2[0]);
                    } else {
                        fullChargedHour.setText("" + timeArray2[0]);
                    }
                    if (timeArray2[1] < 10) {
                        fullChargedMinute.setText("0" + timeArray2[1]);
                    } else {
                        fullChargedMinute.setText("" + timeArray2[1]);
                    }
                    mSpeedRound.stop();
                    mContinuousRound.stop();
                    mTrickleRound.stop();
                    if (progressBar != null) {
                        if (progressBar.isStarted()) {
                            progressBar.stopCharging();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on each minute tick and from onResume. It repeats the clock setup from onCreateView
     * and finds the views through root each time.
     */
    private void updateTimeText() {
        timeText = (TextView) root.findViewById(R.id.time);
        if(((FMApplication) getActivity().getApplication()).is12HourClockLocal()){
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "HH", Locale.ENGLISH);
            int hour = Integer.valueOf(dateFormat.format(new Date(System.currentTimeMillis())));//24小时制
            if(hour <= 11){
                ampm.setText("AM");
            }else {
                ampm.setText("PM");
            }
            ampm.setVisibility(View.VISIBLE);
            timeText.setText(StringUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        }else{
            ampm.setVisibility(View.GONE);
            timeText.setText(StringUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        weekText = (TextView) root.findViewById(R.id.week);
        weekText.setText(StringUtils.getWeekString(System.currentTimeMillis(), "EEE", (FMApplication) getActivity().getApplication()));
        dateText = (TextView) root.findViewById(R.id.date);
        dateText.setText(StringUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
    }

    /**
     * Position in priorityList of the placement being tried; the failure listeners advance it.
     */
    public int currentIndex = 0;

    private List<String> priorityList;

    /**
     * Rebuilds the list and starts at index 0; later entries are reached only through load
     * failures.
     */
    public void getPriorityAd(){
        initAd();
        currentIndex = 0;
        selectMode(currentIndex);
    }

    /**
     * A list that is missing, empty or failed to load falls back to banner first, then native. If
     * getPriorityList throws, priorityList keeps any earlier value, which is used if it is not
     * empty.
     */
    public void initAd(){
        try {
            priorityList = PriorityAdsManager.getPriorityList(getActivity(), "SCREEN_LOCK_AD");
        }catch(Exception e){
            e.printStackTrace();
        }

        if(priorityList == null || priorityList.size() == 0){
            priorityList = new ArrayList<>();
            priorityList.add("admob_banner");
            priorityList.add("admob");
        }

    }

    /**
     * Tries the placement at the given index. admob loads a native ad; admob_banner builds and
     * loads a banner, but only while mAdView is still null; none hides the slot; any other name
     * falls back to a native ad. An index past the end returns and ends the chain. With the
     * default list, a failed banner moves to index 1 (native), and a failed native moves to index
     * 2, which stops.
     */
    public void selectMode(int currentIndex){
        try {
            if (currentIndex >= priorityList.size()) {
                return;
            }
            String currentPlacement;
            try {
                currentPlacement = priorityList.get(currentIndex);
            } catch (Exception e) {
                currentPlacement = "admob";
            }

            if ("admob".equalsIgnoreCase(currentPlacement)) {
                try {
                    loadAppInstallAd();
                }catch(Exception e){
                    e.printStackTrace();
                }
                return;
            }
            if("admob_banner".equalsIgnoreCase(currentPlacement)){
                if(mAdView == null){
                    initAdmobView();
                    loadAdmobBanner();
                }
                return;
            }
            if("none".equalsIgnoreCase(currentPlacement)){
                invisibleAdView();
                return;
            }

            try {
                loadAppInstallAd();
            }catch(Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE hides the ad block but keeps its space in the layout.
     */
    public void invisibleAdView(){
        View adRl = (View) root.findViewById(R.id.layout_admob_lb_total);
        adRl.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests a unified native ad using an ad unit that AppUtil picks for SCREEN_LOCK_AD. A
     * loaded ad replaces the contents of adContainer; a failed load advances currentIndex and
     * calls selectMode for the next placement.
     */
    private void loadAppInstallAd(){
            nativeAdID = AppUtil.getAdmobNativeRandomAdId(getActivity(), "SCREEN_LOCK_AD");

            AdLoader.Builder builder = new AdLoader.Builder(getActivity(), nativeAdID);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // A null ad is ignored, and errors while filling the view are dropped, so
                    // neither breaks the load callback.
                    if (unifiedNativeAd == null) {
                        return;
                    }
                    try {
                        populateAdmobView(unifiedNativeAd);
                    } catch (Exception e) {
                    }

                }
            });

            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    currentIndex++;
                    selectMode(currentIndex);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // A click on the native ad shows the click-block view for block_time when the
                    // SCREEN_LOCK_AD native setting is open.
                    BlockSetting blockSetting = ServerSettingUtil.getNativeBlockSetting("SCREEN_LOCK_AD");
                    if (blockSetting.is_open) {
                        AdViewClickManager.getInstance().showAdClickView(blockSetting.block_time);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            };

            builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Creates the banner view and its listener; selectMode calls this only while mAdView is null.
     * The view joins the layout only in onAdLoaded.
     */
    private void initAdmobView(){
        mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        bannerAdId = AppUtil.getAdmobBannerRandomAdId(getActivity(), "SCREEN_LOCK_AD");
        mAdView.setAdUnitId(bannerAdId);
        mAdView.setAdListener(new AdmobBannerListener());
    }

    private void loadAdmobBanner() {
        if(mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Inflates a fresh native layout for each ad and swaps it in, so the container holds only the
     * latest ad.
     */
    private void populateAdmobView(UnifiedNativeAd unifiedNativeAd){
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(getActivity())
                .inflate(R.layout.admob_native_layout, null);
        AdLayoutManager.populateUnifiedNativeAdView(unifiedNativeAd, adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only flips isOnResume; mScreenReceiver calls these two methods on screen off and on.
     */
    public void refreshAdOnPause(){
        isOnResume = false;
    }

    public void refreshAdOnResume(){
        isOnResume = true;
    }

    /**
     * Banner callbacks: a failure moves the priority chain on, opening shows the click-block view
     * using the OUT_AD banner setting, and each load attaches the banner at the bottom centre of
     * adLayout.
     */
    class AdmobBannerListener extends AdListener{

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            currentIndex++;
            selectMode(currentIndex);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            BlockSetting blockSetting = ServerSettingUtil.getBannerBlockSetting("OUT_AD");
            if (blockSetting.is_open) {
                AdViewClickManager.getInstance().showAdClickView(blockSetting.block_time);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if(mAdView != null){
                mAdView.setVisibility(View.VISIBLE);
                // A banner can report onAdLoaded more than once. Removing it first avoids adding a
                // view that already has a parent, which throws IllegalStateException; removeView
                // does nothing when the banner is not yet a child.
                adLayout.removeView(mAdView);
                RelativeLayout.LayoutParams adViewLayoutParams =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                adLayout.addView(mAdView, adViewLayoutParams);
            }
        }
    }

}
