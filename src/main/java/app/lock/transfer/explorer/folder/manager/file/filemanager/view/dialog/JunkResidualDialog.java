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

/**
 * 【详情视图】 -- 残留垃圾文件
 */
public class JunkResidualDialog extends Dialog implements View.OnClickListener {

    /**
     * Clean callback for residual files; it takes a single position with no sub-position.
     */
    public interface OnJunkResidualDialogListener{

        void onCleanResidual(JunkItemNode node, int section, int position);
    }
    OnJunkResidualDialogListener listener;
    private int section = 0;
    private int position = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkResidualDialog(Context context, JunkItemNode node,
                              int section, int position) {
        super(context, 2131558594);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.itemNode = node;
        this.section = section;
        this.position = position;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427425);
        // appName fills both the title and the HTML-formatted description below.
        JunkListModel model = itemNode.getContent();
        ((TextView) findViewById(2131296499)).setText(model.appName);
        ((TextView) findViewById(2131296378)).setText(Html.fromHtml(
                getContext().getString(2131493250,
                        model.appName)));
        ((TextView) findViewById(2131296907)).setText(
                getContext().getString(2131493306,
                        StringUtils.valueToDiskSize(model.size)));
        TextView tvPath = (TextView) findViewById(2131296799);
        StringBuilder tmp = new StringBuilder();
        // Every path gets a trailing newline, e.g. two paths give "p1\np2\n"; an empty list leaves
        // the text blank.
        for (String path : itemNode.getContent().mJunkResidualPathList) {
            tmp.append(path + "\n");
        }
        tvPath.setText(tmp);
        findViewById(2131296783).setOnClickListener(this);
        findViewById(2131296346).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id is ignored; there is no default branch.
        switch (v.getId()){
            case 2131296346:
                dismiss();
                break;
            case 2131296783:
                // Without a listener, clean just closes the dialog.
                if (listener != null){
                    listener.onCleanResidual(itemNode, section, position);
                }
                dismiss();
                break;
        }
    }

    public void setListener(OnJunkResidualDialogListener listener) {
        this.listener = listener;
    }
}
