/*
 * Shows a tip layout whose start button closes the dialog and passes the host activity to
 * FileUtil.requestSAF; newInstance needs no arguments.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;

public class SAFPermissionDialog extends DialogFragment implements View.OnClickListener {
    public static SAFPermissionDialog newInstance() {
        return new SAFPermissionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saf_permission_tip_dialog, container, false);
        view.findViewById(R.id.tv_start).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Closing happens before the request for any clicked view. Only tv_start is wired in
        // onCreateView, and only it leads to FileUtil.requestSAF.
        dismiss();
        if (view.getId() == R.id.tv_start) FileUtil.requestSAF(getActivity());
    }
}
