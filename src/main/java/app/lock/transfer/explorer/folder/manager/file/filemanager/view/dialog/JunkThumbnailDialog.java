/*
 * Shows a confirmation dialog for a thumbnail junk item, with its size and a single path from the
 * item's model. Clean sends the node and its two coordinates to the listener, and both buttons
 * dismiss.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListModel;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

/**
 * 【详情视图】 -- 缩略图
 */
public class JunkThumbnailDialog extends Dialog implements View.OnClickListener {

    /**
     * Called on Clean with the node and coordinates stored by the constructor.
     */
    public interface OnJunkThumbnailDialogListener{

        void onCleanThumbnail(JunkItemNode node, int section, int sectionPosition);
    }
    /**
     * Null until setListener is called. When it is null, Clean only dismisses.
     */
    OnJunkThumbnailDialogListener listener;
    private int section = 0;
    private int sectionPosition = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkThumbnailDialog(Context context, JunkItemNode node,
                               int section, int sectionPosition) {
        super(context, R.style.DialogStyle);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.itemNode = node;
        this.section = section;
        this.sectionPosition = sectionPosition;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_junk_thumbnail);
        JunkListModel model = itemNode.getContent();
        TextView tvFileInfo = (TextView) findViewById(R.id.tv_junk_file_info);
        // The size comes directly from model.size, not from summing files on disk as the file-set
        // dialogs do.
        tvFileInfo.setText(
                getContext().getString(R.string.junk_size_format,
                        StringUtils.valueToDiskSize(model.size)));
        TextView tvPath = ((TextView) findViewById(R.id.tv_junk_path));
        // Shows the single model.path inside junk_path_format.
        tvPath.setText(getContext().getString(R.string.junk_path_format,
                model.path));
        findViewById(R.id.tv_junk_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_junk_dialog_clean).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel only closes the dialog. Clean notifies a non-null listener and then closes it.
        switch (v.getId()){
            case R.id.tv_junk_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_junk_dialog_clean:
                if (listener != null){
                    listener.onCleanThumbnail(itemNode, section, sectionPosition);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener. Null disables the Clean callback.
     */
    public void setListener(OnJunkThumbnailDialogListener listener) {
        this.listener = listener;
    }
}
