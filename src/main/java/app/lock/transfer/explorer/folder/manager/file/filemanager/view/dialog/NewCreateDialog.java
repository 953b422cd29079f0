/*
 * Shows a dialog with a new-file row and a new-folder row, and reports which one was tapped
 * through an ICallBack set by the caller. onCreate finds both rows and wires their clicks. Each
 * tap calls the matching callback method, if a callback is set, and then dismisses the dialog.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quick.easyswipe.R;

public class NewCreateDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View ll_create_file, ll_create_fold;

    public NewCreateDialog(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create);

        ll_create_file = findViewById(R.id.ll_create_file);
        ll_create_fold = findViewById(R.id.ll_create_fold);
        ll_create_file.setOnClickListener(this);
        ll_create_fold.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss even when no callback is set, so tapping either row closes the
        // dialog. Any other id is ignored.
        switch (v.getId()) {
            case R.id.ll_create_fold:
                if (null != iCallBack) iCallBack.onCreateFold();
                dismiss();
                break;
            case R.id.ll_create_file:
                if (null != iCallBack) iCallBack.onCreateFile();
                dismiss();
                break;
        }
    }

    private ICallBack iCallBack;

    public void setiCallBack(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }

    public interface ICallBack {
        void onCreateFile();

        void onCreateFold();
    }
}
