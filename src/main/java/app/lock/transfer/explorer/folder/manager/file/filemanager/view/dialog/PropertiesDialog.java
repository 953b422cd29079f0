/*
 * Shows an app's details from a DocumentInfo: icon, name, version code, size and package, with
 * buttons that launch the app, open its system settings page or just close. The DocumentInfo
 * travels as a parcelable fragment argument, is read back in onCreate, and is then used by
 * onCreateView and the click handler. Every button dismisses the dialog after its action.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.AppsProvider;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.AppUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.IconUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.Utils;

public class PropertiesDialog extends DialogFragment implements View.OnClickListener {
    private DocumentInfo dInfo;

    /**
     * Passing the document through arguments instead of a constructor lets the fragment manager
     * restore it when it recreates the fragment.
     */
    public static PropertiesDialog newInstance(DocumentInfo docInfo) {
        PropertiesDialog fragment = new PropertiesDialog();
        Bundle args = new Bundle();
        args.putParcelable("dInfo", docInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Create this dialog through newInstance: onCreateView and onClick read dInfo fields
            // without a null check.
            dInfo = bundle.getParcelable("dInfo");
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TransparentDialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_properties, container, false);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        TextView line1 = (TextView) view.findViewById(R.id.tvLine1);
        TextView line2 = (TextView) view.findViewById(R.id.tvLine2);
        TextView line3 = (TextView) view.findViewById(R.id.tvLine3);
        TextView line4 = (TextView) view.findViewById(R.id.tvLine4);

        // summary serves as the package name for the icon, label and version. getPackageInfo
        // throws NameNotFoundException for a package that is not installed, which skips the
        // version line; the size and package lines below are filled regardless.
        try {
            if (getContext() != null) {
                ivIcon.setImageDrawable(AppUtil.getPackageIcon(getContext(), dInfo.summary));
                line1.setText(FileUtil.getAppNameByPackage(getContext(), dInfo.summary));
                line2.setText(
                        getString(R.string.apps_info_version, getContext().getPackageManager().getPackageInfo(dInfo.summary, 0).versionCode));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            ignored.printStackTrace();
        }
        line3.setText(getString(R.string.apps_info_size, FileUtil.FormetFileSize(dInfo.size)));
        // The package line is derived from the document id, not from summary.
        line4.setText(getString(R.string.apps_info_package, AppsProvider.getPackageForDocId(dInfo.documentId)));
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        view.findViewById(R.id.tvOk).setOnClickListener(this);
        view.findViewById(R.id.tvUninstall).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Cancel has no action of its own; every branch falls through to the dismiss below.
        switch (v.getId()) {
            case R.id.tvCancel:
                break;
            case R.id.tvOk:
                openDocument(dInfo);
                break;
            case R.id.tvUninstall:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" scheme URI points the settings screen at this app's own details
                // page.
                intent.setData(Uri.parse("package:" + dInfo.summary));
                startActivity(intent);
                break;
        }
        dismiss();
    }

    /**
     * Launches the app behind the given document, if it can be started.
     *
     * @param docInfo
     */
    private void openDocument(DocumentInfo docInfo) {
        PackageManager mPackageManager = getActivity().getPackageManager();
        // getLaunchIntentForPackage returns null for a package without a launcher activity, and
        // then nothing starts.
        Intent intent = mPackageManager.getLaunchIntentForPackage(AppsProvider.getPackageForDocId(docInfo.documentId));

        if (intent != null) {
            // The isIntentAvailable check also gates the start; if it fails, the tap only closes
            // the dialog.
            if (Utils.isIntentAvailable(getActivity(), intent)) {
                getActivity().startActivity(intent);
            }
        }

        new Bundle();
        IconUtils.getTypeNameFromMimeType(docInfo.mimeType);
    }

}
