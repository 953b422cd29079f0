/*
 * Shows a dialog for the cache folders of another app: the app name, its total size taken from
 * model.size, a folder count and a collapsible list of folder paths. The list starts collapsed.
 * Tapping the expand row flips isExpanded and the list's visibility together, so the two must stay
 * in step. Clean passes the node and its two coordinates to the listener, and Cancel and Clean
 * both dismiss.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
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
     * Called on Clean with the node and coordinates from the constructor.
     */
    public interface OnJunkOtherFolderDialogListener{

        void onCleanOtherFolder(JunkItemNode node, int section, int sectionPosition);
    }
    /**
     * Null until setListener is called. Clean then only dismisses.
     */
    OnJunkOtherFolderDialogListener listener;
    private int section = 0;
    private int sectionPosition = 0;
    private JunkItemNode itemNode;
    private Context mContext;
    public JunkOtherCacheDialog(Context context, JunkItemNode node,
                                int section, int sectionPosition) {
        super(context, R.style.DialogStyle);
        // Clears the window background so the layout defines the dialog's look.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.itemNode = node;
        this.mContext = context;
        this.section = section;
        this.sectionPosition = sectionPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_junk_other_cache);
        JunkListModel model = itemNode.getContent();
        // 默认不展开文件列表
        isExpanded = false;
        TextView appName = (TextView) findViewById(R.id.tv_junk_dialog_app_name);
        appName.setText(model.appName);
        TextView fileInfo = (TextView) findViewById(R.id.tv_junk_other_file_info);
        // Formatter.formatFileSize turns the model's byte count into a short readable string for
        // the current locale, which then fills junk_size_format.
        fileInfo.setText(getContext()
                .getString(R.string.junk_size_format,
                        Formatter.formatFileSize(
                                getContext(), model.size)));
        TextView tvFileCount = (TextView) findViewById(R.id.tv_junk_file_count);
        ImageView ivArrow = null;
        try {
            ivArrow = (ImageView) findViewById(R.id.iv_junk_arrow);
        }catch (Exception e){

        }
        // More than one folder picks the plural string, while one or zero picks the singular one.
        // Both strings get the count, so zero folders use junk_file_count_one with 0.
        tvFileCount.setText(model.otherCacheFolderSet.size() > 1
                ? getContext().getString(R.string.junk_file_count_many,
                model.otherCacheFolderSet.size())
                : getContext().getString(R.string.junk_file_count_one,
                model.otherCacheFolderSet.size()));
        // Joins the folder paths in the set's iteration order, each followed by a newline.
        StringBuilder pathBuilder = new StringBuilder();
        for (String path : model.otherCacheFolderSet) {
            pathBuilder.append(path + "\n");
        }
        TextView tvPath = (TextView) findViewById(R.id.tv_junk_path);
        tvPath.setText(pathBuilder);
        // The path list starts hidden so that it matches isExpanded being false.
        View hidePath = findViewById(R.id.ll_junk_path);
        hidePath.setVisibility(View.GONE);
        iv_expand = (ImageView) findViewById(R.id.iv_junk_expand);
        // With no folders, the expand row gets no click listener and its arrow is hidden, so an
        // empty list cannot be opened.
        if (model.otherCacheFolderSet.size() > 0) {
            // 可交互并显示图标
            findViewById(R.id.ll_junk_expand).setOnClickListener(this);
        }else{
            iv_expand.setVisibility(View.GONE);
        }
        findViewById(R.id.tv_junk_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_junk_dialog_clean).setOnClickListener(this);
    }
    /**
     * Tracks whether ll_junk_path is shown. onCreate resets it to false, and only the expand row
     * flips it.
     */
    private boolean isExpanded = false;
    /**
     * Arrow of the expand row. It is assigned in onCreate and only its visibility is changed
     * there.
     */
    private ImageView iv_expand;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_junk_dialog_cancel:
                dismiss();
                break;
            case R.id.ll_junk_expand:
                // Visibility follows the old value before the flag flips. Collapsed becomes
                // visible and expanded becomes gone, so two taps restore the start state.
                if(isExpanded){
                    findViewById(R.id.ll_junk_path).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.ll_junk_path).setVisibility(View.VISIBLE);
                }
                isExpanded = !isExpanded;
                break;
            case R.id.tv_junk_dialog_clean:
                if (listener != null){
                    listener.onCleanOtherFolder(itemNode, section, sectionPosition);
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
    public void setListener(OnJunkOtherFolderDialogListener listener) {
        this.listener = listener;
    }
}
