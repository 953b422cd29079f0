/*
 * Shows a confirmation dialog for one cache detail entry of a junk item, with its app icon,
 * description, size and path, plus Cancel and Clean buttons. The constructor only stores the node,
 * the detail and three list coordinates. onCreate builds the views from them. onClick hands the
 * same objects back unchanged to the listener from setListener, then dismisses. setListener must
 * be called before the user taps Clean, or the tap only closes the dialog.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListDetail;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

public class JunkCacheDetailDialog extends Dialog implements View.OnClickListener {

    /**
     * Callback for the Clean button. It receives the exact node, detail and coordinates given to
     * the constructor, so the caller can find the entry in its own list.
     */
    public interface OnJunkCacheDetailDialogListener{
        void onCleanCacheDetail(
                JunkItemNode node, JunkListDetail detail, int section, int position, int subPosition);
    }
    /**
     * Package-private and null until setListener is called. While it is null, Clean only dismisses
     * the dialog.
     */
    OnJunkCacheDetailDialogListener listener;
    /**
     * section, position and subPosition are never read here. They are only relayed to the listener
     * as given.
     */
    private int section = 0;
    private int position = 0;
    private int subPosition = 0;
    private JunkItemNode itemNode;
    private JunkListDetail detail;
    private Context mContext;

    public JunkCacheDetailDialog(Context context,
                                 JunkItemNode itemNode,
                                 JunkListDetail detail,
                                 int section,
                                 int position,
                                 int subPosition) {
        super(context, R.style.DialogStyle);
        // Clears the window background so that only what the layout and DialogStyle draw is
        // visible. This can run in the constructor because the window already exists once super
        // returns.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.itemNode = itemNode;
        this.detail = detail;
        this.section = section;
        this.position = position;
        this.subPosition = subPosition;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_junk_cache_detail);
        ImageView appIcon = (ImageView) findViewById(R.id.iv_junk_dialog_icon);

        Drawable icon;
        // system type 1 takes the icon from the detail's own package
        if (itemNode.getContent().systemType == 1) {
            icon = StringUtils.getPackageIcon(getContext(), detail.pkgName);
        } else {
            // Any other systemType uses the parent node's package name instead of the detail's.
            icon = StringUtils.getPackageIcon(getContext(), itemNode.getContent().packageName);
        }

        // When no icon is found, the generic platform app icon is shown rather than an empty image
        // view.
        if (icon != null) {
            appIcon.setImageDrawable(icon);
        } else {
            appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        ((TextView) findViewById(R.id.tv_junk_dialog_title)).setText(detail.memo);
        ((TextView) findViewById(R.id.tv_junk_file_info)).setText(
                getContext().getString(R.string.junk_size_format,
                        StringUtils.valueToDiskSize(detail.size)));
        TextView tvPath = (TextView) findViewById(R.id.tv_junk_path);
        // The path view is made visible explicitly here instead of relying on its default in the
        // layout.
        tvPath.setVisibility(View.VISIBLE);
        tvPath.setText(getContext().getString(R.string.junk_path_format,
                detail.path));
        findViewById(R.id.tv_junk_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_junk_dialog_clean).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons end in dismiss. Only Clean notifies, and it does so before dismissing.
        switch (v.getId()){
            case R.id.tv_junk_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_junk_dialog_clean:
                if (listener != null){
                    listener.onCleanCacheDetail(itemNode, detail, section, position, subPosition);
                }
                dismiss();
                break;
            default:
                break;
        }
    }
    /**
     * Replaces any earlier listener. Passing null turns Clean into a plain close.
     */
    public void setListener(OnJunkCacheDetailDialogListener listener){
        this.listener = listener;
    }
}
