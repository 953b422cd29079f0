/*
 * Base class for the app's fragments. It starts a Flurry analytics session in onCreate and ends it
 * in onDestroy. Fragments that enter while attached to an activity slide in from the right.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.flurry.android.FlurryAgent;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;

public class BaseFragment extends Fragment {

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the enter animation is replaced; when the fragment is not attached, or when it is
        // exiting, Fragment's default is used.
        if (enter && getActivity() != null && isAdded()) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.anim_enter_in_from_right);
        } else if (enter) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.onStartSession(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlurryAgent.onEndSession(getActivity());
    }
}
