/*
 * Settings screen with two on/off switches kept as booleans in the settings SharedPreferences:
 * "swipe_status" (default false) and "smart_lock_state" (default true). initView shows each stored
 * value as a btn_on or btn_off image. A click reads the stored value, flips it, updates the image
 * and commits. The swipe switch also turns EasySwipe and its service on or off. The smart lock
 * section is shown only when ServerSettingUtil.isShowScreenLock() returns true.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ServerSettingUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;

import com.quick.easyswipe.EasySwipe;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView swipe_switch;
    private ImageView smart_lock_switch;
    private View ll_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        swipe_switch = (ImageView) findViewById(R.id.swipe_switch);
        swipe_switch.setOnClickListener(this);
        SharedPreferences sp = SharedPreferenceUtil.getSettingShared(this);
        // These defaults must match the ones in updateSwipeStatus and updateSmartLockStatus, or
        // the image and the flip would disagree for an unset key.
        if (sp.getBoolean("swipe_status", false)) {
            swipe_switch.setImageResource(R.drawable.btn_on);
        } else {
            swipe_switch.setImageResource(R.drawable.btn_off);
        }

        if (ServerSettingUtil.isShowScreenLock()) {
            findViewById(R.id.smart_lock_features_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.smart_lock_features_layout).setVisibility(View.GONE);
        }
        smart_lock_switch = (ImageView) findViewById(R.id.smart_lock_switch);
        smart_lock_switch.setOnClickListener(this);
        if (sp.getBoolean("smart_lock_state", true)) {
            smart_lock_switch.setImageResource(R.drawable.btn_on);
        } else {
            smart_lock_switch.setImageResource(R.drawable.btn_off);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.swipe_switch:
                updateSwipeStatus();
                break;
            case R.id.smart_lock_switch:
                updateSmartLockStatus();
                break;
        }
    }

    private void updateSwipeStatus() {
        SharedPreferences sharedPreferences = SharedPreferenceUtil.getSettingShared(SettingActivity.this);
        // The stored value, not the current image, decides which way the switch flips.
        if (sharedPreferences.getBoolean("swipe_status", false)) {
            swipe_switch.setImageResource(R.drawable.btn_off);
            sharedPreferences.edit().putBoolean("swipe_status", false).commit();
            // Turning the switch off also resets last_close_swipe_time to 0 in the stat
            // preferences, then disables EasySwipe and stops its service; turning it on calls
            // tryStartService26 instead.
            SharedPreferenceUtil.getStatShared(this).edit().putLong("last_close_swipe_time", 0).commit();
            EasySwipe.toggleEasySwipe(false);
            EasySwipe.stopService();
        } else {
            swipe_switch.setImageResource(R.drawable.btn_on);
            sharedPreferences.edit().putBoolean("swipe_status", true).commit();
            EasySwipe.toggleEasySwipe(true);
            EasySwipe.tryStartService26();
        }
    }

    private void updateSmartLockStatus() {
        SharedPreferences sharedPreferences = SharedPreferenceUtil.getSettingShared(SettingActivity.this);
        // Flips the stored flag with the same default of true that initView uses.
        if (sharedPreferences.getBoolean("smart_lock_state", true)) {
            smart_lock_switch.setImageResource(R.drawable.btn_off);
            sharedPreferences.edit().putBoolean("smart_lock_state", false).commit();
        } else {
            smart_lock_switch.setImageResource(R.drawable.btn_on);
            sharedPreferences.edit().putBoolean("smart_lock_state", true).commit();
        }
    }
}
