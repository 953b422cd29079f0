/*
 * Shows a dialog for files left behind by an app, identified by the app name on the junk item. It
 * displays a description naming that app, the total size from model.size and the leftover paths
 * one per line. Clean relays the node and its two coordinates to the listener, and both buttons
 * then dismiss.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListModel;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

/**
 * 【详情视图】 -- 残留垃圾文件
 */
public class JunkResidualDialog extends Dialog implements View.OnClickListener {

    /**
     * Called on Clean with the node, section and position stored by the constructor.
     */
    public interface OnJunkResidualDialogListener{

        void onCleanResidual(JunkItemNode node, int section, int position);
    }
    /**
     * Null until setListener is called. In that case Clean only dismisses.
     */
    OnJunkResidualDialogListener listener;
    private int section = 0;
    private int position = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkResidualDialog(Context context, JunkItemNode node,
                              int section, int position) {
        super(context, R.style.DialogStyle);
        // Clears the window background so only the layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.itemNode = node;
        this.section = section;
        this.position = position;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_junk_residual);
        JunkListModel model = itemNode.getContent();
        ((TextView) findViewById(R.id.tv_junk_dialog_title)).setText(model.appName);
        ((TextView) findViewById(R.id.tv_residual_description)).setText(Html.fromHtml(
                getContext().getString(R.string.junk_residual_description,
                        model.appName)));
        ((TextView) findViewById(R.id.tv_junk_file_info)).setText(
                getContext().getString(R.string.junk_size_format,
                        StringUtils.valueToDiskSize(model.size)));
        TextView tvPath = (TextView) findViewById(R.id.tv_junk_path);
        StringBuilder tmp = new StringBuilder();
        // Appends each path in mJunkResidualPathList with a trailing newline. An empty list leaves
        // the view blank.
        for (String path : itemNode.getContent().mJunkResidualPathList) {
            tmp.append(path + "\n");
        }
        tvPath.setText(tmp);
        findViewById(R.id.tv_junk_dialog_clean).setOnClickListener(this);
        findViewById(R.id.tv_junk_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are handled. A click from any other view matches no case and does
        // nothing.
        switch (v.getId()){
            case R.id.tv_junk_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_junk_dialog_clean:
                if (listener != null){
                    listener.onCleanResidual(itemNode, section, position);
                }
                dismiss();
                break;
        }
    }

    /**
     * Replaces any earlier listener.
     */
    public void setListener(OnJunkResidualDialogListener listener) {
        this.listener = listener;
    }
}
