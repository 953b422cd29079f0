/*
 * Shows a summary dialog for the log files recorded on one junk item: summed size, the paths one
 * per line, a count line, a risk line and the app name as title. onCreate reads model.logFileSet
 * once to fill the shared file-set layout. onClick sends the node and its two coordinates to the
 * listener on Clean, and both buttons dismiss the dialog.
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
 * 【详情视图】 -- 日志文件夹
 */
public class JunkLogFileDialog extends Dialog implements View.OnClickListener {

    /**
     * Invoked on Clean with the node, section and sectionPosition stored by the constructor.
     */
    public interface OnJunkLogFileDialogListener{

        void onCleanLogFile(JunkItemNode node, int section, int sectionPosition);
    }
    /**
     * Stays null until setListener is called. A null listener means Clean just closes the dialog.
     */
    OnJunkLogFileDialogListener listener;
    private int section = 0;
    private int sectionPosition = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkLogFileDialog(Context context, JunkItemNode node,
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
        // Totals File.length() over logFileSet while appending each path plus a newline. Missing
        // files count as 0 bytes. For example, files of 1024 and 2048 bytes give memory 3072.
        for (String path : model.logFileSet) {
            File fs = new File(path);
            memory += fs.length();
            pathStr += path + "\n";
        }
        // junk_size_html_format holds markup, so it is passed through Html.fromHtml before being
        // shown.
        tvFileInfo.setText(Html.fromHtml(
                getContext().getString(R.string.junk_size_html_format,
                        StringUtils.valueToDiskSize(memory))));
        TextView tvPath = ((TextView) findViewById(R.id.tv_junk_path));
        tvPath.setText(pathStr);
        TextView tvDescription = (TextView) findViewById(R.id.tv_junk_description);
        // The set size is turned into a string, so five files give "5". It then goes through
        // junk_item_count into junk_description_format.
        tvDescription.setText(Html.fromHtml(getContext().getString(R.string.junk_description_format,
                getContext().getString(R.string.junk_item_count,""+model.logFileSet.size()))));
        TextView tvRisk = (TextView) findViewById(R.id.tv_junk_risk);
        // The risk line wraps the fixed junk_log_files label in junk_risk_format.
        tvRisk.setText(Html.fromHtml(getContext().getString(R.string.junk_risk_format,
                getContext().getString(R.string.junk_log_files))));
        ((TextView) findViewById(R.id.tv_junk_dialog_title)).setText(model.appName);
        TextView btnClean = (TextView) findViewById(R.id.tv_junk_dialog_clean);
        findViewById(R.id.tv_junk_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_junk_dialog_clean).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Cancel only dismisses. Clean notifies a non-null listener and then dismisses.
        switch (v.getId()){
            case R.id.tv_junk_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_junk_dialog_clean:
                if (listener != null){
                    listener.onCleanLogFile(itemNode, section, sectionPosition);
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
    public void setListener(OnJunkLogFileDialogListener listener) {
        this.listener = listener;
    }
}
