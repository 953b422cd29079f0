package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListModel;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import java.io.File;

/**
 * 【详情视图】 -- 空文件夹
 */
public class JunkEmptyFolderDialog extends Dialog implements View.OnClickListener {

    /**
     * Clean callback for the empty-folder group; section and sectionPosition are returned
     * unchanged.
     */
    public interface OnJunkEmptyFolderDialogListener{

        void onCleanEmptyFolder(JunkItemNode node, int section, int sectionPosition);
    }
    OnJunkEmptyFolderDialogListener listener;
    private int section = 0;
    private int sectionPosition = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkEmptyFolderDialog(Context context, JunkItemNode node,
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
        setContentView(2131427423);
        JunkListModel model = itemNode.getContent();
        TextView tvFileInfo = (TextView) findViewById(2131296907);
        // The total is summed from File.length() while the dialog is built, so it shows the disk
        // as it is now rather than the scan result. A missing path adds 0, and for directories the
        // value is unspecified by java.io.File.
        long memory = 0;
        String pathStr = "";
        for (String path : model.emptyFolderSet) {
            File fs = new File(path);
            memory += fs.length();
            // Each path ends with a newline, e.g. {"/a", "/b"} gives "/a\n/b\n", so a trailing
            // empty line is kept.
            pathStr += path + "\n";
        }
        tvFileInfo.setText(Html.fromHtml(
                getContext().getString(2131493307,
                        StringUtils.valueToDiskSize(memory))));
        TextView tvPath = ((TextView) findViewById(2131296799));
        tvPath.setText(pathStr);
        TextView tvDescription = (TextView) findViewById(2131296373);
        tvDescription.setText(Html.fromHtml(getContext().getString(2131492982,
                getContext().getString(2131493025,""+model.emptyFolderSet.size()))));
        TextView tvRisk = (TextView) findViewById(2131296765);
        tvRisk.setText(Html.fromHtml(getContext().getString(2131493167,
                getContext().getString(2131493027))));
        ((TextView) findViewById(2131296499)).setText(model.appName);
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
                // Without a listener, clean only dismisses.
                if (listener != null){
                    listener.onCleanEmptyFolder(itemNode, section, sectionPosition);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(OnJunkEmptyFolderDialogListener listener) {
        this.listener = listener;
    }
}
