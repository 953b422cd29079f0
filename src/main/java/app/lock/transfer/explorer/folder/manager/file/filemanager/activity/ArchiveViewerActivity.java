/*
 * Shows the contents of an archive by hosting an ArchiveViewerFragment, which it opens in one of
 * two ways. When the intent carries the primary-path extra, the root, document, path and title
 * come straight from extras and the fragment starts at once. Otherwise the activity binds
 * FDataService, takes the archive path from the intent's data URI, and asks the service for the
 * primary root before starting the same fragment at "/". The back key is offered to the visible
 * fragment first, then pops the fragment back stack, and finally closes the activity.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.ArchiveViewerFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentBack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperatePathSelector;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ArchiveViewerActivity extends BaseFragmentActivity implements IOperatePathSelector {

    /**
     * True only for the launch that binds FDataService; onBackPressed uses it to decide whether to
     * open OperateActivity before finishing.
     */
    private boolean isExternal = false;

    private RootInfo primaryRootInfo;
    private DocumentInfo primaryDocumentInfo;
    private String zipPath;
    private String name;
    private View loading_view;
    /**
     * Set when the binding connects and cleared when the connection is lost or dies; it is read
     * only inside onServiceConnected.
     */
    private FDataService dataService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_viewer);

        FlurryUtil.flurryInterface("ArchiveViewerActivity");
        loading_view = findViewById(R.id.loading_view);
        // The presence of the path extra selects the mode, because in that case the caller has
        // already supplied every argument the fragment needs.
        if (getIntent().hasExtra("ArchiveViewerActivity_primary_path")) {

            isExternal = false;
            primaryRootInfo = getIntent().getParcelableExtra("ArchiveViewerActivity_primary_rootInfo");
            primaryDocumentInfo = getIntent().getParcelableExtra("ArchiveViewerActivity_primary_documentInfo");
            zipPath = getIntent().getStringExtra("ArchiveViewerActivity_primary_path");
            name = getIntent().getStringExtra("ArchiveViewerActivity_primary_title_name");
            FragmentManager fragmentManager = getSupportFragmentManager();
            ArchiveViewerFragment archiveViewerFragment = ArchiveViewerFragment.getInstance(zipPath,name,primaryRootInfo,primaryDocumentInfo,"/");
            // Empties any existing back stack, one entry per loop pass, so the new viewer fragment
            // becomes the single entry and a back press at the archive root closes the activity.
            if (fragmentManager.getBackStackEntryCount() != 0) {
                final int count = fragmentManager.getBackStackEntryCount();
                for (int i = 0; i < count; i++) {
                    fragmentManager.popBackStackImmediate();
                }
            }
            startFragment(archiveViewerFragment);
        } else {

            isExternal = true;
            // Creating the fragment waits for onServiceConnected, and the loading view covers the
            // screen until then; it stays up if the binding never connects.
            bindDataService();
            loading_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Completes the external launch by building every fragment argument from the intent URI and
     * the service, then either starts the viewer or finishes.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FDataService.FDataServiceBinder binder = (FDataService.FDataServiceBinder) service;
            dataService = binder.getService();
            String path;
            try {
                Uri uri = getIntent().getData();

                if (uri != null) {
                    // Decoding turns escapes such as %20 into the real file-system path that is
                    // passed to File and to the fragment.
                    path = Uri.decode(uri.getEncodedPath());
                    zipPath = path;
                    File archiveFile = new File(path);
                    // The title is taken only from a file that exists, so a missing file leaves
                    // name empty and the check below finishes the activity.
                    if (archiveFile.exists()) {
                        ArchiveViewerActivity.this.name = archiveFile.getName();
                    }
                }
                primaryRootInfo = dataService.getPrimaryRoot();
                Uri documentUri = DocumentsContract.buildDocumentUri(primaryRootInfo.authority,primaryRootInfo.documentId);
                // fromUri can throw FileNotFoundException; it is caught here so that the null
                // checks below handle it the same way as a missing root.
                primaryDocumentInfo = DocumentInfo.fromUri(getContentResolver(), documentUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Any missing piece ends the activity rather than opening a viewer with incomplete
            // arguments; a null data URI, for instance, leaves zipPath null.
            if (primaryRootInfo == null || primaryDocumentInfo == null || TextUtils.isEmpty(ArchiveViewerActivity.this.name) || TextUtils.isEmpty(zipPath)) {
                ArchiveViewerActivity.this.finish();
            } else {
                loading_view.setVisibility(View.GONE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                ArchiveViewerFragment archiveViewerFragment = ArchiveViewerFragment.getInstance(zipPath,ArchiveViewerActivity.this.name,primaryRootInfo,primaryDocumentInfo,"/");
                if (fragmentManager.getBackStackEntryCount() != 0) {
                    final int count = fragmentManager.getBackStackEntryCount();
                    for (int i = 0; i < count; i++) {
                        fragmentManager.popBackStackImmediate();
                    }
                }
                startFragment(archiveViewerFragment);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            dataService = null;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            dataService = null;
        }
    };

    private void bindDataService() {
        try {
            Intent dataService = new Intent(this, FDataService.class);
            // BIND_AUTO_CREATE starts the service if it is not running, and BIND_IMPORTANT raises
            // the service's priority to match this activity.
            bindService(dataService, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Only the external launch binds the data service.
        if (isExternal) unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Returns the first non-null visible fragment; if none is visible, the loop ends on the last
     * list element, which may be null or hidden.
     */
    private Fragment getCurrentFragment() {
        Fragment fragment = null;
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragmentList.size(); i++) {
            fragment = fragmentList.get(i);
            if (null != fragment && fragment.isVisible()) {
                break;
            }
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        Fragment localFragment = getCurrentFragment();
        // A fragment implementing IFragmentBack gets the key first and consumes it by returning
        // true.
        if (localFragment instanceof IFragmentBack){
            if (((IFragmentBack) localFragment).onBackListener()){
                return;
            }
        }
        // Each startFragment call adds one back stack entry, so a count of one means only the root
        // viewer is left; popping it would leave an empty frame, so the activity closes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            popFragment();
        } else {
            if (isExternal) {
                // After an external launch, OperateActivity is started before finishing so that
                // leaving the viewer lands on that screen.
                startActivity(new Intent(this, OperateActivity.class));
                finish();
            } else {
                finish();
            }
        }
    }

    private void popFragment() {
        try {
            getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception localException) {
        }
    }

    @Override
    public void startFragment(Fragment fragment) {
        // Replaces whatever occupies content_frame and records the transaction on the back stack,
        // using the same slide animations for enter, exit and pop.
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out);
        mFragmentTransaction.replace(R.id.content_frame, fragment).addToBackStack(null);
        mFragmentTransaction.show(fragment);
        mFragmentTransaction.commit();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onBack() {
        // Routes the selector's back request through the same fragment-first handling as the
        // hardware back key.
        onBackPressed();
    }

    @Override
    public void onOk(String path) {
    }
}
