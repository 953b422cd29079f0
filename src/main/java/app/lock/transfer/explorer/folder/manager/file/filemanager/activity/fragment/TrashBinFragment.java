/*
 * Hosts the trash bin screen: it owns the normal and select headers, the path bar and the bottom
 * action bar, and forwards each user action to the TrashBinChildFragment placed in the
 * fl_container slot. After the view is inflated, a background thread posts work back to the UI
 * thread that opens the trash bin directory as a child. Until that work runs the child is absent,
 * so every child-bound action first looks it up and does nothing when none is found. The
 * isEditMode flag decides which header and whether the action bar are shown. It survives
 * recreation through the saved state bundle and is applied again when the views are built.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentBack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ConstantUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;

import java.io.File;
import java.util.List;
import java.util.Stack;

/**
 * Description : The implementation  of  "Trash  bin"  module.   This is  a  thin  UI-layer. All operations will passed to the child
 * one {@link TrashBinChildFragment} .
 */

public class TrashBinFragment extends BaseFragment implements View.OnClickListener, IFragmentBack {
    // Child fragments opened by jump().
    private Stack<Fragment> childFragmentStack = new Stack<>();
    // header shown in normal mode.
    private LinearLayout llNormalModeHeader;
    // header shown in edit mode.
    private LinearLayout llSelectModeHeader;
    // include restore, delete and properties actions.
    private LinearLayout llBottomNavigation;
    // This scrollview are used to show the path layout.
    private HorizontalScrollView hsPathScroller;
    // whether edit mode is active
    private boolean isEditMode = false;
    private LinearLayout llCurrentPath;
    /**
     * Quit-edit button in the select header; setSelectCount also writes its text, so it doubles as
     * the selection count label.
     */
    private TextView tvQuitEdit;
    /**
     * Select-all toggle whose image switchSelect swaps between select_down and select_up.
     */
    private ImageView ivSelectAll;

