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
 * 【详情视图】 -- 日志文件夹
 */
public class JunkLogFileDialog extends Dialog implements View.OnClickListener {

    /**
     * Clean callback for the log-file group; section and sectionPosition are returned as given.
     */
    public interface OnJunkLogFileDialogListener{

        void onCleanLogFile(JunkItemNode node, int section, int sectionPosition);
    }
    OnJunkLogFileDialogListener listener;
    private int section = 0;
    private int sectionPosition = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkLogFileDialog(Context context, JunkItemNode node,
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
        // This dialog shares its layout with the empty-folder and temp-file dialogs. Only the set
        // that is read and the risk text differ.
        setContentView(2131427423);
        JunkListModel model = itemNode.getContent();
        TextView tvFileInfo = (TextView) findViewById(2131296907);
        // Sizes are read fresh from disk with File.length(). A log file deleted since the scan
        // contributes 0 bytes.
        long memory = 0;
        String pathStr = "";
        for (String path : model.logFileSet) {
            File fs = new File(path);
            memory += fs.length();
            // Paths are joined with a trailing newline each, e.g. two files give "x\ny\n".
            pathStr += path + "\n";
        }
        tvFileInfo.setText(Html.fromHtml(
                getContext().getString(2131493307,
                        StringUtils.valueToDiskSize(memory))));
        TextView tvPath = ((TextView) findViewById(2131296799));
        tvPath.setText(pathStr);
        TextView tvDescription = (TextView) findViewById(2131296373);
        tvDescription.setText(Html.fromHtml(getContext().getString(2131492982,
                getContext().getString(2131493025,""+model.logFileSet.size()))));
        TextView tvRisk = (TextView) findViewById(2131296765);
        tvRisk.setText(Html.fromHtml(getContext().getString(2131493167,
                getContext().getString(2131493136))));
        ((TextView) findViewById(2131296499)).setText(model.appName);
        TextView btnClean = (TextView) findViewById(2131296783);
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
                // Without a listener, clean just closes the dialog.
                if (listener != null){
                    listener.onCleanLogFile(itemNode, section, sectionPosition);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(OnJunkLogFileDialogListener listener) {
        this.listener = listener;
    }
}
