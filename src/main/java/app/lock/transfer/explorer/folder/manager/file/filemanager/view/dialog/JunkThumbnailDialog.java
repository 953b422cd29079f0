package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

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
     * Clean callback for thumbnails; the indices are returned exactly as given.
     */
    public interface OnJunkThumbnailDialogListener{

        void onCleanThumbnail(JunkItemNode node, int section, int sectionPosition);
    }
    OnJunkThumbnailDialogListener listener;
    private int section = 0;
    private int sectionPosition = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkThumbnailDialog(Context context, JunkItemNode node,
                               int section, int sectionPosition) {
        super(context, 2131558594);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.itemNode = node;
        this.section = section;
        this.sectionPosition = sectionPosition;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427426);
        JunkListModel model = itemNode.getContent();
        TextView tvFileInfo = (TextView) findViewById(2131296907);
        // Size and path both come straight from the model. There is no per-file loop here, so a
        // single path is shown.
        tvFileInfo.setText(
                getContext().getString(2131493306,
                        StringUtils.valueToDiskSize(model.size)));
        TextView tvPath = ((TextView) findViewById(2131296799));
        // model.path is inserted as a format argument into the resource string.
        tvPath.setText(getContext().getString(2131492913,
                model.path));
        findViewById(2131296346).setOnClickListener(this);
        findViewById(2131296783).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case 2131296346:
                dismiss();
                break;
            case 2131296783:
                // Without a listener, clean only closes the dialog.
                if (listener != null){
                    listener.onCleanThumbnail(itemNode, section, sectionPosition);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(OnJunkThumbnailDialogListener listener) {
        this.listener = listener;
    }
}
