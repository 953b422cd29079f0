/*
 * Shows a confirmation dialog for one cache detail entry matched by pattern: the parent app's
 * icon, the detail's description and size, and up to maxDisplayCount of its paths. The constructor
 * stores the node, the detail and three coordinates. onCreate renders them. onClick returns the
 * same values to the listener on Clean and dismisses on either button.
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

public class JunkRegexCacheDetailDialog extends Dialog implements View.OnClickListener {
    /**
     * Null until setListener is called. While it is null, Clean only closes the dialog.
     */
    OnJunkRegexCacheDetailDialogListener listener;
    /**
     * Upper bound on how many paths are written into the path view. Longer lists show only their
     * first 50 entries.
     */
    int maxDisplayCount = 50;
    private int section = 0;
    private int position = 0;
    private int subPosition = 0;
    private JunkItemNode itemNode;
    private JunkListDetail detail;
    private Context mContext;

    /**
     * Clean callback. It receives the node, detail and coordinates exactly as passed to the
     * constructor.
     */
    public interface OnJunkRegexCacheDetailDialogListener {
        void onCleanCacheDetail(JunkItemNode node, JunkListDetail detail, int section, int position, int subPosition);
    }

    public JunkRegexCacheDetailDialog(Context context, JunkItemNode node, JunkListDetail d, int sec, int pos, int subPos) {
        super(context, R.style.DialogStyle);
        // Clears the window background so that only the layout's own drawables show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.itemNode = node;
        this.detail = d;
        this.section = sec;
        this.position = pos;
        this.subPosition = subPos;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_junk_regex_cache_detail);
        ImageView appIcon = (ImageView) findViewById(R.id.iv_junk_dialog_icon);
        // The icon always comes from the parent node's package, whatever the detail holds.
        Drawable icon = StringUtils.getPackageIcon(getContext(), this.itemNode.getContent().packageName);//包名
        // When no icon is found, the generic platform app icon is used instead.
        if (icon != null) {
            appIcon.setImageDrawable(icon);
        } else {
            appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        ((TextView) findViewById(R.id.tv_junk_dialog_title)).setText(this.detail.memo);
        ((TextView) findViewById(R.id.tv_junk_file_info)).setText(getContext().getString(R.string.junk_size_format, new Object[]{StringUtils.valueToDiskSize(this.detail.size)}));
        TextView tvPath = (TextView) findViewById(R.id.tv_junk_path);
        tvPath.setVisibility(View.VISIBLE);
        // Caps the loop count. For example, 120 paths show the first 50, and 30 paths show all 30.
        // pathList must be non-null for size() to work.
        int count = this.detail.pathList.size();
        if (count > this.maxDisplayCount) {
            count = this.maxDisplayCount;
        }
        StringBuilder paths = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String path = this.detail.pathList.get(i);
            // Null entries are skipped but still count toward the cap, so fewer than 50 lines can
            // appear.
            if (path != null) {
                paths.append(path + "\n");
            }
        }
        // The StringBuilder is passed as the format argument, so its text is inserted into
        // junk_path_format.
        tvPath.setText(getContext().getString(R.string.junk_path_format, new Object[]{paths}));
        findViewById(R.id.tv_junk_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_junk_dialog_clean).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case returns instead of breaking, with the same effect. Cancel dismisses, Clean
        // notifies and then dismisses, and any other view is ignored.
        switch (v.getId()) {
            case R.id.tv_junk_dialog_cancel:
                dismiss();
                return;
            case R.id.tv_junk_dialog_clean:
                if (this.listener != null) {
                    this.listener.onCleanCacheDetail(this.itemNode, this.detail, this.section, this.position, this.subPosition);
                }
                dismiss();
                return;
            default:
                return;
        }
    }

    /**
     * Replaces any previous listener.
     */
    public void setListener(OnJunkRegexCacheDetailDialogListener listener) {
        this.listener = listener;
    }
}
