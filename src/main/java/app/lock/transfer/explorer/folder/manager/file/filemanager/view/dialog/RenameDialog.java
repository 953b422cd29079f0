/*
 * Asks for a new name for one document. If no file of that name exists in the same folder, it
 * passes a documentId-to-name map to the registered callback, which does the rename itself.
 * onCreate fills the field with the current name and preselects it, and show raises the keyboard
 * after a short delay. setiCallBack must be called before OK is tapped, or the name is dropped.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ToastUtil;

import java.io.File;
import java.util.HashMap;

public class RenameDialog extends Dialog implements View.OnClickListener {
    private EditText et_name;
    private Context mContext;
    /**
     * Optional; set through setiCallBack.
     */
    private ICallBack iCallBack;
    private DocumentInfo documentInfo;

    public RenameDialog(Context context, DocumentInfo documentInfo) {
        super(context);
        this.mContext = context;
        this.documentInfo = documentInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rename);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        et_name.setText(documentInfo.displayName);
        // Preselects the base name so typing replaces it and keeps the extension: for
        // "report.pdf", lastIndexOf finds 6 and selects "report". Without a dot, the whole name is
        // selected when the field gains focus.
        final int dotIndex = documentInfo.displayName.lastIndexOf('.');
        if (dotIndex == -1) {
            et_name.setSelectAllOnFocus(true);
        } else {
            et_name.setSelection(0, dotIndex);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok: {
                String newName = et_name.getText().toString();
                File file = new File(documentInfo.path);
                // Nothing is passed on when the document's file no longer exists or has no parent
                // folder.
                if (file.exists() && file.getParent() != null) {
                    // The new name is resolved in the same folder, so only a clash with an
                    // existing sibling is refused.
                    final File newFile = new File(file.getParentFile(), newName);
                    if (newFile.exists()) {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.already_exist));
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(documentInfo.documentId, newName);
                        // An empty name or a missing callback is dropped without notice, and the
                        // dialog still closes.
                        if (!TextUtils.isEmpty(newName) && iCallBack != null) {
                            iCallBack.onOk(map);
                        }
                    }
                }
            }
            // falls through: the dialog is closed in either case
            case R.id.tv_cancel: {
                dismiss();
            }
            break;
        }
    }

    @Override
    public void show() {
        super.show();
        // The 200 ms delay runs the focus and keyboard request after the dialog window has been
        // shown, on the looper of the thread that called show.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext != null && et_name != null) {
                    et_name.setFocusable(true);
                    et_name.setFocusableInTouchMode(true);
                    et_name.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_name, 0);
                }
            }
        }, 200);
    }

    public void setiCallBack(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }

    public interface ICallBack {
        /**
         * Receives a one-entry map from the document's id to the new name.
         */
        void onOk(HashMap<String, String> name);
    }
}
