/*
 * Shows a summary dialog for the empty folders recorded on one junk item: total size, the folder
 * list one per line, a count line, a risk line and the app name as title. onCreate reads
 * model.emptyFolderSet from the node once and renders it. onClick relays the node and its two
 * coordinates to the listener on Clean and dismisses on either button. The layout is the same one
 * used by the log and temp file dialogs.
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

import java.io.File;

/**
 * 【详情视图】 -- 空文件夹
 */
public class JunkEmptyFolderDialog extends Dialog implements View.OnClickListener {

    /**
     * Called on Clean with the node and coordinates from the constructor, unchanged.
     */
    public interface OnJunkEmptyFolderDialogListener{

        void onCleanEmptyFolder(JunkItemNode node, int section, int sectionPosition);
    }
    /**
     * Null until setListener is called. When it is null, Clean only dismisses.
     */
    OnJunkEmptyFolderDialogListener listener;
    private int section = 0;
    private int sectionPosition = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkEmptyFolderDialog(Context context, JunkItemNode node,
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
        setContentView(R.layout.dialog_junk_file_set);
        JunkListModel model = itemNode.getContent();
        TextView tvFileInfo = (TextView) findViewById(R.id.tv_junk_file_info);
        long memory = 0;
        String pathStr = "";
        // Sums File.length() over every path and joins the paths, each followed by a newline. A
        // path that no longer exists adds 0 bytes. An empty set gives 0 and an empty path text.
        // For example, lengths 0 and 4096 give memory 4096 and two lines.
        for (String path : model.emptyFolderSet) {
            File fs = new File(path);
            memory += fs.length();
            pathStr += path + "\n";
        }
        // The size string is an HTML format, so Html.fromHtml turns its markup into styled text
        // before display.
        tvFileInfo.setText(Html.fromHtml(
                getContext().getString(R.string.junk_size_html_format,
                        StringUtils.valueToDiskSize(memory))));
        TextView tvPath = ((TextView) findViewById(R.id.tv_junk_path));
        tvPath.setText(pathStr);
        TextView tvDescription = (TextView) findViewById(R.id.tv_junk_description);
        // The count is passed as a string, so three folders give "3". It is placed into
        // junk_item_count, and that result is placed into junk_description_format.
        tvDescription.setText(Html.fromHtml(getContext().getString(R.string.junk_description_format,
                getContext().getString(R.string.junk_item_count,""+model.emptyFolderSet.size()))));
        TextView tvRisk = (TextView) findViewById(R.id.tv_junk_risk);
        tvRisk.setText(Html.fromHtml(getContext().getString(R.string.junk_risk_format,
                getContext().getString(R.string.junk_empty_folders))));
        ((TextView) findViewById(R.id.tv_junk_dialog_title)).setText(model.appName);
        findViewById(R.id.tv_junk_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_junk_dialog_clean).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Cancel and Clean both close the dialog. Clean first calls the listener if one is set,
        // and other views are ignored.
        switch (v.getId()){
            case R.id.tv_junk_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_junk_dialog_clean:
                if (listener != null){
                    listener.onCleanEmptyFolder(itemNode, section, sectionPosition);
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
    public void setListener(OnJunkEmptyFolderDialogListener listener) {
        this.listener = listener;
    }
}