    /**
     * Takes no arguments because the directory shown is fixed and is opened later by
     * prepareDataRunnable.
     */
    public static TrashBinFragment newInstance() {
        TrashBinFragment instance = new TrashBinFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryUtil.flurryInterface("TrashBinFragment");

        // Restores the mode flag before onCreateView, so initViews can show the matching headers
        // when the fragment is recreated.
        if (savedInstanceState != null) {
            isEditMode = savedInstanceState.getBoolean("isEditMode");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or the mode is lost on recreation.
        outState.putBoolean("isEditMode", isEditMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
            R.layout.fragment_private_window, container, false);
        // initViews runs first, so the header fields are set before any click or posted work can
        // reach them.
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Looked up once per click. It is null until the posted jump has added the child, and each
        // case below that needs the child then does nothing.
        TrashBinChildFragment fragment = getCurrentFragment();
        switch (view.getId()) {
            case R.id.tv_back://Big "back" action
            {
                // Leaves the screen through the host activity only when the activity implements
                // IOperate; otherwise the click is ignored.
                if (getActivity() instanceof IOperate) {
                    ((IOperate) getActivity()).onBack();
                }
            }
            break;
            case R.id.tv_edit://into edit mode
            {
                enterOwnEditMode();
            }
            break;
            case R.id.iv_select_mode://change list/grid mode
            {
                if (fragment != null) {
                    fragment.changeViewMode();
                }
            }
            break;
            case R.id.tv_quit_edit://quit edit mode
            {
                quitOwnEditMode();
            }
            break;
            case R.id.ivSelectAll://select all
            {
                if (fragment != null) {
                    // Toggles the selection: it asks the child whether everything is selected and
                    // requests the opposite, so a true answer leads to deselecting all.
                    switchSelect(!fragment.isSelectAll());
                }
            }
            break;
            case R.id.tvRemove://remove all
            {
                if (fragment != null) {
                    fragment.removeAll();
                }
            }
            break;
            case R.id.tv_restore://restore
            {
                if (fragment != null) {
                    fragment.restore();
                }
            }
            break;
            case R.id.tv_delete://delete
            {
                if (fragment != null) {
                    fragment.delete();
                }
            }
            break;
            case R.id.tvProperties://properties
            {
                if (fragment != null) {
                    fragment.properties(getChildFragmentManager());
                }
            }
            break;
        }
    }

    @Override
    public boolean onBackListener() {
        // Returns true when the back press was used up by leaving edit mode, and false to let the
        // caller handle it.
        boolean result = false;
        //if current enter pick mode, just let end that mode.
        if (isEditMode) {
            quitOwnEditMode();
            result = true;
        }
        return result;
    }

    private void initViews(View parent) {
        this.llNormalModeHeader = (LinearLayout) parent.findViewById(R.id.llNormalModeHeader);
        this.llSelectModeHeader = (LinearLayout) parent.findViewById(R.id.llSelectModeLayout);
        this.llBottomNavigation = (LinearLayout) parent.findViewById(R.id.llBottomNavigation);
        this.hsPathScroller = (HorizontalScrollView) parent.findViewById(R.id.hsPathScroller);
        // Searched inside the scroller, so the path row must be a descendant of hsPathScroller in
        // the layout.
        this.llCurrentPath = (LinearLayout) hsPathScroller.findViewById(R.id.llCurrentPath);
        // Applies the restored mode, so after recreation in edit mode the select header and action
        // bar show at once.
        llNormalModeHeader.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        llSelectModeHeader.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        llBottomNavigation.setVisibility(isEditMode ? View.VISIBLE : View.GONE);

        TextView tvBack = (TextView) llNormalModeHeader.findViewById(R.id.tv_back);
        TextView tvEdit = (TextView) llNormalModeHeader.findViewById(R.id.tv_edit);


        tvQuitEdit = (TextView) llSelectModeHeader.findViewById(R.id.tv_quit_edit);
        ivSelectAll = (ImageView) llSelectModeHeader.findViewById(R.id.ivSelectAll);

        // Found from the root view rather than from a header, so it may sit anywhere in the
        // layout.
        TextView tvRemove = (TextView) parent.findViewById(R.id.tvRemove);
        tvBack.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        llNormalModeHeader.findViewById(R.id.iv_select_mode).setOnClickListener(this);

        llBottomNavigation.findViewById(R.id.tv_delete).setOnClickListener(this);
        llBottomNavigation.findViewById(R.id.tv_restore).setOnClickListener(this);
        llBottomNavigation.findViewById(R.id.tvProperties).setOnClickListener(this);
        tvQuitEdit.setOnClickListener(this);

        ivSelectAll.setOnClickListener(this);
        tvRemove.setOnClickListener(this);
    }

    private void initData() {
        // Opening is moved off the inflate path; the runnable returns early if the activity is
        // gone or finishing.
        new Thread(prepareDataRunnable).start();
    }

    //Opens the trash bin directory while the activity is still alive
    private Runnable prepareDataRunnable = new Runnable() {
        @Override
        public void run() {
            final Activity activity = getActivity();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            // Locks on this fragment so that runs started by repeated view creation call jump one
            // at a time. The child manager keeps the child when the view is created again, so
            // the child is opened only when none is there yet.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the fragment may have been detached
                    // between posting and running.
                    if (getActivity() == null) {
                        return;
                    }
                    synchronized (TrashBinFragment.this) {
                        if (getChildFragmentManager().findFragmentById(R.id.fl_container) == null) {
                            jump(ConstantUtils.TRASH_BIN_DIR);
                        }
                    }
                }
            });
        }
    };

    //Prepare into an edit mode
    public void enterOwnEditMode() {
        // Edit mode is entered only when a child is showing and reports items. With an empty bin
        // the tap does nothing and the flag stays false.
        if (getCurrentFragment() != null && !getCurrentFragment().isEmpty()) {
            llNormalModeHeader.setVisibility(View.GONE);
            llSelectModeHeader.setVisibility(View.VISIBLE);
            llBottomNavigation.setVisibility(View.VISIBLE);
            // Starts every edit session with nothing selected and the select-all icon reset.
            switchSelect(false);
            if (getCurrentFragment() != null) {
                getCurrentFragment().enterChildEditMode();
            }
            isEditMode = true;
        }
    }

    //Back to normal mode from edit mode
    public void quitOwnEditMode() {
        // The views are reset without a check, so this is harmless when not in edit mode;
        // onBackListener guards the call, but the quit button does not.
        llNormalModeHeader.setVisibility(View.VISIBLE);
        llSelectModeHeader.setVisibility(View.GONE);
        llBottomNavigation.setVisibility(View.GONE);
        if (getCurrentFragment() != null) {
            getCurrentFragment().quitChildEditMode();
        }
        isEditMode = false;
    }

    //Select or deselect all items
    public void switchSelect(boolean isSelectAll) {
        // The icon changes only when a child exists, which keeps the image in step with the
        // child's selection.
        if (isSelectAll) {
            if (getCurrentFragment() != null) {
                getCurrentFragment().selectAll();
                ivSelectAll.setImageResource(R.drawable.select_down);
            }
        } else {
            if (getCurrentFragment() != null) {
                getCurrentFragment().deselectAll();
                ivSelectAll.setImageResource(R.drawable.select_up);
            }
        }
    }

    //Enable or disable the bottom navigation actions
    public void changeNaviState(boolean isSelected) {
        // The three actions share one state. With isSelected false they are disabled and drawn in
        // naviunactive; with true they are enabled and drawn in naviactive.
        TextView mDeleteTv = (TextView) llBottomNavigation.findViewById(R.id.tv_delete);
        TextView mResTv = (TextView) llBottomNavigation.findViewById(R.id.tv_restore);
        TextView mInfoTv = (TextView) llBottomNavigation.findViewById(R.id.tvProperties);
        mDeleteTv.setEnabled(isSelected);
        mResTv.setEnabled(isSelected);
        mInfoTv.setEnabled(isSelected);
        mDeleteTv.setTextColor(isSelected ? getResources().getColor(R.color.naviactive) : getResources().getColor(R.color.naviunactive));
        mResTv.setTextColor(isSelected ? getResources().getColor(R.color.naviactive) : getResources().getColor(R.color.naviunactive));
        mInfoTv.setTextColor(isSelected ? getResources().getColor(R.color.naviactive) : getResources().getColor(R.color.naviunactive));
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setSelectCount(String num) {
        // Replaces the quit-edit label with the given string as is.
        tvQuitEdit.setText(num);
    }

    //Jump into one fixed path
    public void jump(String path) {
        // Each call creates a new child for the path, which replaces whatever currently fills
        // fl_container.
        TrashBinChildFragment child = TrashBinChildFragment.newInstance(path);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The back stack entry is named by the path, so popping it brings back the previous child.
        ft.replace(R.id.fl_container, child).addToBackStack(path);
        ft.show(child);
        // Allowing state loss lets the commit go through even after the state was saved, though
        // the transaction may then be missing on restore.
        ft.commitAllowingStateLoss();

        // Records every child opened, in the order they were opened.
        childFragmentStack.push(child);
    }

    //Get current load trash binChildFragment
    private TrashBinChildFragment getCurrentFragment() {
        // Returns the first added, visible TrashBinChildFragment in the manager's list and skips
        // null entries. It returns null when none qualifies, for example before the first jump
        // commits.
        List<Fragment> f = getChildFragmentManager().getFragments();
        for (Fragment fragment : f) {
            if (fragment != null && fragment.isAdded() && fragment instanceof TrashBinChildFragment && fragment.isVisible()) {
                return (TrashBinChildFragment) fragment;
            }
        }
        return null;
    }


    // bean of file with trash bin
    public static class DocWrap {
        /**
         * Kept as given and returned by getMaskPath.
         */
        private String maskName;
        private File file;
        private String originalPath;
        // mark that whether the wrap is selected
        private boolean isSelect = false;

        /**
         * realName becomes the File and originalPath is stored as a plain string; neither is
         * checked for existence.
         */
        public DocWrap(String maskName, String realName, String originalPath) {
            this.maskName = maskName;
            this.file = new File(realName);
            this.originalPath = originalPath;
        }

        public File getFile() {
            return file;
        }

        public String getOriginalPath() {
            return originalPath;
        }

        public String getMaskPath() {
            return maskName;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean value) {
            // Only stores the flag, which callers read back through isSelect.
            this.isSelect = value;
        }
    }
}
