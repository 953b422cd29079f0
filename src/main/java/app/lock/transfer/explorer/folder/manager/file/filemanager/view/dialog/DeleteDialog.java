/*
 * Confirms a delete and lets the user choose whether it goes to the recycle bin before reporting
 * the choice. The choice lives in isRecycle, set to true in onCreate and flipped by taps on the
 * recycle row; OK passes it to the callback and Cancel reports a cancel, each then closing the
 * dialog.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;

public class DeleteDialog extends Dialog implements View.OnClickListener {

    private View ll_recycle, tv_cancel, tv_ok;
    private ICallBack iCallBack;
    /**
     * True means delete to the recycle bin; reset to true every time onCreate runs.
     */
    private boolean isRecycle;
    private ImageView iv_recycle_bin;

    public DeleteDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);

        ll_recycle = findViewById(R.id.ll_recycle);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);
        iv_recycle_bin = (ImageView) findViewById(R.id.iv_recycle_bin);

        ll_recycle.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        isRecycle = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_recycle:
                // Each tap flips the flag and swaps the icon to match: false shows safe_folder,
                // true shows new_recycle.
                if (isRecycle) {
                    isRecycle = false;
                    iv_recycle_bin.setImageResource(R.drawable.safe_folder);
                } else {
                    isRecycle = true;
                    iv_recycle_bin.setImageResource(R.drawable.new_recycle);
                }
                break;
            case R.id.tv_cancel:
                if (iCallBack != null) iCallBack.onCancel();
                dismiss();
                break;
            case R.id.tv_ok:
                // The callback runs before dismiss, while the dialog is still showing; a back
                // press closes it with no callback at all.
                if (iCallBack != null) iCallBack.onOk(isRecycle);
                dismiss();
                break;
        }
    }

    public interface ICallBack {
        void onOk(boolean isDeleteToRecycle);

        void onCancel();
    }

    public void setiCallBack(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }
}
