/*
 * A file-browser screen that shows the current folder path in a header and drives a bottom edit
 * bar for copying, cutting, pasting, deleting and showing details of selected files. The starting
 * folder comes from the "path" intent extra or the external storage root, and it is saved and
 * restored through instance state. Edit mode, paste mode and the overlays (delete confirmation,
 * more menu, info panel) live in separate containers, and Back closes the topmost of them before
 * it navigates. The selection list, the copy and cut lists and the isCopy/isCut flags are shared
 * by the click handlers: copy and cut take a snapshot of the selection, paste hands copies of the
 * lists to a background thread, and closeBottom resets all of it. File changes are announced by
 * posting OnRefreshFile on the default EventBus with the destination folder.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
import java.util.List;

@Deprecated
public class FileActivity extends FragmentActivity implements View.OnClickListener{

    private static int MSG_DATA = 1;
    //顶部导航Bck按钮
    private ImageView iv_back;
    //底部编辑导航按钮内容区域
    private ImageView iv_selected_all, iv_copy, iv_cut, iv_delete, iv_rename, iv_more;
    //底部编辑导航按钮区域 复制,剪切,删除,重命名,更多
    private View ll_copy, ll_cut, ll_delete, ll_rename, ll_more,ll_close,ll_back,ll_paste,tv_edit;
    //路径
    private TextView tv_pwd;
    //fragment 容器区域
    private View fl_content;
    //底部编辑导航区域全选按钮
    private boolean isSelectAll;
    //是否已经进入编辑模式
    private boolean isEditMode;
    //是否已经进入粘贴模式
    private boolean isPasteMode;
    //记录当前已选中的文件列表
    private ArrayList<FileBean> selectFileBeans = new ArrayList<FileBean>();
    //记录当前已复制的文件列表
    private ArrayList<FileBean> copyFileBeans = new ArrayList<FileBean>();
    //记录当前已剪切的文件列表
    private ArrayList<FileBean> cutFileBeans = new ArrayList<FileBean>();
    //记录当前path
    private String path;
    //记录启动该页面的父目录
    private String rootPath;
    //是否复制粘贴
    private boolean isCopy;
    //删除或移动
    private boolean isCut;
    /**
     * Container for the bottom overlays (delete confirmation and file info). Its visibility is
     * driven by its LayoutTransition listener, so VISIBLE means an overlay is currently shown.
     */
    private RelativeLayout rl_bottom_content;
    /**
     * Looked up lazily in popMoreWindow, so it stays null until the more menu is first opened;
     * every reader checks for null first.
     */
    private RelativeLayout rl_more;
    /**
     * These overlay views are inflated once and reused. A non-null parent means the view is
     * currently attached and shown.
     */
    private View layout_delete;
    private View layout_info;
    private View layout_more;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state wins only when it holds "path". Otherwise the intent extra is used, and a
        // missing or empty extra falls back to the external storage directory. The current folder
        // starts equal to that root.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_info_activity);
        FlurryUtil.flurryInterface("FileActivity");
        if (savedInstanceState != null && savedInstanceState.containsKey("path")) {
            path = savedInstanceState.getString("path");
            rootPath=savedInstanceState.getString("rootPath");
        } else {
            if(getIntent().hasExtra("path")){
                rootPath=getIntent().getStringExtra("path");
            }
            if(TextUtils.isEmpty(rootPath)){
                rootPath=Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            path = rootPath;
        }
        // Must run after path is set, because init passes path to showFragment for the header
        // text.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are kept so a recreated activity resumes in the same folder with the same
        // root, instead of starting over from the intent.
        outState.putString("path", path);
        outState.putString("rootPath", rootPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Routes every click registered in init by view id; each bottom-bar action requires a
        // non-empty selection.
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_edit:
                enterEditMode(false);
                break;
            case R.id.iv_selected_all:
                // Flips the select-all flag and swaps its checkbox icon to match.
                if (isSelectAll) {
                    isSelectAll = false;
                    iv_selected_all.setImageResource(R.drawable.file_menu_unselect);
                } else {
                    isSelectAll = true;
                    iv_selected_all.setImageResource(R.drawable.file_menu_select);
                }
                getCurrentFragment();
                break;
            case R.id.ll_copy:
                // Copy replaces any earlier copy list with a snapshot of the selection, so later
                // changes to the selection do not alter what gets pasted. It then swaps the edit
                // bar for the paste bar.
                if (selectFileBeans != null && selectFileBeans.size() > 0) {
                    copyFileBeans.clear();
                    isCopy = true;
                    copyFileBeans.addAll(selectFileBeans);
                    enterPaste();
                }
                break;
            case R.id.ll_cut:
                // Returning here has the same effect as break, since nothing follows the switch.
                if (selectFileBeans == null || selectFileBeans.size() <= 0) {
                    return;
                }
                cutFileBeans.clear();
                isCut = true;
                cutFileBeans.addAll(selectFileBeans);
                enterPaste();
                break;
            case R.id.ll_delete:
                // Delete opens a confirmation overlay first; files are removed only from its
                // delete button.
                if (selectFileBeans != null && selectFileBeans.size() > 0) {
                    popDeleteWindow();
                }
                break;
            case R.id.ll_more:
                // The more button toggles the menu: it closes the menu when the menu is showing
                // and opens it otherwise.
                if (selectFileBeans != null && selectFileBeans.size() > 0) {
                    if (rl_more != null && rl_more.getVisibility() == View.VISIBLE) {
                        closeMoreWindow();
                    }else{
                        popMoreWindow();
                    }
                }
                break;
            case R.id.ll_close:
                closeBottom();
                break;
            case R.id.ll_paste: {
                // Copy is pasted before cut. The current directory is skipped as a source, so a
                // folder is never copied into itself. One refresh event for the destination is
                // posted after all items are handled.
                // The copies and moves run on a thread of their own, with the lists and folder of
                // this moment, since closeBottom below clears them at once.
                final boolean isCopy = this.isCopy;
                final boolean isCut = this.isCut;
                final String path = this.path;
                final ArrayList<FileBean> copyFileBeans = new ArrayList<FileBean>(this.copyFileBeans);
                final ArrayList<FileBean> cutFileBeans = new ArrayList<FileBean>(this.cutFileBeans);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCopy && copyFileBeans.size() != 0) {
                            for (FileBean fileBean : copyFileBeans) {
                                if (!TextUtils.isEmpty(fileBean.path)) {
                                    if(fileBean.path.equals(path)){
                                        continue;
                                    }
                                    // Each item is copied into the current folder as the
                                    // destination: folders through copyFolder, single files
                                    // through copyFile.
                                    if(fileBean.isDirectory){
                                        FileUtil.copyFolder(fileBean.path,path);
                                    }else{
                                        FileUtil.copyFile(fileBean.path,path);
                                    }
                                }
                            }
                            // Posted whenever the copy list was non-empty, even if every item was
                            // skipped, so the destination view refreshes once per paste.
                            OnRefreshFile onRefreshFile=new OnRefreshFile();
                            onRefreshFile.toFile=path;
                            EventBus.getDefault().post(onRefreshFile);
                        }
                        if (isCut && cutFileBeans.size() != 0) {
                            // If the destination path is any cut source path or lies inside one,
                            // the whole cut is abandoned. Nothing is copied or deleted and no
                            // refresh is posted. The check runs over all items before any file
                            // is touched.
                            boolean isCutToChild=false;
                            for (FileBean fileBean : cutFileBeans) {
                                if (!TextUtils.isEmpty(fileBean.path) && !TextUtils.isEmpty(path)) {
                                    // The separator keeps prefix matches to whole path segments.
                                    // For example, destination "/a/b/c" and source "/a/b" gives
                                    // "/a/b/c".startsWith("/a/b/") = true, so the cut is
                                    // abandoned, while source "/a/bc" gives "/a/bc/", which is not
                                    // a prefix, so that item goes ahead.
                                    if(path.equals(fileBean.path) || path.startsWith(fileBean.path + File.separator)){
                                        isCutToChild=true;
                                        break;
                                    }
                                }
                            }
                            if(!isCutToChild){
                                for (FileBean fileBean : cutFileBeans) {
                                    if (!TextUtils.isEmpty(fileBean.path)) {
                                        // Also skips items whose parent folder already is the
                                        // destination. For example, "/a/x.txt" pasted into "/a"
                                        // has getParent() "/a", so it is neither copied nor
                                        // deleted, and a move into its own folder leaves the file
                                        // untouched.
                                        if(fileBean.path.equals(path) || path.equals(new File(fileBean.path).getParent())){
                                            continue;
                                        }
                                        if(fileBean.isDirectory){
                                            // A move is a copy into the destination followed by
                                            // deleting the source, folder or file alike.
                                            FileUtil.copyFolder(fileBean.path, path);
                                            FileUtil.delete(fileBean.path);
                                        }else{
                                            FileUtil.copyFile(fileBean.path,path);
                                            FileUtil.delete(fileBean.path);
                                        }
                                    }
                                }
                                OnRefreshFile onRefreshFile=new OnRefreshFile();
                                onRefreshFile.toFile=path;
                                EventBus.getDefault().post(onRefreshFile);
                            }
                        }
                    }
                }).start();
                // Whatever happens on the thread, pasting always ends by clearing the selection,
                // copy and cut lists and leaving edit/paste mode.
                closeBottom();
                break;
            }

        }
    }


    /**
     * 重写返回按钮以控制页面的路径跳转切换
     */
    @Override
    public void onBackPressed() {
        // Back closes layers in a fixed priority: the delete/info overlay, then the more menu,
        // then edit mode, and only then does it step back a folder. In paste mode isEditMode is
        // false, so Back navigates folders while the paste bar stays open.
        if (rl_bottom_content != null && rl_bottom_content.getVisibility() == View.VISIBLE) {
            closeBottomContentWindow();
        }else if (rl_more != null && rl_more.getVisibility() == View.VISIBLE) {
            closeMoreWindow();
        } else if (isEditMode) {
            closeBottom();
        } else {
            FragmentManager maneger = getSupportFragmentManager();
            // Back-stack entry names are used as folder paths. For a stack of ["/sdcard",
            // "/sdcard/DCIM"], popping leaves "/sdcard" on top and the header shows it. With one
            // entry or none, the activity finishes.
            if (maneger.getBackStackEntryCount() > 1) {
                // 如果栈中的 Fragment 数量大于 1，则回退
                maneger.popBackStackImmediate();
                setTv_pwd("" + maneger.getBackStackEntryAt(maneger.getBackStackEntryCount() - 1).getName());

            } else {
                // 否则 finish()
                finish();
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }


    /**
     * 初始化控件和动画设置
     */
    private void init() {

        // Looks up the header, select-all and bottom-bar views and routes their clicks to onClick.
        // It also sets up the animated overlay container.
        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_pwd = (TextView) findViewById(R.id.tv_pwd);

        fl_content = findViewById(R.id.fl_content);

        iv_selected_all = (ImageView) findViewById(R.id.iv_selected_all);

        //顶部导航Bck按钮添加点击事件
        tv_edit = findViewById(R.id.tv_edit);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);

        //全选按钮添加点击事件
        iv_selected_all.setOnClickListener(this);
        //底部编辑导航按钮添加点击事件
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
        //底部编辑导航添加粘贴导航栏
        ll_paste=findViewById(R.id.ll_paste);
        //底部编辑导航添加关闭导航栏
        ll_close=findViewById(R.id.ll_close);

        ll_copy.setOnClickListener(this);
        ll_cut.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_rename.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        ll_close.setOnClickListener(this);
        ll_paste.setOnClickListener(this);
        rl_bottom_content = (RelativeLayout) findViewById(R.id.rl_bottom_content);
        // Overlay children slide in from 1500 px below over 300 ms and slide back out over 200 ms.
        // The animators have a null target because LayoutTransition assigns each child as the
        // target when it runs them.
        LayoutTransition transition = new LayoutTransition();
        ObjectAnimator inAnim = ObjectAnimator.ofFloat(null, "translationY", 1500, 0).setDuration(300);
        ObjectAnimator outAnim = ObjectAnimator.ofFloat(null, "translationY", 0, 1500).setDuration(200);
        transition.setDuration(LayoutTransition.APPEARING,300);
        transition.setAnimator(LayoutTransition.APPEARING, inAnim);
        transition.setDuration(LayoutTransition.DISAPPEARING,200);
        transition.setAnimator(LayoutTransition.DISAPPEARING, outAnim);
        rl_bottom_content.setLayoutTransition(transition);
        // Shows the container as a child starts appearing and hides it once a child has finished
        // disappearing. This makes the container's visibility the signal that onBackPressed and
        // the pop methods test.
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if(transitionType==LayoutTransition.APPEARING){
                    try {
                        rl_bottom_content.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                    }
                }
            }
            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if(transitionType==LayoutTransition.DISAPPEARING){
                    try {
                        rl_bottom_content.setVisibility(View.GONE);
                    }catch (Exception e){
                    }
                }
            }
        });

        // A tap on the container area outside an overlay closes it. The overlays consume their own
        // taps, so taps on the panel itself do not reach this listener.
        rl_bottom_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomContentWindow();
            }
        });

        // Only on a fresh start with an empty back stack is the header set from the starting
        // folder.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            showFragment(path);
        }

    }

    /**
     * 记录当前路径
     */
    public void showFragment(String path) {
        // Only records the folder as the paste destination and shows it in the header.
        this.path = path;
        setTv_pwd(path);
    }

    /**
     * 获取当前TOP的Fragment对象
     * 返回处于可见状态的 FileExplorer
     */
    private FileSelectFragment getCurrentFragment() {
        // Returns the first fragment that is currently visible, cast to FileSelectFragment, or
        // null when none is visible. Any visible fragment of another type would fail the cast.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment frag = fragments.get(i);
            // 判断该实例当前是否可见
            if (frag.isVisible()) {
                return (FileSelectFragment) frag;
            }
        }
        return null;
    }

    private void setTv_pwd(String text) {
        if (tv_pwd != null) {
            // Concatenating with "" shows a null text as the literal "null" rather than throwing.
            tv_pwd.setText("" + text);
        }
    }
    //控制底部状态
    private void setEditChildViewStatus(boolean editMode){
        // Edit mode uses the "_0" variants of the bottom-bar icons, and any other state uses the
        // plain ones. closeBottom always resets to the plain set.
        if(editMode){
            iv_copy.setImageResource(R.drawable.file_menu_copy_0);
            iv_cut.setImageResource(R.drawable.file_menu_cut_0);
            iv_delete.setImageResource(R.drawable.file_menu_delete_0);
            iv_rename.setImageResource(R.drawable.file_menu_rename_0);
            iv_more.setImageResource(R.drawable.file_menu_more_0);
        }else{
            iv_copy.setImageResource(R.drawable.file_menu_copy);
            iv_cut.setImageResource(R.drawable.file_menu_cut);
            iv_delete.setImageResource(R.drawable.file_menu_delete);
            iv_rename.setImageResource(R.drawable.file_menu_rename);
            iv_more.setImageResource(R.drawable.file_menu_more);
        }
    }
    /**
     * 进入编辑模式
     */
    private void enterEditMode(boolean isPastMode) {
        // Guarded by isEditMode, so a repeated Edit tap does not replay the slide-in. Both
        // branches set the same view state, and only the non-paste branch animates the bar.
        if(!isEditMode){
            if(isPastMode){
                editViewControl(true);
                pasteViewControl(false);
                controlFragmentEdit(true);
                iv_selected_all.setVisibility(View.VISIBLE);
                tv_edit.setVisibility(View.GONE);
                iv_back.setImageResource(R.drawable.fileexplorer_btn_del_selector);
            }else{
                editViewControl(true);
                pasteViewControl(false);
                controlFragmentEdit(true);
                iv_selected_all.setVisibility(View.VISIBLE);
                tv_edit.setVisibility(View.GONE);
                iv_back.setImageResource(R.drawable.fileexplorer_btn_del_selector);
                final View fl_bottom = findViewById(R.id.fl_bottom);
                // Slides the bottom bar up from 64 dp below its resting place to 0 over 300 ms. It
                // becomes visible at the start so the slide can be seen, and fl_empty_bottom is
                // shown only when the slide ends.
                ObjectAnimator animator = ObjectAnimator.ofFloat(fl_bottom, "translationY",StringUtils.dpToPx(this,64),0);
                animator.setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        try {
                            fl_bottom.setVisibility(View.VISIBLE);
                        }catch (Exception e){

                        }
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        try {
                            findViewById(R.id.fl_empty_bottom).setVisibility(View.VISIBLE);
                        }catch (Exception e){
                        }
                    }
                });
                animator.start();
            }
        }

    }

    /**
     * 进入粘贴模式
     */
    private void enterPaste() {

        // Swaps the edit bar for the paste bar and hides select-all and Edit.
        // editViewControl(false) also clears isEditMode, which changes how Back behaves while
        // pasting.
        pasteViewControl(true);
        editViewControl(false);
        controlFragmentEdit(false);
        iv_selected_all.setVisibility(View.GONE);
        tv_edit.setVisibility(View.GONE);
        iv_back.setImageResource(R.drawable.actionbar_back);
        //判断更多弹窗是否已打开,如果打开,则关闭
        if (rl_more != null && rl_more.getVisibility() == View.VISIBLE) {
            for (int i=0;i<rl_more.getChildCount();i++){
                rl_more.removeViewAt(i);
            }
        }

        FragmentManager maneger = getSupportFragmentManager();
        // Resets the header to the path named by the top back-stack entry, when there is one.
        if (maneger.getBackStackEntryCount() >= 1) {
            setTv_pwd("" + maneger.getBackStackEntryAt(maneger.getBackStackEntryCount() - 1).getName());
        }
    }

    /**
     * 退出编辑模式
     */
    private void closeBottom() {
        // Data is cleared at once, while the visual reset waits for the slide-out to end or be
        // cancelled. This is why paste copies the lists before calling this method.
        selectFileBeans.clear();
        copyFileBeans.clear();
        cutFileBeans.clear();
        isCut = false;
        isCopy = false;
        setEditChildViewStatus(false);
        final View fl_bottom = findViewById(R.id.fl_bottom);

        // Slides the bottom bar down by 64 dp over 150 ms, the reverse of the slide-in in
        // enterEditMode.
        ObjectAnimator animator = ObjectAnimator.ofFloat(fl_bottom, "translationY", 0, StringUtils.dpToPx(this, 64));
        animator.setDuration(150);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                try {
                    // fl_empty_bottom is hidden as the slide starts, before the bar itself is
                    // gone.
                    findViewById(R.id.fl_empty_bottom).setVisibility(View.GONE);
                }catch (Exception e){
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the bar is off screen it is hidden, select-all is unchecked and hidden,
                // Edit and the plain back icon return, both bars are hidden, and the header shows
                // the top back-stack path. Exceptions here are caught and ignored.
                super.onAnimationEnd(animation);
                try {
                    fl_bottom.setVisibility(View.GONE);
                    isSelectAll = false;
                    iv_selected_all.setImageResource(R.drawable.file_menu_unselect);
                    iv_selected_all.setVisibility(View.GONE);
                    tv_edit.setVisibility(View.VISIBLE);
                    iv_back.setImageResource(R.drawable.actionbar_back);
                    editViewControl(false);
                    pasteViewControl(false);
                    controlFragmentEdit(false);
                    FragmentManager maneger = getSupportFragmentManager();
                    if (maneger.getBackStackEntryCount() >= 1) {
                        String pwd= maneger.getBackStackEntryAt(maneger.getBackStackEntryCount() - 1).getName();
                        setTv_pwd("" + pwd);
                    }
                }catch (Exception e){

                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled slide performs the same reset, so an interrupted animation still
                // leaves the screen in normal browsing state.
                super.onAnimationCancel(animation);
                try {
                    fl_bottom.setVisibility(View.GONE);
                    isSelectAll = false;
                    iv_selected_all.setImageResource(R.drawable.file_menu_unselect);
                    iv_selected_all.setVisibility(View.GONE);
                    tv_edit.setVisibility(View.VISIBLE);
                    iv_back.setImageResource(R.drawable.actionbar_back);
                    editViewControl(false);
                    pasteViewControl(false);
                    FragmentManager maneger = getSupportFragmentManager();
                    if (maneger.getBackStackEntryCount() >= 1) {
                        String pwd= maneger.getBackStackEntryAt(maneger.getBackStackEntryCount() - 1).getName();
                        setTv_pwd("" + pwd);
                    }
                }catch (Exception e){

                }
            }
        });
        animator.start();
    }

    /**
     * Sets isEditMode, the flag onBackPressed reads, and shows or hides the edit bar. An exception
     * from the view lookup is caught and ignored.
     */
    private void editViewControl(boolean isEdit) {
        try {
            if (isEdit) {
                isEditMode = true;
                findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
            } else {
                isEditMode = false;
                findViewById(R.id.bottomView).setVisibility(View.GONE);
            }
        }catch (Exception e){
        }


    }
    /**
     * The paste-mode counterpart of editViewControl: it sets isPasteMode and shows or hides the
     * paste bar.
     */
    private void pasteViewControl(boolean isEdit) {
        try {
            if (isEdit) {
                isPasteMode = true;
                findViewById(R.id.paste_View).setVisibility(View.VISIBLE);
            } else {
                isPasteMode = false;
                findViewById(R.id.paste_View).setVisibility(View.GONE);
            }
        }catch (Exception e){

        }


    }

    private void controlFragmentEdit(boolean isEdit) {
        getCurrentFragment();
    }



    /**
     * 弹出删除提示窗口
     */
    private void popDeleteWindow() {
        // Closes the more menu first so the two overlays are never shown together.
        if(rl_more!=null&&rl_more.getVisibility()==View.VISIBLE){
            closeMoreWindow();
        }
        // Refuses to add a second overlay or re-add the same view. A view that already has a
        // parent cannot be added again, because addView would throw IllegalStateException.
        if(rl_bottom_content.getChildCount()>0||(layout_delete!=null&&layout_delete.getParent()!=null)){
            return;
        }
        // Inflated and wired only once; later calls just re-attach the same view.
        if (layout_delete == null) {
            LayoutInflater layoutinflate = LayoutInflater.from(this);
            layout_delete = layoutinflate.inflate(R.layout.pop_layout_delete, null, false);
            // This empty listener consumes taps on the panel so they do not fall through to
            // rl_bottom_content, which would close it.
            layout_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    return;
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
                    // Closes the overlay, then deletes each selected path on the UI thread. The
                    // loop must run before closeBottom, which clears selectFileBeans. The refresh
                    // event carries the current folder.
                    closeBottomContentWindow();
                    if(selectFileBeans!=null&&selectFileBeans.size()>0){
                        for (FileBean fileBean:selectFileBeans){
                            FileUtil.delete(fileBean.path);
                        }
                        closeBottom();
                        OnRefreshFile onRefreshFile=new OnRefreshFile();
                        onRefreshFile.toFile=path;
                        EventBus.getDefault().post(onRefreshFile);
                    }
                }
            });
        }
        // Full width, aligned to the bottom, with 8 dp side margins; popInfoWindow uses the same
        // layout.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(StringUtils.dpToPx(this,8),0,StringUtils.dpToPx(this,8),0);
        rl_bottom_content.addView(layout_delete,lp);
    }
    /**
     * Removing the children starts their DISAPPEARING animation, whose end hides the container.
     * Exceptions are caught and ignored.
     */
    private void closeBottomContentWindow(){
        try {
            if(rl_bottom_content!=null){
                for (int i=0;i<rl_bottom_content.getChildCount();i++){
                    rl_bottom_content.removeViewAt(i);
                }
            }
        }catch (Exception e){

        }

    }

    /**
     * 弹出更多下拉菜单
     */
    private void popMoreWindow() {

        // Returns at once if the menu view is already attached, so it is never added twice.
        if(layout_more!=null&&layout_more.getParent()!=null){
            return;
        }
        // First-time setup of the menu container: children slide in from 1000 px below over 300 ms
        // and out over 200 ms, and the container's visibility follows them as it does for
        // rl_bottom_content.
        if (rl_more == null) {
            rl_more = (RelativeLayout) findViewById(R.id.rl_more);
            LayoutTransition transition = new LayoutTransition();
            ObjectAnimator inAnim = ObjectAnimator.ofFloat(null, "translationY", 1000, 0).setDuration(300);
            ObjectAnimator outAnim = ObjectAnimator.ofFloat(null, "translationY", 0, 1000).setDuration(200);
            transition.setDuration(LayoutTransition.APPEARING,300);
            transition.setAnimator(LayoutTransition.APPEARING, inAnim);
            transition.setDuration(LayoutTransition.DISAPPEARING,200);
            transition.setAnimator(LayoutTransition.DISAPPEARING, outAnim);
            rl_more.setLayoutTransition(transition);
            transition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    if(transitionType==LayoutTransition.APPEARING){
                        try {
                            rl_more.setVisibility(View.VISIBLE);
                        }catch (Exception e){
                        }
                    }
                }
                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    if(transitionType==LayoutTransition.DISAPPEARING){
                        try {
                            rl_more.setVisibility(View.GONE);
                        }catch (Exception e){
                        }
                    }
                }
            });
            // A tap outside the menu items closes the menu.
            rl_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMoreWindow();
                }
            });
        }
        if(layout_more==null){
            LayoutInflater layoutinflate = LayoutInflater.from(this);
            layout_more = layoutinflate.inflate(R.layout.pop_layout_more, null, false);
            // Only the file-info item has a handler here, and it opens the info overlay.
            layout_more.findViewById(R.id.ll_file_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popInfoWindow();
                }
            });
        }
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_more.addView(layout_more,lp);

    }

    /**
     * Hides the menu by removing its children, which lets the transition listener set rl_more to
     * GONE. Exceptions are caught and ignored.
     */
    private void closeMoreWindow(){
        try {
            if(rl_more!=null){
                for (int i=0;i<rl_more.getChildCount();i++){
                    rl_more.removeViewAt(i);
                }
            }
        }catch (Exception e){

        }

    }
    /**
     * Closes the more menu first, then uses the same single-overlay guard as popDeleteWindow.
     */
    private void popInfoWindow(){
        if(rl_more!=null&&rl_more.getVisibility()==View.VISIBLE){
            closeMoreWindow();
        }
        if(rl_bottom_content.getChildCount()>0||(layout_info!=null&&layout_info.getParent()!=null)){
            return;
        }
        if (layout_info == null) {
            LayoutInflater layoutinflate = LayoutInflater.from(this);
            layout_info = layoutinflate.inflate(R.layout.pop_layout_file_info, null, false);
            layout_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            layout_info.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeBottomContentWindow();
                }
            });
        }
        // Shows details for the first selected item only. It is reached from the more menu, which
        // opens only when the selection is non-empty.
        FileBean bean=selectFileBeans.get(0);
        File file=new File(bean.path);
        // The fields are filled only when the path exists on disk. Name, type, size and time come
        // from the FileBean, and size is formatted by FileUtil.
        if(file.exists()){
            ((TextView)layout_info.findViewById(R.id.file_name)).setText(bean.name);
            ((TextView)layout_info.findViewById(R.id.file_path)).setText(bean.path);
            ((TextView)layout_info.findViewById(R.id.file_type)).setText(bean.suffix);
            ((TextView)layout_info.findViewById(R.id.file_size)).setText(FileUtil.FormetFileSize(bean.size));
            ((TextView)layout_info.findViewById(R.id.file_time)).setText(bean.lastModified);
            // The readable, writable and hidden rows each show the yes or no string resource,
            // based on live File checks.
            if(file.canRead()){
                ((TextView)layout_info.findViewById(R.id.can_read)).setText(getString(R.string.yes));
            }else{
                ((TextView)layout_info.findViewById(R.id.can_read)).setText(getString(R.string.no));
            }
            if(file.canWrite()){
                ((TextView)layout_info.findViewById(R.id.can_wirte)).setText(getString(R.string.yes));
            }else{
                ((TextView)layout_info.findViewById(R.id.can_wirte)).setText(getString(R.string.no));
            }
            if(file.isHidden()){
                ((TextView)layout_info.findViewById(R.id.is_hiden)).setText(getString(R.string.yes));
            }else{
                ((TextView)layout_info.findViewById(R.id.is_hiden)).setText(getString(R.string.no));
            }
        }
        // Attached with the same bottom-aligned, 8 dp-margin layout as the delete overlay, so it
        // slides in through rl_bottom_content's transition.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(StringUtils.dpToPx(this,8),0,StringUtils.dpToPx(this,8),0);
        rl_bottom_content.addView(layout_info,lp);
    }

}
