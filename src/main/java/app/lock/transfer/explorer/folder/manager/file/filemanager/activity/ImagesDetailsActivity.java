/*
 * Shows images full-screen in a swipeable pager, either the children of a folder document passed
 * in the intent or a single file named by an incoming data URI. onCreate chooses the path: with
 * the root extra it builds the views, then starts a DirectoryLoader whose onLoadFinished refills
 * imageInfoList, refreshes the adapter and reveals the top and bottom bars; otherwise it builds
 * one DocumentInfo from the file and shows it at once. startTimer schedules a one-shot Timer that
 * posts message 1 to the Handler, which hides the bars after three seconds. Taps, page scrolls and
 * finished loads restart or stop that timer. mPosition tracks the shown page and is the index the
 * share, delete and details actions act on.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.TrashBinFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.PhotoDetailsPaperAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.DaoFactory;
import app.lock.transfer.explorer.folder.manager.file.filemanager.database.TrashBinDao;
import app.lock.transfer.explorer.folder.manager.file.filemanager.loader.DirectoryLoader;
import app.lock.transfer.explorer.folder.manager.file.filemanager.share.ShareUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ConstantUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.HackyViewPagerView;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.PhotoView.OnPhotoTapListener;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.PhotoView.PhotoView;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.DeleteDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.ImagesDetailsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// 大图展示
public class ImagesDetailsActivity extends BaseActivity implements View.OnClickListener {

    // 当前位置
    private int mPosition = 0;
    // 计时方法
    private Timer mTimer = null;
    /**
     * Pending hide task, paired with mTimer; both are null when no hide is scheduled, and
     * startTimer and stopTimer always replace or clear them together.
     */
    private TimerTask mTimerTask = null;
    /**
     * Becomes true on the first onPageSelected; only after that does page scrolling cancel the
     * pending hide.
     */
    private boolean isSelected = false;
    // 图片列表
    private List<DocumentInfo> imageInfoList = new ArrayList<>();
    // 发送
    private View send_btn;
    // 删除
    private View delete_btn;
    // 详情
    private View details_btn;
    // 图片名词显示
    private TextView img_name_text;
    // 当前文件夹名称显示
    private TextView folder_name_text;
    // 当前图片位置
    private TextView file_number_text;
    // 上下两个view
    private View details_top_layout, details_bottom_layout;
    // 加载view
    private View loading_view;
    // ViewPager
    private HackyViewPagerView details_view_paper;
    // 图片查看适配器
    private PhotoDetailsPaperAdapter paperAdapter;
    // 文档对象
    private DocumentInfo currentDocumentInfo;
    // 根结点对象
    private RootInfo currentRootInfo;
    /**
     * Only type 1 is handled; onCreateLoader throws IllegalStateException for any other value.
     */
    private int mType = 1;
    /**
     * Built by buildDefaultState before the loader starts; onCreateLoader reads its action and
     * userSortOrder.
     */
    private BaseActivity.State mState;
    /**
     * True when the activity was opened from a data URI rather than with the root extra; back
     * press then opens OperateActivity.
     */
    private boolean isExternal = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("ImagesDetailsActivity");
        // The fullscreen flag is set before setContentView so the layout is inflated into a window
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_images_details);
        // The root extra marks an in-app launch, which loads the whole folder; without it the
        // intent data is treated as one external file.
        if (getIntent().hasExtra("images_root_info_data")) {
            mPosition = getIntent().getIntExtra("images_details_list_data_position", 0);
            // This extra holds the folder document whose children the loader lists; its
            // displayName becomes the folder title.
            currentDocumentInfo = (DocumentInfo) getIntent().getParcelableExtra("images_album_folder_info_name");
            currentRootInfo = (RootInfo) getIntent().getParcelableExtra("images_root_info_data");
            // initView must run first because onLoadFinished writes to the views and the adapter
            // it creates.
            initView();
            initData();
        } else {
            isExternal = true;
            Uri uri = getIntent().getData();
            if (uri != null) {
                // Only the decoded path part of the URI is used, so "%20" becomes a space; a URI
                // whose path is not a real file fails exists() and the activity finishes.
                String uriPath = Uri.decode(uri.getEncodedPath());
                File mFile = new File(uriPath);
                if (mFile.exists()) {
                    mPosition = 0;
                    currentDocumentInfo = new DocumentInfo();
                    currentDocumentInfo.path = uriPath;
                    currentDocumentInfo.displayName = mFile.getName();
                    currentDocumentInfo.lastModified = mFile.lastModified();
                    currentDocumentInfo.size = mFile.length();
                    currentDocumentInfo.mimeType = "image/*";
                    String fileName = mFile.getName();
                    int index = fileName.lastIndexOf('.');
                    if (index != -1) {
                        String postName = fileName.substring(index + 1);
                        if ("gif".equals(postName)) {
                            currentDocumentInfo.mimeType = "image/gif";
                        }
                    }
                    // The list holds this one entry and no loader runs, so the bars are revealed
                    // here instead of in onLoadFinished.
                    imageInfoList.add(currentDocumentInfo);
                    initView();
                    // initView shows the loading view, so it has to be hidden again by hand for
                    // the single-file case.
                    loading_view.setVisibility(View.GONE);
                    details_top_layout.setVisibility(View.VISIBLE);
                    details_bottom_layout.setVisibility(View.VISIBLE);
                    startTimer();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both branches finish; an externally opened viewer also launches OperateActivity so the
        // user lands in the app.
        super.onBackPressed();
        if (isExternal) {
            Intent intent = new Intent(this, OperateActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The size check avoids indexing an empty list, which is the state before the loader
        // delivers; labels follow the pager's current item, e.g. item 2 of 7 shows "(3/7)".
        if (imageInfoList.size() > 0) {
            img_name_text.setText(imageInfoList.get(details_view_paper.getCurrentItem()).displayName);
            file_number_text.setText("(" + (details_view_paper.getCurrentItem() + 1)
                    + "/" + imageInfoList.size() + ")");
        }
    }

    /**
     * The adapter hands each PhotoView to setView, which attaches the tap handler that toggles the
     * bars.
     */
    private PhotoDetailsPaperAdapter.DetailsListener detailsListener = new PhotoDetailsPaperAdapter.DetailsListener() {
        @Override
        public void setView(PhotoView photoView) {
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    // A tap hides the bars and cancels the pending hide when both are visible;
                    // otherwise it shows them and starts a fresh three-second countdown.
                    if (details_top_layout.getVisibility() == View.VISIBLE
                            && details_bottom_layout.getVisibility() == View.VISIBLE) {
                        details_top_layout.setVisibility(View.GONE);
                        details_bottom_layout.setVisibility(View.GONE);
                        stopTimer();
                    } else {
                        details_top_layout.setVisibility(View.VISIBLE);
                        details_bottom_layout.setVisibility(View.VISIBLE);
                        startTimer();
                    }
                }
            });
        }

    };

    /**
     * 初始化View
     */
    private void initView() {
        send_btn = findViewById(R.id.send_btn);
        send_btn.setOnClickListener(this);
        delete_btn = findViewById(R.id.delete_btn);
        delete_btn.setOnClickListener(this);
        details_btn = findViewById(R.id.details_btn);
        details_btn.setOnClickListener(this);
        img_name_text = findViewById(R.id.img_name_text);
        folder_name_text = findViewById(R.id.folder_name_text);
        folder_name_text.setText(currentDocumentInfo.displayName);
        file_number_text = findViewById(R.id.file_number_text);
        details_top_layout = findViewById(R.id.details_top_layout);
        details_bottom_layout = findViewById(R.id.details_bottom_layout);
        // Bars stay hidden and the loading view stays shown until data is ready.
        details_top_layout.setVisibility(View.GONE);
        details_bottom_layout.setVisibility(View.GONE);
        loading_view = findViewById(R.id.loading_view);
        loading_view.setVisibility(View.VISIBLE);
        details_view_paper = findViewById( R.id.details_view_paper);
        // The adapter is given imageInfoList itself; onLoadFinished and delete change that list in
        // place and then call notifyDataSetChanged.
        paperAdapter = new PhotoDetailsPaperAdapter(this, imageInfoList);
        paperAdapter.setDetailsListener(detailsListener);
        details_view_paper.setAdapter(paperAdapter);
        // On the folder path the list is still empty here, so onLoadFinished sets the page again
        // once items exist.
        details_view_paper.setCurrentItem(mPosition);
        details_view_paper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scrolling cancels the hide only once a page has been selected, so the bars stay
                // while the user swipes.
                if (isSelected) {
                    stopTimer();
                }
            }

            @Override
            public void onPageSelected(int position) {
                isSelected = true;
                img_name_text.setText(imageInfoList.get(position).displayName);
                file_number_text.setText("(" + (position + 1)
                        + "/" + imageInfoList.size() + ")");
                // Keeping mPosition in step with the pager makes share, delete and details act on
                // the visible image.
                mPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll state change restarts the three-second countdown, so the bars hide
                // three seconds after swiping ends.
                startTimer();
            }

        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // mState must exist before restartLoader, because onCreateLoader reads it.
        buildDefaultState();
        // restartLoader drops any earlier loader with id 24 and builds a new one through
        // mCallbacks.
        getLoaderManager().restartLoader(24, null, mCallbacks);
    }

    /**
     * 加载回调
     */
    private LoaderManager.LoaderCallbacks<DirectoryResult> mCallbacks = new LoaderManager.LoaderCallbacks<DirectoryResult>() {

        @Override
        public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
            final Uri contentsUri;
            if (mType == 1) {
                // Lists the children of the passed folder using its authority and documentId.
                contentsUri = DocumentsContract.buildChildDocumentsUri(currentDocumentInfo.authority, currentDocumentInfo.documentId);
            } else {
                throw new IllegalStateException("Unknown type " + mType);
            }
            final Uri targetUri;
            // Action 5 wraps the URI with setManageMode; every other action uses the child URI
            // unchanged.
            if (mState.action == 5) {
                targetUri = DocumentsContract.setManageMode(contentsUri);
            } else {
                targetUri = contentsUri;
            }
            return new DirectoryLoader(ImagesDetailsActivity.this, mType, currentRootInfo, currentDocumentInfo, targetUri, mState.userSortOrder);
        }

        @Override
        public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
            // The list is cleared before refilling so a reload does not duplicate entries; a null
            // result or cursor leaves it empty.
            imageInfoList.clear();
            Cursor cursor = result != null ? result.cursor : null;
            int size = cursor != null ? cursor.getCount() : 0;
            if (cursor != null) {
                // Rows are converted in cursor order, so pager index i matches cursor row i.
                for (int i = 0; i < size; i++) {
                    cursor.moveToPosition(i);
                    DocumentInfo mDocumentInfo = DocumentInfo.fromDirectoryCursor(cursor);
                    imageInfoList.add(mDocumentInfo);
                }
            }
            paperAdapter.notifyDataSetChanged();
            // Jumps to the starting position without animation; ViewPager clamps an index past the
            // end to the last page, which is why the labels read getCurrentItem instead of
            // mPosition.
            details_view_paper.setCurrentItem(mPosition, false);
            // With no images the loading view stays visible and the bars stay hidden.
            if (imageInfoList.size() > 0) {
                img_name_text.setText(imageInfoList.get(details_view_paper.getCurrentItem()).displayName);
                file_number_text.setText("(" + (details_view_paper.getCurrentItem() + 1)
                        + "/" + imageInfoList.size() + ")");
                loading_view.setVisibility(View.GONE);
                details_top_layout.setVisibility(View.VISIBLE);
                details_bottom_layout.setVisibility(View.VISIBLE);
                startTimer();
            }
        }

        @Override
        public void onLoaderReset(Loader<DirectoryResult> loader) {
        }
    };

    // 若不进行操作三秒钟之后，隐藏上下栏
    private Handler handler = new Handler() {
        // The TimerTask runs on the Timer's own thread; posting message 1 moves the hide onto the
        // thread that created this Handler, where views may be touched.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The null checks cover a message arriving when initView never ran.
                if (details_top_layout != null && details_bottom_layout != null) {
                    details_top_layout.setVisibility(View.GONE);
                    details_bottom_layout.setVisibility(View.GONE);
                    stopTimer();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn: {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Shares the file at mPosition through a URI from ShareUtil; the read-permission
                // flag lets the receiving app open it.
                shareIntent.putExtra(Intent.EXTRA_STREAM, ShareUtil.getUri(this, new File(imageInfoList.get(mPosition).path)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                startActivity(shareIntent);
                break;
            }
            case R.id.delete_btn: {
                DeleteDialog mDeleteDialog = new DeleteDialog(ImagesDetailsActivity.this);
                mDeleteDialog.setiCallBack(new DeleteDialog.ICallBack() {

                    @Override
                    public void onOk(boolean isChecked) {
                        // When checked, the item is first copied into the trash directory under a
                        // random name and recorded in TrashBinDao before the delete below.
                        if (isChecked) {
                            File to = new File(ConstantUtils.TRASH_BIN_DIR);
                            String from = imageInfoList.get(mPosition).path;
                            if (!to.exists()) {
                                to.mkdirs();
                            }
                            String fileName = FileUtil.randomName(from);
                            if (imageInfoList.get(mPosition).isDirectory()) {
                                FileUtil.recycleFolder(from, ConstantUtils.TRASH_BIN_DIR, fileName);
                            } else {
                                FileUtil.recycleFile(from, ConstantUtils.TRASH_BIN_DIR, fileName);
                            }
                            // The substring keeps the leading separator, so "/sdcard/DCIM/a.jpg"
                            // gives "/a.jpg" and s becomes TRASH_BIN_DIR + "/a.jpg".
                            String s = ConstantUtils.TRASH_BIN_DIR + from.substring(from.lastIndexOf(File.separator));
                            TrashBinDao dao = (TrashBinDao) DaoFactory.getInstance().createItemDao(0);
                            dao.insert(new TrashBinFragment.DocWrap(ConstantUtils.TRASH_BIN_DIR + File.separator
                                    + fileName, s, from));
                        }

                        // Items without a derivedUri are deleted as plain files; others go through
                        // DocumentsContract.deleteDocument, and any failure returns early with the
                        // list untouched.
                        if (imageInfoList.get(mPosition).derivedUri == null) {
                            try {
                                File mFile = new File(imageInfoList.get(mPosition).path);
                                // A false delete counts as failure only if the file still exists,
                                // so a file already gone is still removed from the list.
                                if (!mFile.delete() && mFile.exists()) {
                                    return;
                                }
                                // The media scanner is asked to rescan the parent directory so
                                // media listings drop the deleted image.
                                File pf = mFile.getParentFile();
                                if (pf != null) {
                                    File file = mFile.getParentFile();
                                    if (file != null) {
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                                .parse("file://" + file.getAbsolutePath()));
                                        sendBroadcast(intent);
                                    }
                                }
                            } catch (Exception e) {
                                return;
                            }

                        } else {
                            if (!DocumentsContract.deleteDocument(getContentResolver(),
                                    imageInfoList.get(mPosition).derivedUri)) {
                                return;
                            }
                        }
                        // The entry is removed only after a successful delete, and the pager is
                        // refreshed from the same list.
                        imageInfoList.remove(mPosition);
                        paperAdapter.notifyDataSetChanged();
                        if (imageInfoList.size() > 0) {
                            // 删除最后一张后指向新的最后一张
                            if (mPosition >= imageInfoList.size()) {
                                // E.g. deleting index 4 of 5 leaves 4 items, so mPosition drops to
                                // 3 and the label reads "(4/4)".
                                mPosition = imageInfoList.size() - 1;
                            }
                            // Here the name comes from the file path through FileUtils, not from
                            // displayName as in the other label updates.
                            img_name_text.setText(FileUtils.getFileName(imageInfoList.get(mPosition).path));
                            file_number_text.setText("(" + (mPosition + 1) + "/" + imageInfoList.size() + ")");
                        } else {
                            // Deleting the last image closes the viewer.
                            finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                mDeleteDialog.show();
                break;
            }
            case R.id.details_btn: {
                // Shows the details of the image at mPosition.
                ImagesDetailsDialog mImagesDetailsDialog = new ImagesDetailsDialog(this, imageInfoList.get(mPosition));
                mImagesDetailsDialog.show();
            }
            default: {
            }
        }
    }

    /**
     * 启动定时器
     */
    private void startTimer() {
        // Cancelling first keeps at most one hide pending, so each call restarts the full
        // three-second countdown; a cancelled Timer cannot be reused, hence the new instance.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            };
        }
        if (mTimer != null && mTimerTask != null) {
            // One-shot schedule: after 3000 ms the task posts message 1, and the Handler hides the
            // bars.
            mTimer.schedule(mTimerTask, 3000);
        }
    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        // Calling this when nothing is scheduled does nothing, since both fields are then null.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer thread so no new hide message is posted after the
        // activity is destroyed.
        stopTimer();
    }

    private void buildDefaultState() {
        mState = new BaseActivity.State();
        final Intent intent = getIntent();

        // Identify specific action based on incoming intent
        final String action = intent.getAction();
        // Maps the intent action to numeric codes; MANAGE_ROOT and any other action, including
        // none, map to 6.
        if (Intent.ACTION_OPEN_DOCUMENT.equals(action)) {
            mState.action = 1;
        } else if (Intent.ACTION_CREATE_DOCUMENT.equals(action)) {
            mState.action = 2;
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            mState.action = 3;
        } else if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(action)) {
            mState.action = 4;
        } else if ("android.provider.action.MANAGE_ROOT".equals(action)) {
            mState.action = 6;
        } else {
            mState.action = 6;
        }

        // allowMultiple is read from the extra only for actions 1 and 3, and actions 3 and 6 then
        // set it to true regardless.
        if (mState.action == 1 || mState.action == 3) {
            mState.allowMultiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        // Options specific to each requested action
        if (mState.action == 3 || mState.action == 6) {
            // Accept any MIME type
            mState.acceptMimes = new String[]{"*/*"};
            mState.allowMultiple = true;
        } else {
            // Accept specific MIME types
            if (intent.hasExtra(Intent.EXTRA_MIME_TYPES)) {
                mState.acceptMimes = intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
            } else {
                // Without EXTRA_MIME_TYPES the only accepted type is the intent's own type.
                mState.acceptMimes = new String[]{intent.getType()};
            }
        }

        // Allow requesting call between local-only activities.
        mState.localOnly = intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, true);

        // Allow advanced options
        mState.forceAdvanced = intent.getBooleanExtra("android.content.extra.SHOW_ADVANCED", false);
        mState.showAdvanced = mState.forceAdvanced;
    }
}
