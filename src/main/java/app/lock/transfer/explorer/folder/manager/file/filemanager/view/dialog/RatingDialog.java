/*
 * Runs a rating flow in one dialog by switching which of three layouts is visible: a first choice,
 * a star rating and an email feedback form. A positive first choice leads to the stars; a high
 * rating opens the store page, while a low rating or a negative first choice leads to the email
 * form. Any click marks the app as rated in shared preferences before its branch runs. sendEmail
 * builds a feedback email with device details and hands it to a chooser.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ApiUtilHelper;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.DeviceUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import com.willy.ratingbar.ScaleRatingBar;

import java.util.Locale;

public class RatingDialog extends DialogFragment implements View.OnClickListener {
    private ScaleRatingBar mRatingBar;
    private LinearLayout llSelectLayout, llRateLayout, llEmailLayout;
    /**
     * Set only after the positive first choice, so the rate-now button does nothing until the star
     * layout has been shown.
     */
    private boolean isRating = false;

    public static RatingDialog newInstance() {
        RatingDialog fragment = new RatingDialog();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rating, container, false);

        mRatingBar = (ScaleRatingBar) view.findViewById(R.id.ratingbar);
        llSelectLayout = (LinearLayout) view.findViewById(R.id.llSelectLayout);
        llRateLayout = (LinearLayout) view.findViewById(R.id.llRateLayout);
        llEmailLayout = (LinearLayout) view.findViewById(R.id.llEmailLayout);
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel_layout).setOnClickListener(this);
        view.findViewById(R.id.rate_cancel).setOnClickListener(this);
        view.findViewById(R.id.rate_now).setOnClickListener(this);
        view.findViewById(R.id.email_dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.email_dialog_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // Clicks that arrive while the activity is missing or finishing are dropped before
        // anything is written, including the rated flag.
        if (activity == null || activity.isFinishing()) return;

        // 设置已经评论过
        SharedPreferenceUtil.getLocalStatShared(activity).edit().putBoolean("rated", true).commit();

        // Each button belongs to one of the three layouts. ok and cancel_layout leave the first
        // choice, the rate_ buttons act on the stars, and the email_dialog_ buttons act on the
        // feedback form.
        switch (v.getId()) {
            case R.id.ok:
                llSelectLayout.setVisibility(View.GONE);
                llRateLayout.setVisibility(View.VISIBLE);
                isRating = true;
                break;
            case R.id.cancel_layout:
                llSelectLayout.setVisibility(View.GONE);
                llEmailLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rate_cancel:
                dismiss();
                break;
            case R.id.email_dialog_cancel:
                dismiss();
                break;
            case R.id.email_dialog_ok:
                sendEmail();
                dismiss();
                break;
            case R.id.rate_now:
                if (isRating) {
                    // The threshold is strict: 3.5, 4 or 5 stars open the store, while 3.0 or less
                    // moves on to the email form.
                    if (mRatingBar.getRating() > 3.0F) {
                        if (!activity.isFinishing()) {
                            String packageName = activity.getPackageName();
                            // Opens the store entry for this app's own package through an
                            // ACTION_VIEW intent.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, StringUtils.getGooglePlayUri(packageName)));
                        }
                        dismiss();
                    } else {
                        // A low rating keeps the dialog open and swaps the star layout for the
                        // email form.
                        llRateLayout.setVisibility(View.GONE);
                        llEmailLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Builds an ACTION_SEND email with a fixed subject and recipient, appends device details to
     * the body, and lets the user pick the mail app.
     */
    private void sendEmail() {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.putExtra(android.content.Intent.EXTRA_EMAIL, "feedback@mail.example");
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, "FileManager: ");
        email.putExtra(android.content.Intent.EXTRA_CC, "feedback@mail.example");
        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        String body = "";
        // Any failure while collecting device details leaves body empty, and the email is still
        // offered, just without details.
        try {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                String phoneModelName = DeviceUtil.getDeviceModel();
                String manufacturer = Build.MANUFACTURER;
                String version = Build.VERSION.RELEASE;
                String totalMemory = DeviceUtil.getTotalMemory(getContext());
                String resolution = DeviceUtil.getScreenSize(activity);
                String appVersion = String.valueOf(ApiUtilHelper.getApkVersion(activity));
                String appLanguage = Locale.getDefault().getLanguage();
                // The body starts with blank lines and a separator, so the user's own text goes
                // above the device report.
                body = "\n\n\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\nFor fixing problem, please keep info below:\n" +
                        "Manufacturer:  " + manufacturer + "\n" +
                        "RAM:  " + totalMemory + "\n" +
                        "Model:  " + phoneModelName + "\n" +
                        "Resolution:  " + resolution + "\n" +
                        "System Language:  " + Locale.getDefault().getLanguage() + "\n" +
                        "App Language:  " + appLanguage + "\n" +
                        "Android Version:  " + version + "\n" +
                        "AL Version:  " + appVersion;
            }
        } catch (Exception e) {
        }
        email.putExtra(android.content.Intent.EXTRA_TEXT, body);

        // The message/rfc822 type narrows the chooser to apps that handle email.
        email.setType("message/rfc822");
        getActivity().startActivity(Intent.createChooser(email, getActivity().getString(R.string.send_email_str)));
    }

}
