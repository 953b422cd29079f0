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
 * 【详情视图】 -- 临时垃圾文件夹
 */
public class JunkTempFileDialog extends Dialog implements View.OnClickListener {

    /**
     * Clean callback for temporary files; section and sectionPosition come back unchanged.
     */
    public interface OnJunkTempFileDialogListener{

        void onCleanTempFile(JunkItemNode node, int section, int sectionPosition);
    }
    OnJunkTempFileDialogListener listener;
    private int section = 0;
    private int sectionPosition = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkTempFileDialog(Context context, JunkItemNode node,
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
        // The layout is shared with the empty-folder and log dialogs; the data comes from
        // tempFileSet.
        setContentView(2131427423);
        JunkListModel model = itemNode.getContent();
        TextView tvFileInfo = (TextView) findViewById(2131296907);
        // Bytes are summed from File.length() at display time. A temp file removed since the scan
        // counts as 0, so the total can be below the scanned size.
        long memory = 0;
        String pathStr = "";
        for (String path : model.tempFileSet) {
            File fs = new File(path);
            memory += fs.length();
            // Paths are newline-terminated, e.g. "t1\nt2\n" for two files.
            pathStr += path + "\n";
        }
        tvFileInfo.setText(Html.fromHtml(
                getContext().getString(2131493307,
                        StringUtils.valueToDiskSize(memory))));
        TextView tvPath = ((TextView) findViewById(2131296799));
        tvPath.setText(pathStr);
        TextView tvDescription = (TextView) findViewById(2131296373);
        tvDescription.setText(Html.fromHtml(getContext().getString(2131492982,
                getContext().getString(2131493025,""+model.tempFileSet.size()))));
        TextView tvRisk = (TextView) findViewById(2131296765);
        tvRisk.setText(Html.fromHtml(getContext().getString(2131493167,
                getContext().getString(2131493428))));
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
                    listener.onCleanTempFile(itemNode, section, sectionPosition);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(OnJunkTempFileDialogListener listener) {
        this.listener = listener;
    }
}
