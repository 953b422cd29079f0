/*
 * Shows progress for a long file operation, then its result, with a slot for a native ad. The
 * constructor makes the dialog non-cancelable, so back presses and outside taps do not close it.
 * onCreate finds the views, sets the title and registers with the default EventBus; dismiss
 * unregisters. While it shows, the caller adds lines with appendContent and finally calls a
 * setCompleteStatus overload, which swaps the spinner for a result icon and reveals OK. An ad
 * event is filled in only when its type matches the operateType passed to setOperateType.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.OperateActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnAdLoadSuccess;
import app.lock.transfer.explorer.folder.manager.file.filemanager.manager.AdLayoutManager;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.quick.easyswipe.R;

import de.greenrobot.event.EventBus;

public class OperateLoadingDialog extends Dialog implements View.OnClickListener {

    private Context       mContext;
    private TextView      tv_cancel;
    private TextView      tv_content;
    private ProgressBar   pb;
    private ImageView     iv_complete;
    private TextView      tv_background;
    private TextView      tv_ok;
    private TextView      tv_operate;
    private String        title;
    private String        content                      = "";
    private FrameLayout   layout_admob;
    private OperateActivity.OperateType operateType;
    /**
     * Set when the user sends the dialog to the background. The dialog is only hidden, so it stays
     * registered for events and its views can still be updated.
     */
    private boolean       isHide;
    public OperateLoadingDialog(Context mContext, String title) {
        super(mContext);
        this.mContext = mContext;
        this.title = title;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_operate_ing);
        layout_admob = (FrameLayout) findViewById(R.id.layout_admob);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_content = (TextView) findViewById(R.id.tv_content);
        pb = (ProgressBar) findViewById(R.id.pb);
        iv_complete = (ImageView) findViewById(R.id.iv_complete);
        tv_background = (TextView) findViewById(R.id.tv_background);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_operate = (TextView) findViewById(R.id.tv_operate);
        tv_cancel.setOnClickListener(this);
        tv_background.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_operate.setText(title + "");
        // An exception from registering, such as one for an instance already registered, is
        // swallowed so the dialog still shows.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void dismiss() {
        // Unregistering comes before closing, so no ad event reaches a dismissed dialog. Failures,
        // for example for an instance that was never registered, are ignored.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        super.dismiss();
    }

    /**
     * Because EventBus calls this handler on the main thread, fillAd can touch views directly. The
     * operateType null check means ads are ignored until setOperateType has been called.
     */
    public void onEventMainThread(OnAdLoadSuccess messageBeen) {
        if (null != messageBeen.unifiedNativeAd && null != operateType && operateType == messageBeen.type) {
            fillAd(messageBeen.unifiedNativeAd);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (null != iCallBack) iCallBack.onCancel();
                dismiss();
                break;
            case R.id.tv_background:
                // hide keeps the window and its views, so later appendContent or setCompleteStatus
                // calls still update it. isHide lets callers find out whether it was sent to the
                // background.
                hide();
                isHide = true;
                break;
            case R.id.tv_ok:
                dismiss();
                break;
        }
    }

    public void appendContent(String str) {
        // Each call adds a newline before the line. After appending a and then b, the view shows
        // the success string, a newline, a, a newline and b.
        content = content + "\n" + str;
        // Before onCreate the view is null, but the text still builds up. It appears on a later
        // append or through the no-argument setCompleteStatus.
        if (null != tv_content) {
            tv_content.setText(getContext().getString(R.string.success) + content);
        }
    }

    public void setCompleteStatus() {
        // This form shows the finish string followed by every appended line. The try block absorbs
        // the exception that calling before onCreate would raise.
        try {
            tv_ok.setVisibility(View.VISIBLE);
            tv_background.setVisibility(View.GONE);
            iv_complete.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            tv_operate.setText(R.string.complete);
            tv_content.setText(getContext().getString(R.string.finish) + content);
            tv_cancel.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public void setCompleteStatus(boolean isSuccess) {
        try {
            tv_ok.setVisibility(View.VISIBLE);
            tv_background.setVisibility(View.GONE);
            iv_complete.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            tv_operate.setText(R.string.complete);
            // Unlike the no-argument form, this one drops the appended lines and shows only a
            // success or failure message with a matching icon.
            if (isSuccess) {
                tv_content.setText(getContext().getString(R.string.finish));
                iv_complete.setImageResource(R.drawable.operate_success);
            } else {
                tv_content.setText(getContext().getString(R.string.fail));
                iv_complete.setImageResource(R.drawable.operate_fail);
            }
        } catch (Exception e) {
        }
    }

    public void setCompleteStatus(boolean isSuccess, int count) {
        try {
            tv_ok.setVisibility(View.VISIBLE);
            tv_background.setVisibility(View.GONE);
            iv_complete.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            tv_operate.setText(R.string.complete);
            if (isSuccess) {
                tv_content.setText(getContext().getString(R.string.finish));
                iv_complete.setImageResource(R.drawable.operate_success);
            } else {
                // Failure here shows the fail_many string instead of fail.
                tv_content.setText(getContext().getString(R.string.fail_many));
                iv_complete.setImageResource(R.drawable.operate_fail);
            }
        } catch (Exception e) {
        }
    }

    public void setOperateType(OperateActivity.OperateType operateType) {
        this.operateType = operateType;
    }

    public void fillAd(UnifiedNativeAd unifiedNativeAd) {
        try {
            if (null != layout_admob) {
                // The ad view is inflated with no parent. Old children are removed before it is
                // added, so each new ad replaces the previous one rather than stacking.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.ad_google_process, null);
                AdLayoutManager.populateUnifiedNativeAdView(unifiedNativeAd, adView);
                layout_admob.removeAllViews();
                layout_admob.addView(adView);
                if (null != layout_admob) {
                    layout_admob.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    private ICallBack iCallBack;

    public void setiCallBack(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }

    public boolean isHide() {
        return isHide;
    }

    public interface ICallBack {
        void onCancel();
    }
}
