/*
 * Lets the user browse folders and pick files to send, and to copy, move, delete or inspect them.
 * Browsing starts at a root folder, taken from the intent's "path" extra or else the external
 * storage directory. Each folder is a FileSelectFragment pushed on the back stack, and its path is
 * used both as the fragment tag and as the entry name. The public methods updateSelectedStatus and
 * updateSendText receive the selection and update the title and toolbars. Copy and cut fill a
 * clipboard list and switch the bottom bar to paste mode; paste then copies or moves the files on
 * a background thread and posts OnRefreshFile on EventBus. Send returns the selected FileBeans to
 * the calling activity as "files" with RESULT_OK.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment.FileSelectFragment;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.FileBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnRefreshFile;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FileUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class SelectFileForSendActivity extends FragmentActivity implements
        View.OnClickListener {

    private static int MSG_DATA = 1;
    private View fl_content;
    /**
     * Folder currently shown, and the target of paste and of the refresh event after delete. It is
     * set by showFragment and onBackPressed, and onSaveInstanceState keeps it across recreation.
     */
    private String path;

    private View ll_back;
    private ImageView iv_back;
    private TextView tv_pwd;
    private View tv_edit;
    private ImageView iv_selected_all;
    private TextView tv_send;
    /**
     * Folder of the bottom back stack entry: the intent's "path" extra, or the external storage
     * directory when that extra is missing or empty.
     */
    private String rootPath;

    //paste
    private View ll_paste;
    private View ll_close;

    private View ll_copy;
    private ImageView iv_copy;
    private View ll_cut;
    private ImageView iv_cut;
    private View ll_delete;
    private ImageView iv_delete;
    private View ll_rename;
    private ImageView iv_rename;
    private View ll_more;
    private ImageView iv_more;

    /**
     * Holds the very Vector last passed to updateSelectedStatus (the reference is stored, not
     * copied); copy, cut, delete, more, info and send all read it at click time.
     */
    private Vector<FileSelectFragment.FileWrap> selectFileWraps = new Vector<FileSelectFragment.FileWrap>();

    /**
     * A copy click sets isCopy and clears isCut, and a cut click does the reverse, so after either
     * click only one is true; paste uses them to choose between copying and moving.
     */
    private boolean isCopy;
    private boolean isCut;

    /**
     * Clipboard lists filled from the selection when copy or cut is clicked, so later selection
     * changes do not alter what paste handles.
     */
    private ArrayList<FileBean> copyFileBeans = new ArrayList<FileBean>();
    private ArrayList<FileBean> cutFileBeans = new ArrayList<FileBean>();

    /**
     * Panels are inflated on first use and re-added on each later show; a non-null getParent()
     * means the panel is currently attached.
     */
    private View layout_delete;
    private View layout_more;
    private View layout_info;
    /**
     * Looked up only in the first popMoreWindow call, so it stays null until More has been opened
     * once; the null checks elsewhere rely on this.
     */
    private RelativeLayout rl_more;

    /**
     * Holds the delete and info panels; its LayoutTransition slides children in and out and also
     * toggles the container's own visibility.
     */
    private RelativeLayout rl_bottom_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);
        FlurryUtil.flurryInterface("SelectFileForSendActivity");
        // The "path" key is present only in a Bundle written by onSaveInstanceState, so this
        // branch runs after recreation and the else branch on a first launch.
        if (savedInstanceState != null && savedInstanceState.containsKey("path")) {
            path = savedInstanceState.getString("path");
            rootPath = savedInstanceState.getString("rootPath");
        } else {
            if (getIntent().hasExtra("path"))
                rootPath = getIntent().getStringExtra("path");
            // Example: with no extra, rootPath and path both become the external storage
            // directory's absolute path.
            if (TextUtils.isEmpty(rootPath))
                rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            path = rootPath;
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are written so that onCreate's restore branch can bring back the folder and
        // the root after recreation.
        outState.putString("path", path);
        outState.putString("rootPath", rootPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;

            case R.id.ll_copy:
                // Does nothing when the selection is empty; otherwise it fills the copy list from
                // the selection and clears the cut list, so paste will only copy.
                if (selectFileWraps != null && selectFileWraps.size() > 0) {
                    copyFileBeans.clear();
                    isCopy = true;
                    cutFileBeans.clear();
                    isCut = false;
                    for (FileSelectFragment.FileWrap fileWrap : selectFileWraps) {
                        copyFileBeans.add(fileWrap.fileBean);
                    }
                    // Switches the bottom bar to paste mode; the user then browses to a target
                    // folder and taps paste.
                    enterPaste();
                }
                break;
            case R.id.ll_cut:
                // Mirrors the copy branch: it fills the cut list from the selection and clears the
                // copy list.
                if (selectFileWraps != null && selectFileWraps.size() > 0) {
                    cutFileBeans.clear();
                    isCut = true;
                    copyFileBeans.clear();
                    isCopy = false;
                    for (FileSelectFragment.FileWrap fileWrap : selectFileWraps) {
                        cutFileBeans.add(fileWrap.fileBean);
                    }
                    enterPaste();
                }
                break;
            case R.id.ll_delete:
                // Only opens the confirmation panel; the files are deleted by that panel's Delete
                // button.
                if (selectFileWraps != null && selectFileWraps.size() > 0)
                    popDeleteWindow();
                break;
            case R.id.ll_more:

                if (selectFileWraps != null && selectFileWraps.size() > 0) {
                    // Toggles the panel: it opens when never created or not visible, and closes
                    // otherwise.
                    if (rl_more == null || rl_more.getVisibility() != View.VISIBLE)
                        popMoreWindow();
                    else
                        closeMoreWindow();
                }
                break;
            case R.id.ll_paste:
                // The copy list is not cleared after pasting and isCopy stays true, so the same
                // files can be pasted again into other folders.
                if (isCopy && copyFileBeans.size() != 0) {
                    // The copies run on a thread of their own, from the list and into the folder
                    // of this moment.
                    final String path = this.path;
                    // The thread works on its own list, so a later copy or cut click that clears
                    // this.copyFileBeans cannot change what it iterates.
                    final ArrayList<FileBean> copyFileBeans = new ArrayList<FileBean>(this.copyFileBeans);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (FileBean fileBean : copyFileBeans) {
                                // Skips items with an empty path and items whose path equals the
                                // target folder itself.
                                if (!TextUtils.isEmpty(fileBean.path) && !fileBean.path.equals(path)) {
                                    if (fileBean.isDirectory)
                                        FileUtil.copyFolder(fileBean.path, path);
                                    else
                                        FileUtil.copyFile(fileBean.path, path);
                                }
                            }
                            // Posted from the background thread once the loop has run over the
                            // whole list, naming the target folder so that subscribers can reload
                            // it.
                            OnRefreshFile onRefreshFile = new OnRefreshFile();
                            onRefreshFile.toFile = path;
                            EventBus.getDefault().post(onRefreshFile);
                        }
                    }).start();
                }

                if (isCut && cutFileBeans.size() != 0) {
                    // a folder cannot be moved into itself or one of its subfolders
                    boolean canOperator = true;
                    // Example: moving /a/b into /a/b/c is refused because "/a/b/c" starts with
                    // "/a/b/"; adding the separator keeps /a/bc from matching /a/b.
                    for (FileBean fileBean : cutFileBeans) {
                        if (!TextUtils.isEmpty(fileBean.path) && !TextUtils.isEmpty(path)
                                && (path.equals(fileBean.path) || path.startsWith(fileBean.path + File.separator))) {
                            canOperator = false;
                            break;
                        }
                    }

                    // When the move is refused nothing happens and the cut list stays armed, so
                    // the user can browse elsewhere and paste again.
                    if (canOperator) {
                        // The moves run on a thread of their own, like the copies.
                        final String path = this.path;
                        final ArrayList<FileBean> cutFileBeans = new ArrayList<FileBean>(this.cutFileBeans);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (FileBean fileBean : cutFileBeans) {
                                    // Besides empty paths and the target itself, this skips items
                                    // already directly inside the target, e.g. /x/f.txt pasted
                                    // into /x, so a file is not copied onto itself and then
                                    // deleted.
                                    if (!TextUtils.isEmpty(fileBean.path) && !fileBean.path.equals(path)
                                            && !path.equals(new File(fileBean.path).getParent())) {
                                        // A move is carried out as a copy into the target followed
                                        // by deleting the source path.
                                        if (fileBean.isDirectory) {
                                            FileUtil.copyFolder(fileBean.path, path);
                                            FileUtil.delete(fileBean.path);
                                        } else {
                                            FileUtil.copyFile(fileBean.path, path);
                                            FileUtil.delete(fileBean.path);
                                        }
                                    }
                                }
                                OnRefreshFile onRefreshFile = new OnRefreshFile();
                                onRefreshFile.toFile = path;
                                EventBus.getDefault().post(onRefreshFile);
                            }
                        }).start();
                        // Unlike a copy, a move happens only once: the flag and list are cleared
                        // on the UI thread right after the thread starts, and the thread keeps
                        // working on its own snapshot.
                        isCut = false;
                        this.cutFileBeans.clear();
                    }
                }
                break;

            case R.id.tv_send:// send files
                // Send with no selection is ignored and the activity stays open.
                if (selectFileWraps == null || selectFileWraps.size() == 0)
                    return;

                ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
                for (FileSelectFragment.FileWrap fw : selectFileWraps) {
                    fileBeans.add(fw.fileBean);
                }
                // Hands the selected FileBeans back to the caller under "files" with RESULT_OK,
                // then closes the screen.
                setResult(Activity.RESULT_OK, new Intent().putExtra("files", fileBeans));
                finish();
                break;

        }
    }

    /**
     * Back pops one folder and paste targets the folder shown below; the root folder's entry is
     * never popped, back there finishes.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
            // showFragment names each entry with its folder path, so the new top entry's name is
            // the folder now shown; e.g. popping /sdcard/a/b leaves path = /sdcard/a.
            path = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            setTv_pwd(path);
        } else {
            finish();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * init view and click listener
     */
    private void init() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_pwd = (TextView) findViewById(R.id.tv_pwd);
        fl_content = findViewById(R.id.fl_content);

        iv_selected_all = (ImageView) findViewById(R.id.iv_selected_all);
        tv_edit = findViewById(R.id.tv_edit);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        iv_selected_all.setOnClickListener(this);

        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);

        ll_copy = findViewById(R.id.ll_copy);
        iv_copy = (ImageView) findViewById(R.id.iv_copy);
        ll_cut = findViewById(R.id.ll_cut);
        iv_cut = (ImageView) findViewById(R.id.iv_cut);
        ll_delete = findViewById(R.id.ll_delete);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        ll_rename = findViewById(R.id.ll_rename);
        iv_rename = (ImageView) findViewById(R.id.iv_rename);
        ll_more = findViewById(R.id.ll_more);
        iv_more = (ImageView) findViewById(R.id.iv_more);

        ll_paste = findViewById(R.id.ll_paste);
        ll_close = findViewById(R.id.ll_close);

        ll_copy.setOnClickListener(this);
        ll_cut.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_rename.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        ll_close.setOnClickListener(this);
        ll_paste.setOnClickListener(this);

        rl_bottom_content = (RelativeLayout) findViewById(R.id.rl_bottom_content);// 底部容器 delete rename

        // 动画效果
        LayoutTransition transition = new LayoutTransition();
        // Children slide up from 1500 px below over 300 ms and slide back down over 200 ms.
        ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", 1500f, 0f).setDuration(300);
        ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationY", 0f, 1500f).setDuration(200);

        transition.setDuration(LayoutTransition.APPEARING, 300);
        transition.setAnimator(LayoutTransition.APPEARING, animIn);
        transition.setDuration(LayoutTransition.DISAPPEARING, 200);
        transition.setAnimator(LayoutTransition.DISAPPEARING, animOut);
        rl_bottom_content.setLayoutTransition(transition);

        // The container turns visible when a child starts appearing and turns GONE once a child
        // has finished disappearing, so its click handler below only works while a panel is shown.
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if (transitionType == LayoutTransition.APPEARING) {
                    try {
                        rl_bottom_content.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if (transitionType == LayoutTransition.DISAPPEARING) {
                    try {
                        rl_bottom_content.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Tapping the container outside a panel closes the panel; the panels consume their own
        // taps with empty listeners.
        rl_bottom_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomContentWindow();
            }
        });

        // After recreation the fragment manager restores the back stack and its fragments, so a
        // root fragment is added only when the stack is empty.
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        // show fragment
        if (count <= 0) {
            showFragment(path);
        }

    }

    /**
     * Show file select fragment for the given path
     *
     * @param path
     */
    public void showFragment(String path) {
        // path is updated before the transaction, so paste and refresh target the new folder right
        // away.
        this.path = path;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FileSelectFragment createFragment = FileSelectFragment.getInstance(path);

        // The path serves as both tag and back stack name, which getCurrentFragment, onBackPressed
        // and enterPaste use to map entries back to folders. commit() is asynchronous, so the new
        // entry is not counted until the transaction runs.
        transaction.add(R.id.fl_content, createFragment, path + "").addToBackStack(path + "");

        transaction.show(createFragment);
        transaction.commit();
        tv_pwd.setText(path);
    }

    /**
     * Takes the top back stack entry's name and uses it as a tag to find the fragment. Returns
     * null when the stack is empty, when no FileSelectFragment has that tag, or when an exception
     * is thrown.
     */
    private FileSelectFragment getCurrentFragment() {
        Fragment fragment = null;

        try {

            FragmentManager supportFragmentManager = getSupportFragmentManager();
            int count = supportFragmentManager.getBackStackEntryCount();

            if (count >= 1) {
                android.support.v4.app.FragmentManager.BackStackEntry backStackEntry = supportFragmentManager.getBackStackEntryAt(count - 1);
                String tag = backStackEntry.getName();
                fragment = supportFragmentManager.findFragmentByTag(tag);
            }
        } catch (Exception e) {
        }

        if (fragment instanceof FileSelectFragment) {
            return (FileSelectFragment) fragment;
        }

        return null;
    }

    /**
     * Concatenating with "" turns a null path into the text "null".
     */
    private void setTv_pwd(String pwd) {
        if (tv_pwd != null)
            tv_pwd.setText("" + pwd);
    }

    /**
     * Stores the reference, shows the selected count in the title through the edit_tv format
     * string, and switches the toolbar icons between normal and disabled. A null argument is
     * stored as well, which makes the selection-based actions do nothing, but the title and icons
     * stay as they were.
     */
    public void updateSelectedStatus(Vector<FileSelectFragment.FileWrap> selectFileWraps) {
        this.selectFileWraps = selectFileWraps;
        if (this.selectFileWraps != null) {
            int size = selectFileWraps.size();
            if (tv_pwd != null)
                tv_pwd.setText(getString(R.string.edit_tv, size));
            if (size > 0) {
                setEditChildViewStatus(true);
            } else {
                setEditChildViewStatus(false);
            }
        }
    }

    /**
     * Only swaps icon images; each click handler checks the selection itself, so the disabled
     * icons do not block clicks.
     */
    private void setEditChildViewStatus(boolean enable) {
        if (enable) {
            iv_copy.setImageResource(R.drawable.ic_menu_copy_normal);
            iv_cut.setImageResource(R.drawable.ic_menu_cut_normal);
            iv_delete.setImageResource(R.drawable.ic_menu_delete_normal);
            iv_rename.setImageResource(R.drawable.ic_menu_rename_normal);
            iv_more.setImageResource(R.drawable.ic_menu_more_normal);
        } else {
            iv_copy.setImageResource(R.drawable.ic_menu_copy_disable);
            iv_cut.setImageResource(R.drawable.ic_menu_cut_disable);
            iv_delete.setImageResource(R.drawable.ic_menu_delete_disable);
            iv_rename.setImageResource(R.drawable.ic_menu_rename_disable);
            iv_more.setImageResource(R.drawable.ic_menu_more_disable);
        }
    }

    /**
     * Replaces the edit bar with the paste bar, takes the current fragment out of edit mode, hides
     * select-all and edit, and shows a close icon in place of back.
     */
    private void enterPaste() {
        pasteViewControl(true);
        editViewControl(false);
        controlFragmentEdit(false);
        iv_selected_all.setVisibility(View.GONE);
        tv_edit.setVisibility(View.GONE);
        iv_back.setImageResource(R.drawable.ic_menu_close_normal);
        // disable more view
        if (rl_more != null && rl_more.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < rl_more.getChildCount(); i++)
                rl_more.removeViewAt(i);
        }

        // update path
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        // The title showed the selection count; here it goes back to the top entry's folder path,
        // which is the current paste target.
        if (count >= 1) {
            String pwd = fragmentManager.getBackStackEntryAt(count - 1).getName();
            setTv_pwd(pwd + "");
        }

    }

    private void editViewControl(boolean enable) {
        // Any exception from the lookup or the call is ignored, so a layout without ll_edit_bottom
        // leaves the screen unchanged.
        try {
            if (enable)
                findViewById(R.id.ll_edit_bottom).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.ll_edit_bottom).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    private void pasteViewControl(boolean visible) {
        // Same pattern as editViewControl, applied to the paste bar.
        try {
            if (visible)
                findViewById(R.id.ll_paste_bottom).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.ll_paste_bottom).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    private void controlFragmentEdit(boolean isEdit) {
        FileSelectFragment f = getCurrentFragment();
        // Does nothing when no FileSelectFragment is on top.
        if (f != null) {
            f.setEditMode(isEdit);
        }
    }

    private void popDeleteWindow() {
        // The More panel is closed first, so it and the delete panel are never open together.
        if (rl_more != null && rl_more.getVisibility() == View.VISIBLE)
            closeMoreWindow();

        // Returns when rl_bottom_content already holds any panel, delete or info, so only one of
        // them is on screen at a time.
        if (rl_bottom_content.getChildCount() > 0 ||
                (layout_delete != null && layout_delete.getParent() != null))
            return;

        // Inflated and wired only once; later calls re-add the same view with its listeners.
        if (layout_delete == null) {
            layout_delete = LayoutInflater.from(this).inflate(R.layout.layout_delete, null, false);
            // This empty listener makes the panel consume its own taps, so they do not reach
            // rl_bottom_content, whose click would close it.
            layout_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            layout_delete.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeBottomContentWindow();
                }
            });

            layout_delete.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel closes first. The deletes then run on the UI thread over the
                    // selection as it is at this tap, and the refresh event names the activity's
                    // current folder.
                    closeBottomContentWindow();
                    if (SelectFileForSendActivity.this.selectFileWraps != null
                            && SelectFileForSendActivity.this.selectFileWraps.size() > 0) {
                        for (FileSelectFragment.FileWrap fileWrap : selectFileWraps) {
                            FileUtil.delete(fileWrap.fileBean.path);
                        }
                        OnRefreshFile onRefreshFile = new OnRefreshFile();
                        onRefreshFile.toFile = path;
                        EventBus.getDefault().post(onRefreshFile);
                    }
                }
            });
        }

        // The panel is pinned to the bottom of the container, full width, with 8 dp side margins
        // converted to pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        params.setMargins(StringUtils.dpToPx(this, 8), 0, StringUtils.dpToPx(this, 8), 0);
        rl_bottom_content.addView(layout_delete, params);
    }

    private void closeBottomContentWindow() {
        // Removing children starts the DISAPPEARING transition, whose listener hides the container
        // when it ends; exceptions are ignored.
        try {
            if (rl_bottom_content != null) {
                for (int i = 0; i < rl_bottom_content.getChildCount(); i++)
                    rl_bottom_content.removeViewAt(i);
            }
        } catch (Exception e) {

        }
    }

    private void popMoreWindow() {
        // Returns while the More panel is still attached, so repeated taps do not add it twice.
        if (layout_more != null && layout_more.getParent() != null)
            return;

        if (rl_more == null) {
            rl_more = (RelativeLayout) findViewById(R.id.rl_more);

            // Built only with the container: children slide up from 1000 px over 300 ms and back
            // down over 200 ms, and the container's visibility follows them as for
            // rl_bottom_content.
            LayoutTransition transition = new LayoutTransition();
            ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", 1000f, 0f).setDuration(300);
            ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationY", 0f, 1000f).setDuration(200);
            transition.setDuration(LayoutTransition.APPEARING, 300);
            transition.setAnimator(LayoutTransition.APPEARING, animIn);
            transition.setDuration(LayoutTransition.DISAPPEARING, 200);
            transition.setAnimator(LayoutTransition.DISAPPEARING, animOut);
            rl_more.setLayoutTransition(transition);

            transition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    if (transitionType == LayoutTransition.APPEARING) {
                        try {
                            rl_more.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    if (transitionType == LayoutTransition.DISAPPEARING) {
                        try {
                            rl_more.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                }
            });

            rl_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMoreWindow();
                }
            });
        }

        if (layout_more == null) {
            layout_more = LayoutInflater.from(this).inflate(R.layout.layout_more, null, false);

            // Info describes only the first selected item; see popInfoWindow.
            layout_more.findViewById(R.id.tv_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popInfoWindow();
                }
            });
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        rl_more.addView(layout_more, params);
    }

    private void closeMoreWindow() {
        // Same removal and hide pattern as closeBottomContentWindow, applied to the More
        // container.
        try {
            if (rl_more != null) {
                for (int i = 0; i < rl_more.getChildCount(); i++)
                    rl_more.removeViewAt(i);
            }
        } catch (Exception e) {

        }
    }

    private void popInfoWindow() {
        // As with delete, the More panel is closed first, and the info panel is not shown while
        // rl_bottom_content holds any panel.
        if (rl_more != null && rl_more.getVisibility() == View.VISIBLE)
            closeMoreWindow();

        if (rl_bottom_content.getChildCount() > 0 ||
                (layout_info != null && layout_info.getParent() != null))
            return;

        if (layout_info == null) {
            layout_info = LayoutInflater.from(this).inflate(R.layout.layout_file_info, null, false);

            layout_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // In this panel, tv_delete only closes the panel; it deletes nothing.
            layout_info.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeBottomContentWindow();
                }
            });
        }

        // Uses only the first selected item. When its file no longer exists, the fields keep
        // whatever an earlier showing set, or the layout's defaults.
        FileSelectFragment.FileWrap fileWrap = selectFileWraps.get(0);
        File f = new File(fileWrap.fileBean.path);
        if (f.exists()) {
            ((TextView) layout_info.findViewById(R.id.tv_filename)).setText(fileWrap.fileBean.name);
            ((TextView) layout_info.findViewById(R.id.tv_path)).setText(fileWrap.fileBean.path);
            ((TextView) layout_info.findViewById(R.id.tv_category)).setText(fileWrap.fileBean.suffix);
            ((TextView) layout_info.findViewById(R.id.tv_size)).setText(FileUtil.FormetFileSize(fileWrap.fileBean.size));
            ((TextView) layout_info.findViewById(R.id.tv_lastmodify)).setText(fileWrap.fileBean.lastModified);

            // Readable, writable and hidden are read from the File at this moment, not from the
            // bean.
            if (f.canRead())
                ((TextView) layout_info.findViewById(R.id.tv_read)).setText(getString(R.string.yes));
            else
                ((TextView) layout_info.findViewById(R.id.tv_read)).setText(getString(R.string.no));

            if (f.canWrite())
                ((TextView) layout_info.findViewById(R.id.tv_write)).setText(getString(R.string.yes));
            else
                ((TextView) layout_info.findViewById(R.id.tv_write)).setText(getString(R.string.no));

            if (f.isHidden())
                ((TextView) layout_info.findViewById(R.id.tv_hidden)).setText(getString(R.string.yes));
            else
                ((TextView) layout_info.findViewById(R.id.tv_hidden)).setText(getString(R.string.no));

        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        params.setMargins(StringUtils.dpToPx(this, 8), 0, StringUtils.dpToPx(this, 8), 0);
        rl_bottom_content.addView(layout_info, params);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Uses the R.color.g background when size is 0 and R.color.primary otherwise. The label is
     * send_tv formatted with the count, e.g. size 3 passes 3 to that format. Only the look
     * changes, since the send click checks the selection itself.
     */
    public void updateSendText(int size) {
        if (tv_send != null) {
            if (size == 0)
                tv_send.setBackgroundColor(getResources().getColor(R.color.g));
            else
                tv_send.setBackgroundColor(getResources().getColor(R.color.primary));
            tv_send.setText(getString(R.string.send_tv, size));
        }
    }

}
