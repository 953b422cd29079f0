/*
 * Asks the user for a name and hands it to an ICallBack when confirmed. The constructor flag sets
 * the title: with false, onCreate replaces the layout's title with another string resource. OK
 * with an empty name shows a toast and leaves the dialog open. Cancel just dismisses.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.easyswipe.R;

public class NewFolderDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private boolean isFold;
    private TextView et_name;

    public NewFolderDialog(Context mContext, boolean isFold) {
        super(mContext);
        this.mContext = mContext;
        this.isFold = isFold;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_folder);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        et_name = (TextView) findViewById(R.id.et_text);

        // Only the non-folder case changes the title. The folder case keeps whatever title the
        // layout defines.
        if (!isFold) {
            TextView tv = (TextView) findViewById(R.id.tv_title);
            tv.setText(R.string.nav_menu_text);
        }
    }

    public void setiCallBack(ICallBack iCallBack) {
        this.iCallBack = iCallBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                String name = et_name.getText().toString();
                // TextUtils.isEmpty treats only a zero-length string as empty, so a name made only
                // of spaces is passed on to onOk.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mContext, R.string.hint_input_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (null != iCallBack) iCallBack.onOk(name);
                dismiss();
                break;
        }
    }

    private ICallBack iCallBack;

    public interface ICallBack {
        void onOk(String name);
    }
}
