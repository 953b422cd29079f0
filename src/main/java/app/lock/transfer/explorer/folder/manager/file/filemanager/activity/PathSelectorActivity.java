/*
 * Lets the user walk down through folders and choose one. Opening a folder pushes it on a stack
 * and restarts loader 1, whose callbacks list the top folder's children through DirectoryLoader
 * and keep only directories. Back pops the stack and reloads; OK returns the top folder's path.
 * Once a folder is open, the stack never drops below one entry, because back on the last entry
 * cancels instead of popping.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.PathSelectorAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperatePathSelector;
import app.lock.transfer.explorer.folder.manager.file.filemanager.loader.DirectoryLoader;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Picks the folder to extract an archive into. It starts at the "documentInfo" folder of the
 * "rootInfo" root, lists its sub-folders, and finishes with result code 8 and the extras
 * "UnzipToPath" (the chosen folder) and "zipFilePath" (the "ArchiveZipPath" it was given).
 */
public class PathSelectorActivity extends BaseFragmentActivity implements IOperatePathSelector, View.OnClickListener {

    private RootInfo rootInfo;
    /**
     * Passed back unchanged, so the caller learns which archive the chosen folder is for.
     */
    private String zipPath;
    /**
     * The folders walked into; the top one is listed.
     */
    private Stack<DocumentInfo> folderStack = new Stack<>();
    /**
     * Holds only the directory children of the stack's top folder. The adapter shares this list,
     * so it is cleared and refilled in place, never replaced.
     */
    private List<DocumentInfo> folders = new ArrayList<>();
    private PathSelectorAdapter pathSelectorAdapter;

    private TextView tv_name;
    private RecyclerView recyclerView;
    private View loading_view;
    private View layout_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_selector);
        FlurryUtil.flurryInterface("PathSelectorActivity");

        rootInfo = getIntent().getParcelableExtra("rootInfo");
        DocumentInfo documentInfo = getIntent().getParcelableExtra("documentInfo");
        zipPath = getIntent().getStringExtra("ArchiveZipPath");

        tv_name = (TextView) findViewById(R.id.tv_name);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        loading_view = findViewById(R.id.loading_view);
        layout_empty = findViewById(R.id.layout_empty);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        pathSelectorAdapter = new PathSelectorAdapter(this, folders);
        pathSelectorAdapter.setAdapterClickListener(new PathSelectorAdapter.AdapterClickListener() {
            @Override
            public void onClick(int position) {
                // Ignores positions outside the current list.
                if (position < 0 || position >= folders.size()) {
                    return;
                }
                openFolder(folders.get(position));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(pathSelectorAdapter);

        // Checked after the views and adapter are set up. Without both extras there is no folder
        // to list, so the screen closes with the default RESULT_CANCELED.
        if (rootInfo == null || documentInfo == null) {
            finish();
            return;
        }
        openFolder(documentInfo);
    }

    private void openFolder(DocumentInfo folder) {
        folderStack.push(folder);
        loadFolder();
    }

    private void loadFolder() {
        tv_name.setText(folderStack.peek().displayName);
        loading_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        // restartLoader drops any load still running for the previous folder, so only the newest
        // folder's results arrive. onCreateLoader reads the stack top at that moment.
        getLoaderManager().restartLoader(1, null, mCallbacks);
    }

    private LoaderManager.LoaderCallbacks<DirectoryResult> mCallbacks = new LoaderManager.LoaderCallbacks<DirectoryResult>() {
        @Override
        public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
            DocumentInfo folder = folderStack.peek();
            Uri uri = DocumentsContract.buildChildDocumentsUri(folder.authority, folder.documentId);
            // A new loader is built for the top folder's child-documents Uri on every restart.
            return new DirectoryLoader(PathSelectorActivity.this, 1, rootInfo, folder, uri, 0);
        }

        @Override
        public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
            folders.clear();
            // A null result or a null cursor is treated as an empty folder, which shows the empty
            // layout.
            Cursor c = result != null ? result.cursor : null;
            int size = c != null ? c.getCount() : 0;
            for (int i = 0; i < size; i++) {
                c.moveToPosition(i);
                DocumentInfo documentInfo = DocumentInfo.fromDirectoryCursor(c);
                // Only folders can be extracted into.
                if (documentInfo.isDirectory()) {
                    folders.add(documentInfo);
                }
            }
            pathSelectorAdapter.notifyDataSetChanged();
            loading_view.setVisibility(View.GONE);
            layout_empty.setVisibility(folders.size() > 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onLoaderReset(Loader<DirectoryResult> loader) {
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            onBack();
        } else if (id == R.id.btn_cancel) {
            onCancel();
        } else if (id == R.id.btn_ok) {
            // Returns the folder currently listed (the stack top), not a row in the list.
            onOk(folderStack.peek().path);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps up one folder; from the first folder it cancels.
        if (folderStack.size() > 1) {
            folderStack.pop();
            loadFolder();
        } else {
            onCancel();
        }
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onOk(String path) {
        Intent data = new Intent();
        data.putExtra("UnzipToPath", path);
        data.putExtra("zipFilePath", zipPath);
        // Uses result code 8 rather than RESULT_OK, so the caller must check for 8 before reading
        // the extras.
        setResult(8, data);
        finish();
    }

    @Override
    public void startFragment(Fragment fragment) {
        // Uses the fragment back stack, which is separate from folderStack. Because onBackPressed
        // here never calls super, back presses do not pop it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment).addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBack() {
        // Routes the on-screen back through onBackPressed, so it steps up one folder or cancels.
        onBackPressed();
    }
}
