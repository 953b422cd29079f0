/*
 * Asks the user to confirm a delete in a titleless, cancelable dialog and reports only a
 * confirmation to one optional listener. Both buttons close the dialog, and only OK then calls the
 * listener, after the dismiss.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;

public class DeleteConfirmDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set through setOnDeleteConfirmListener after newInstance; it is not saved, so a recreated
     * dialog has none.
     */
    private OnDeleteConfirmListener onDeleteConfirmListener;

    public static DeleteConfirmDialog newInstance() {
        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        return dialog;
    }

    public void setOnDeleteConfirmListener(OnDeleteConfirmListener onDeleteConfirmListener) {
        this.onDeleteConfirmListener = onDeleteConfirmListener;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        setCancelable(true);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_confirm_single_choice, container, false);

        View btCancel = view.findViewById(R.id.dialog_btn_cancel);
        View btOk = view.findViewById(R.id.dialog_btn_ok);

        btCancel.setOnClickListener(this);
        btOk.setOnClickListener(this);

        return view;
    }

    /**
     * Cancel has no case, so a click on it, like a back press, just closes the dialog without any
     * callback.
     */
    @Override
    public void onClick(View v) {
        this.dismiss();
        switch (v.getId()) {
            case R.id.dialog_btn_ok:
                if (onDeleteConfirmListener != null) {
                    onDeleteConfirmListener.onDelete();
                }
                break;
        }
    }

    public interface OnDeleteConfirmListener {
        void onDelete();
    }

}
