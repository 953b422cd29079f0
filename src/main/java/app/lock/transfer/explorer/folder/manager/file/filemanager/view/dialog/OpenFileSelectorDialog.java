/*
 * Lists the installed activities that can view a given file and opens the file in the one the user
 * picks. onCreate derives a MIME type from the path's extension and queries the package manager
 * with a matching ACTION_VIEW intent. It then either fills a RecyclerView with the results or
 * shows a no-app message. The type is kept in a field so the adapter listener launches with the
 * same type that was used for the query. Cancel dismisses and reports onCancel; a successful
 * launch reports onOk.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.SelectorAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.MimeTypes;

import com.quick.easyswipe.R;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class OpenFileSelectorDialog extends Dialog implements View.OnClickListener {

    private DocumentInfo documentInfo;
    private TextView tv_cancel, tv_no;
    private String type;
    private RecyclerView rv;

    public OpenFileSelectorDialog(Context context, DocumentInfo documentInfo) {
        super(context);
        this.documentInfo = documentInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_file_selector);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        rv = (RecyclerView) findViewById(R.id.rv);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_cancel.setOnClickListener(this);

        // documentInfo.path must be non-null here, because getMIMEType calls lastIndexOf on it.
        type = getMIMEType(documentInfo.path);

        // An empty type and the wildcard both mean there is no usable type, so the list stays
        // hidden and no query runs.
        if (TextUtils.isEmpty(type) || type.equals("*/*")) {
            tv_no.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
            return;
        } else {
            String path = "file://" + documentInfo.path;
            Uri uri = Uri.parse(path);
            Intent mAppIntent = new Intent();
            mAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppIntent.setAction(android.content.Intent.ACTION_VIEW);
            mAppIntent.setDataAndType(uri, type);
            // MATCH_DEFAULT_ONLY limits the results to activities that accept the default
            // category. These are the activities a plain startActivity with this intent could
            // reach.
            List<ResolveInfo> ress = getContext().getPackageManager().queryIntentActivities(mAppIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (null != ress && ress.size() > 0) {
                tv_no.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
                SelectorAdapter selectorAdapter = new SelectorAdapter(getContext(), documentInfo, ress);
                selectorAdapter.setAdapterListener(adapterListener);
                rv.setLayoutManager(new LinearLayoutManager(getContext()));
                rv.setAdapter(selectorAdapter);
            } else {
                tv_no.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
            }
        }
    }

    private static String getMIMEType(String path) {
        int dotPos = path.lastIndexOf(".");
        if (dotPos < 0)
            return "*/*";
        String fileType = path.substring(dotPos + 1, path.length()).toLowerCase();
        if (Objects.equals(fileType, "")) {
            return "*/*";
        }
        return MimeTypes.getMimeTypeFromExtension(fileType);
    }

    @Override
    public void onClick(View v) {
        // dismiss runs before onCancel, so the callback sees the dialog already closed.
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
            if (null != callBack) callBack.onCancel();
        }
    }

    private SelectorAdapter.AdapterListener adapterListener = new SelectorAdapter.AdapterListener() {
        @Override
        public void onClick(ResolveInfo info) {
            // A failure to launch is only printed. The dialog dismisses and onOk runs only when the
            // launch succeeded.
            try {
                File file = new File(documentInfo.path);
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The component is pinned to the chosen ResolveInfo's activity, so the system
                // opens that app directly rather than showing its own chooser.
                ComponentName componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setDataAndType(uri, type);
                intent.setComponent(componentName);
                getContext().startActivity(intent);
                dismiss();
                if (null != callBack) callBack.onOk();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onOk();

        void onCancel();
    }
}
