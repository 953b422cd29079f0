package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListModel;

/**
 * 【详情视图】 -- 其它应用缓存文件夹
 */
public class JunkOtherCacheDialog extends Dialog implements View.OnClickListener {

    /**
     * Clean callback for another app's cache folders; the indices are handed back untouched.
     */
    public interface OnJunkOtherFolderDialogListener{

        void onCleanOtherFolder(JunkItemNode node, int section, int sectionPosition);
    }
    OnJunkOtherFolderDialogListener listener;
    private int section = 0;
    private int sectionPosition = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkOtherCacheDialog(Context context, JunkItemNode node,
                                int section, int sectionPosition) {
        super(context, 2131558594);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.itemNode = node;
        this.mContext = context;
        this.section = section;
        this.sectionPosition = sectionPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427424);
        JunkListModel model = itemNode.getContent();
        // 默认不展开文件列表
        isExpanded = false;
        TextView appName = (TextView) findViewById(2131296611);
        appName.setText(model.appName);
        TextView fileInfo = (TextView) findViewById(2131297006);
        // The size here is formatted with Formatter.formatFileSize on model.size, not with
        // StringUtils.valueToDiskSize, so units follow the platform formatter.
        fileInfo.setText(getContext()
                .getString(2131493306,
                        Formatter.formatFileSize(
                                getContext(), model.size)));
        TextView tvFileCount = (TextView) findViewById(2131296785);
        ImageView ivArrow = null;
        try {
            ivArrow = (ImageView) findViewById(2131296531);
        }catch (Exception e){

        }
        // More than one folder picks one string; zero or one picks the other. For example, a size
        // of 1 uses the second string with 1.
        tvFileCount.setText(model.otherCacheFolderSet.size() > 1
                ? getContext().getString(2131492980,
                model.otherCacheFolderSet.size())
                : getContext().getString(2131492981,
                model.otherCacheFolderSet.size()));
        StringBuilder pathBuilder = new StringBuilder();
        for (String path : model.otherCacheFolderSet) {
            pathBuilder.append(path + "\n");
        }
        TextView tvPath = (TextView) findViewById(2131296799);
        tvPath.setText(pathBuilder);
        // The path list starts hidden, matching isExpanded being false.
        View hidePath = findViewById(2131296798);
        hidePath.setVisibility(View.GONE);
        iv_expand = (ImageView) findViewById(2131296455);
        // With an empty set the toggle gets no click listener and its icon is hidden, so the list
        // can never be expanded.
        if (model.otherCacheFolderSet.size() > 0) {
            // 可交互并显示图标
            findViewById(2131296454).setOnClickListener(this);
        }else{
            iv_expand.setVisibility(View.GONE);
        }
        findViewById(2131296346).setOnClickListener(this);
        findViewById(2131296783).setOnClickListener(this);
    }
    /**
     * Mirrors the visibility of the path container; onCreate resets it so a rebuilt view starts
     * collapsed.
     */
    private boolean isExpanded = false;
    private ImageView iv_expand;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case 2131296346:
                dismiss();
                break;
            case 2131296454:
                // The visibility and the flag must change together, or the next click would invert
                // the wrong way.
                if(isExpanded){
                    findViewById(2131296798).setVisibility(View.GONE);
                }else{
                    findViewById(2131296798).setVisibility(View.VISIBLE);
                }
                isExpanded = !isExpanded;
                break;
            case 2131296783:
                // Without a listener, clean only dismisses.
                if (listener != null){
                    listener.onCleanOtherFolder(itemNode, section, sectionPosition);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(OnJunkOtherFolderDialogListener listener) {
        this.listener = listener;
    }
}
