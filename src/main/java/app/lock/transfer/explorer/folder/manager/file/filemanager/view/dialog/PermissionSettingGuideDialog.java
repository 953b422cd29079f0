/*
 * Shows a transparent guide dialog that loops a finger-tap animation over a mock checkbox and
 * reports the user's choice through DialogCallback. The constructor registers a receiver for the
 * system close-dialogs broadcast, and dismiss unregisters it, so the two must stay paired.
 * onCreate wires the OK and close buttons, then initView looks up the views that
 * onAttachedToWindow animates. Back does not close the dialog at once: it plays a
 * shrink-and-rotate exit and reports a cancel only when that exit finishes.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

public class PermissionSettingGuideDialog extends Dialog {
    private ImageView ivFinger;
    private View viewItemInside;
    private View viewCheckRound;
    private View viewCheck;
    private View btOk;
    private View rootView;
    private AnimatorSet animatorSet;
    private String title, desc;
    private TextView tvTitle, tvDesc;
    /**
     * Set once the back exit animation starts, so repeated back presses cannot start it again or
     * report a second cancel.
     */
    private boolean isBacking;
    private DialogCallback callbackListener;

    private View checkBoxClick;
    /**
     * Created and registered in the constructor rather than in onCreate; dismiss unregisters it.
     */
    private final PermissionSettingGuideDialog.HomeKeyEventBroadCastReceiver receiver;
    private Context context;

    public PermissionSettingGuideDialog(Context context, DialogCallback callbackListener) {
        super(context, R.style.TransparentDialog);
        // Clears the window background so only the layout's own drawn background shows behind the
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.callbackListener = callbackListener;
        isBacking = false;
        receiver = new PermissionSettingGuideDialog.HomeKeyEventBroadCastReceiver();
        // A null context skips registration, and dismiss checks context too, so registration and
        // unregistration stay balanced.
        if (context != null) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_desgin_2);

        findViewById(R.id.btOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; with none set, the buttons just close the dialog.
                if (callbackListener != null) {
                    callbackListener.onOkClick();
                }
                dismiss();
            }
        });

        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onCancel();
                }
                dismiss();
            }
        });
        initView();
    }

    private void initView() {
        ivFinger = (ImageView) findViewById(R.id.ivFinger);
        checkBoxClick = findViewById(R.id.checkBoxClick);

        viewItemInside = findViewById(R.id.viewItemInside);
        viewCheck = findViewById(R.id.viewCheck);
        viewCheckRound = findViewById(R.id.viewCheckRound);
        rootView = findViewById(R.id.rootView);
        btOk = findViewById(R.id.btOk);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // If title or desc is empty, the text from the layout is kept.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting here rather than in onCreate runs the animation each time the dialog is
        // attached to a window, after its views exist.
        doAnimator();
    }

    /**
     * Builds one looping cycle of three phases run in sequence: the finger moves up for 600 ms and
     * the checkbox pulses for 300 ms. Then comes a 700 ms wait, a 500 ms finger fade and a 500 ms
     * hold, about 2600 ms in all, after which the master set restarts itself.
     */
    private void doAnimator() {
        animatorSet = new AnimatorSet();

        // The starting offsets are captured so that each loop can put the finger back exactly
        // where it began.
        final float fingerStartX = ivFinger.getTranslationX();
        final float fingerStartY = ivFinger.getTranslationY();

        AnimatorSet animatorFinger = new AnimatorSet();
        // Start and end X are equal, so the finger only travels vertically, 36 dp upward.
        ObjectAnimator animatorPathX = ObjectAnimator.ofFloat(ivFinger, "translationX", fingerStartX, fingerStartX)
                .setDuration(600);
        ObjectAnimator animatorPathY = ObjectAnimator
                .ofFloat(ivFinger, "translationY", fingerStartY, fingerStartY - StringUtils.dpToPx(context, 36))
                .setDuration(600);
        animatorFinger.play(animatorPathX).with(animatorPathY);
        animatorFinger.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The tap marker appears only once the finger has arrived, and the next phase
                // scales it.
                checkBoxClick.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });

        AnimatorSet animatorScale = new AnimatorSet();

        // Scaling from 1 to 56 on both axes over 300 ms spreads the small marker outward like a
        // ripple; it is hidden again when the phase ends.
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(checkBoxClick, "scaleX", 1f, 56f).setDuration(300);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(checkBoxClick, "scaleY", 1f, 56f).setDuration(300);
        ObjectAnimator animatorPathTranslate = ObjectAnimator
                .ofFloat(viewCheckRound, "translationX", 0f, StringUtils.dpToPx(context, 16)).setDuration(300);
        animatorScale.play(animatorScaleX).with(animatorScaleY).with(animatorPathTranslate);
        animatorScale.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // During the pulse, viewCheck uses bg_checked_inside_2 and the knob is visible;
                // when the pulse ends, viewCheck switches to bg_checked_inside and the knob and
                // marker hide again.
                viewCheck.setBackgroundResource(R.drawable.bg_checked_inside_2);
                viewCheckRound.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                checkBoxClick.setVisibility(View.GONE);
                viewCheck.setBackgroundResource(R.drawable.bg_checked_inside);
                viewCheckRound.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });

        AnimatorSet animatorAlpha = new AnimatorSet();

        // Alpha runs from 1 to 1, so after the finger fades this adds a 500 ms pause with the item
        // fully visible before the cycle ends.
        ObjectAnimator animatorInsideAlpha = ObjectAnimator.ofFloat(viewItemInside, "alpha", 1f, 1f).setDuration(500);
        ObjectAnimator animatorFingerAlpha = ObjectAnimator.ofFloat(ivFinger, "alpha", 1f, 0f).setDuration(500);
        animatorAlpha.setStartDelay(700);
        // The finger fades first and the hold runs after it; the 700 ms start delay makes the
        // checked state linger before the fade begins.
        animatorAlpha.play(animatorFingerAlpha).before(animatorInsideAlpha);
        animatorAlpha.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });

        // These two calls chain finger, pulse and fade strictly one after another.
        animatorSet.play(animatorFinger).before(animatorScale);
        animatorSet.play(animatorScale).before(animatorAlpha);
        animatorSet.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The loop continues only while the dialog is showing, so once dismissed the set
                // stops after its current cycle instead of restarting.
                if (isShowing()) {
                    ivFinger.clearAnimation();
                    viewItemInside.clearAnimation();
                    checkBoxClick.clearAnimation();

                    // Every property the phases changed is restored before restarting; otherwise
                    // the next cycle would begin with the finger faded out and shifted 36 dp up.
                    ivFinger.setTranslationX(fingerStartX);
                    ivFinger.setTranslationY(fingerStartY);
                    ivFinger.setAlpha(1f);
                    viewItemInside.setAlpha(1f);
                    // Puts viewCheck on bg_checked_inside_3 before the restart, so each later
                    // cycle begins from that background rather than the one the pulse left.
                    viewCheck.setBackgroundResource(R.drawable.bg_checked_inside_3);
                    ivFinger.setVisibility(View.VISIBLE);
                    checkBoxClick.setVisibility(View.GONE);
                    animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });
        animatorSet.start();
    }

    public interface DialogCallback {
        void onOkClick();

        void onCancel();
    }

    @Override
    public void onBackPressed() {
        // Not calling super stops back from closing the dialog immediately, and the isBacking flag
        // makes later presses do nothing while the exit plays.
        if (isShowing() && !isBacking) {
            // Removing the OK listener keeps onOkClick from firing while the dialog is already
            // leaving as a cancel.
            btOk.setOnClickListener(null);
            isBacking = true;
            // This local set shadows the looping field, and the loop keeps running until dismiss
            // makes isShowing false.
            AnimatorSet animatorSet = new AnimatorSet();

            // With the pivot at the right edge and vertical middle, the content shrinks and
            // rotates toward the right side.
            rootView.setPivotX(rootView.getWidth());
            rootView.setPivotY(rootView.getHeight() / 2);

            AnimatorSet animatorBackSmall = new AnimatorSet();
            AnimatorSet animatorAniBig = new AnimatorSet();
            ObjectAnimator animatorRootX0 = ObjectAnimator.ofFloat(rootView, "scaleX", 1f, 1.05f).setDuration(200);
            ObjectAnimator animatorRootY0 = ObjectAnimator.ofFloat(rootView, "scaleY", 1f, 1.05f).setDuration(200);
            animatorAniBig.play(animatorRootX0).with(animatorRootY0);
            ObjectAnimator animatorRootX1 = ObjectAnimator.ofFloat(rootView, "scaleX", 1.05f, 0f).setDuration(500);
            ObjectAnimator animatorRootY1 = ObjectAnimator.ofFloat(rootView, "scaleY", 1.05f, 0f).setDuration(500);
            ObjectAnimator animatorRootRotation1 = ObjectAnimator.ofFloat(rootView, "rotation", 0f, -22.5f)
                    .setDuration(500);
            // The content grows to 1.05 for 200 ms, then shrinks to 0 while rotating by -22.5
            // degrees over 500 ms. That makes 700 ms in total, matching the button fade and the
            // background fade.
            animatorBackSmall.play(animatorRootX1).with(animatorRootY1).with(animatorRootRotation1).after(animatorAniBig);

            ObjectAnimator animBt = ObjectAnimator.ofFloat(btOk, "alpha", 1f, 0f).setDuration(700);

            ObjectAnimator animatorBg = ObjectAnimator.ofInt(findViewById(R.id.vsbg), "backgroundColor", 0xe6232c3d, 0);
            // ArgbEvaluator blends each colour channel separately; the default integer evaluator
            // would step through the packed int and pass through unrelated colours on the way to
            // transparent.
            animatorBg.setEvaluator(new ArgbEvaluator());
            animatorBg.setDuration(700);
            animatorSet.play(animatorBackSmall).with(animBt).with(animatorBg);
            // An interpolator set on the AnimatorSet applies to all its child animations, so the
            // whole exit speeds up toward its end.
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // This check stops a second dismiss and cancel if the dialog was already
                    // closed, for example by the close-dialogs broadcast during the exit.
                    if (isShowing()) {
                        // Unlike the close button, this path reports cancel after dismiss rather
                        // than before it.
                        dismiss();
                        if (callbackListener != null) {
                            callbackListener.onCancel();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

            });
            animatorSet.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // If dismiss runs again after the receiver was unregistered, unregisterReceiver throws
        // IllegalArgumentException, and the catch absorbs it.
        try {
            if (receiver != null && context != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the close-system-dialogs broadcast, which the system sends when Home is pressed, for
     * instance; it closes the dialog without invoking either callback method.
     */
    private class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isShowing()) {
                dismiss();
            }
        }
    }
}
