/*
 * Shows a summary dialog for the temporary files recorded on one junk item: the summed file size,
 * the paths one per line, a count line, a risk line and the app name as title. onCreate walks
 * model.tempFileSet once to build all of this in the shared file-set layout. onClick hands the
 * node and its two coordinates to the listener on Clean, and both buttons dismiss.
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
 * 【详情视图】 -- 临时垃圾文件夹
 */
public class JunkTempFileDialog extends Dialog implements View.OnClickListener {

    /**
     * Called on Clean with the node and coordinates from the constructor, unchanged.
     */
    public interface OnJunkTempFileDialogListener{

        void onCleanTempFile(JunkItemNode node, int section, int sectionPosition);
    }
    /**
     * Stays null until setListener is called. While it is null, Clean only closes the dialog.
     */
    OnJunkTempFileDialogListener listener;
    private int section = 0;
    private int sectionPosition = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkTempFileDialog(Context context, JunkItemNode node,
                              int section, int sectionPosition) {
        super(context, R.style.DialogStyle);
        // Clears the window background so that only the layout is drawn.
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
        // Adds each file's length and appends its path with a newline. A path that no longer
        // exists adds 0, and an empty set leaves memory at 0. For example, lengths 512 and 512
        // give 1024.
        for (String path : model.tempFileSet) {
            File fs = new File(path);
            memory += fs.length();
            pathStr += path + "\n";
        }
        // The size format contains HTML markup, so it is rendered with Html.fromHtml.
        tvFileInfo.setText(Html.fromHtml(
                getContext().getString(R.string.junk_size_html_format,
                        StringUtils.valueToDiskSize(memory))));
        TextView tvPath = ((TextView) findViewById(R.id.tv_junk_path));
        tvPath.setText(pathStr);
        TextView tvDescription = (TextView) findViewById(R.id.tv_junk_description);
        // The count goes in as a string, so eight files give "8". It is placed into
        // junk_item_count, and that result into junk_description_format.
        tvDescription.setText(Html.fromHtml(getContext().getString(R.string.junk_description_format,
                getContext().getString(R.string.junk_item_count,""+model.tempFileSet.size()))));
        TextView tvRisk = (TextView) findViewById(R.id.tv_junk_risk);
        // The risk line wraps the fixed junk_temp_files label in junk_risk_format.
        tvRisk.setText(Html.fromHtml(getContext().getString(R.string.junk_risk_format,
                getContext().getString(R.string.junk_temp_files))));
        ((TextView) findViewById(R.id.tv_junk_dialog_title)).setText(model.appName);
        findViewById(R.id.tv_junk_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_junk_dialog_clean).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses. Clean calls a non-null listener first and then dismisses.
        switch (v.getId()){
            case R.id.tv_junk_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_junk_dialog_clean:
                if (listener != null){
                    listener.onCleanTempFile(itemNode, section, sectionPosition);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any listener set earlier.
     */
    public void setListener(OnJunkTempFileDialogListener listener) {
        this.listener = listener;
    }
}
