/*
 * Shows the fragment_blank layout and nothing else; it extends Fragment directly, so
 * BaseFragment's Flurry session and enter animation do not apply to it.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;

public class BlankFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blank, null);
        return view;
    }

}
