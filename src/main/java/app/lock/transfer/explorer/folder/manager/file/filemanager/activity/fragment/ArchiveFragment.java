/*
 * Shows the entries of one archive folder in a list and lets the user open them, extract an
 * archive or select items for host-driven file operations. The folder comes from the fragment
 * arguments, or a background thread gets it from the host's FDataService and saves it back into
 * the arguments. Either path posts msg_init_done to MHandler, which builds mState and restarts
 * loader 13, and onLoadFinished fills documentInfoWraps for the adapter. Selection lives in
 * pickBeans and is copied to the host after each change, while entering and leaving edit mode goes
 * through the host's IOperate. Extraction runs on a worker thread and reports back through the
 * same handler.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.ArchiveViewerActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.BaseActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.PathSelectorActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.ArchiveAdapter;
import app.lock.transfer.explorer.folder.manager.file.filemanager.archive.DocumentArchiveHelper;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentBack;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCopy;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentCut;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentDelete;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IFragmentEditMode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.iinterface.IOperate;
import app.lock.transfer.explorer.folder.manager.file.filemanager.loader.DirectoryLoader;
import app.lock.transfer.explorer.folder.manager.file.filemanager.provider.DocumentsContract;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.ZipUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OpenFileSelectorDialog;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.dialog.OperateLoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * When the context implements IOperate, edit mode is requested through wantEnterEditMode or
 * wantQuitEditMode, and the host applies it by calling enterEditMode or quitEditMode here.
 */
public class ArchiveFragment  extends BaseFragment implements View.OnClickListener, IFragmentBack, IFragmentCopy, IFragmentCut, IFragmentDelete, IFragmentEditMode {
    private View loading_view; //加载中的view
    private View layout_empty;

    private View root;
    private RootInfo currentRootInfo;
    private DocumentInfo currentDocumentInfo;
    private RootInfo primaryRootInfo;
    private DocumentInfo primaryDocumentInfo;
    private RecyclerView recyclerView;
    /**
     * The same list object is given to the adapter in initView and is refilled in place, with a
     * notify call after each change.
     */
    private ArrayList<DocumentInfoWrap> documentInfoWraps=new ArrayList<>();
    private ArchiveAdapter archiveAdapter;

    private MHandler handler;
    /**
     * Only the value 1 is supported; onCreateLoader throws IllegalStateException for any other.
     */
    private int mType = 1;
    /**
     * Built by buildDefaultState when msg_init_done is handled, just before the loader restarts.
     * onCreateLoader reads its action and userSortOrder, so it must exist before any load.
     */
    private BaseActivity.State mState;

    private View ll_edit;
    private TextView tv_name;
    private TextView tv_edit;
    private ImageView iv_selected_all;
    private ImageView iv_back;
    //选中的文件
    private ArrayList<DocumentInfo> pickBeans=new ArrayList<>();
    /**
     * True between enterEditMode and quitEditMode; taps select items instead of opening them, and
     * selectAll does nothing while false.
     */
    private boolean isEdit=false;
    /**
     * Tracks the select-all toggle so the icon and the next tap agree; it is reset whenever a new
     * load finishes in edit mode.
     */
    private boolean isSelectAll =false;

    //--------------解压文件相关----------------
    private OperateLoadingDialog operateLoadingDialog;

    public static ArchiveFragment getInstance(){
        return new ArchiveFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("ArchiveFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept, so when the view is created again the same views and loaded
        // list are reused and initView and initData run only once.
        if(root==null){
            root=inflater.inflate(R.layout.fragment_archive,container,false);
            initView();
            initData();
        }
        return root;
    }

    private void initView(){
        ll_edit=root.findViewById(R.id.ll_edit);
        tv_name= (TextView) root.findViewById(R.id.tv_name);
        layout_empty = root.findViewById(R.id.layout_empty);
        tv_edit= (TextView) root.findViewById(R.id.tv_edit);
        iv_selected_all= (ImageView) root.findViewById(R.id.iv_selected_all);
        iv_back= (ImageView) root.findViewById(R.id.iv_back);

        tv_edit.setOnClickListener(this);
        iv_selected_all.setOnClickListener(this);
        root.findViewById(R.id.ll_back).setOnClickListener(this);

        recyclerView=(RecyclerView)root.findViewById(R.id.recycle_view);
        loading_view=root.findViewById(R.id.loading_view);
        archiveAdapter=new ArchiveAdapter(getActivity(), documentInfoWraps);
        archiveAdapter.setAdapterClickListener(adapterClickListener);
        archiveAdapter.setUnZipClickListener(zipClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(archiveAdapter);

        handler=new MHandler(this);
    }
    /**
     * Starts in the loading state with list, empty view and edit bar hidden. onLoadFinished later
     * sets the real visibility.
     */
    private void initData(){
        loading_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        ll_edit.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        if(bundle!=null){
            currentRootInfo = bundle.getParcelable("rootInfo");
            currentDocumentInfo = bundle.getParcelable("documentInfo");
            primaryRootInfo=bundle.getParcelable("primaryRootInfo");
            primaryDocumentInfo= bundle.getParcelable("primaryDocumentInfo");
        }

        // If the arguments already hold a root, for example after the background thread saved
        // them, the service lookup is skipped and loading starts at once.
        if(currentRootInfo==null){
            new Thread(bindServiceRunnable).start();
        }else{
            handler.sendEmptyMessage(MHandler.msg_init_done);
        }


    }

    //绑定服务相关=========================
    private Runnable bindServiceRunnable=new Runnable() {
        @Override
        public void run() {
            if(getActivity()==null || getActivity().isFinishing()){
                return;
            }
            synchronized (ArchiveFragment.this){
                FDataService fDataService=null;
                try{
                    while(fDataService==null){
                        //绑定服务
                        if(getContext() instanceof IOperate){
                            fDataService=((IOperate) getContext()).getDataService(ArchiveFragment.this);
                            if(fDataService==null){
                                ArchiveFragment.this.wait();
                            }
                        }else{
                            // A context without IOperate ends the thread and leaves the loading
                            // view showing.
                            return;
                        }
                    }

                    //获取固定rootInfo
                    while (currentRootInfo==null && getActivity()!=null && !getActivity().isFinishing() && isAdded()){
                        currentRootInfo = fDataService.getArchive();
                        primaryRootInfo=fDataService.getPrimaryRoot();
                    }

                    //查找对应的DocumentInfo
                    Uri cur = DocumentsContract.buildDocumentUri(currentRootInfo.authority, currentRootInfo.documentId);
                    currentDocumentInfo = DocumentInfo.fromUri(getContext().getContentResolver(), cur);

                    Uri prim = DocumentsContract.buildDocumentUri(primaryRootInfo.authority, primaryRootInfo.documentId);
                    primaryDocumentInfo = DocumentInfo.fromUri(getContext().getContentResolver(), prim);

                    //存储数据
                    try{
                        //状态存储后再调用setArguments会抛出异常
                        if (!isStateSaved()) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("rootInfo", currentRootInfo);
                            bundle.putParcelable("documentInfo", currentDocumentInfo);
                            bundle.putParcelable("primaryRootInfo", primaryRootInfo);
                            bundle.putParcelable("primaryDocumentInfo", primaryDocumentInfo);
                            setArguments(bundle);

                        }
                    }catch (Exception e){}

                    handler.sendEmptyMessage(MHandler.msg_init_done);

                }catch (Exception e){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading_view.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    };

    //加载器=============================
    private LoaderManager.LoaderCallbacks<DirectoryResult> mCallbacks = new LoaderManager.LoaderCallbacks<DirectoryResult>() {

        @Override
        public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
            // 创建一个新的loader给当前目录
            Uri contentsUri = null;
            // Lists the children of currentDocumentInfo, so currentDocumentInfo must be set before
            // the loader restarts.
            if (mType == 1) {
                contentsUri = DocumentsContract.buildChildDocumentsUri(currentDocumentInfo.authority,currentDocumentInfo.documentId);
            }else{
                throw new IllegalStateException("Unknown type "+mType);
            }
            if (mState.action == 5) {
                contentsUri = DocumentsContract.setManageMode(contentsUri);
            }
            return new DirectoryLoader(
                    getContext(), mType, currentRootInfo, currentDocumentInfo, contentsUri, mState.userSortOrder);

        }

        @Override
        public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
            // 把加载结果转为列表数据并刷新界面
            documentInfoWraps.clear();

            // A null result or null cursor gives size 0, which leads to the empty-view branch
            // below.
            Cursor c=result!=null?result.cursor:null;
            int size=c!=null?c.getCount():0;
            for(int i=0;i<size;i++){
                c.moveToPosition(i);
                DocumentInfo documentInfo=DocumentInfo.fromDirectoryCursor(c);
                DocumentInfoWrap documentInfoWrap=new DocumentInfoWrap();
                documentInfoWrap.documentInfo=documentInfo;
                documentInfoWraps.add(documentInfoWrap);
            }
            archiveAdapter.notifyDataSetChanged();
            // After a reload, any earlier selection refers to the old list. The select-all icon is
            // reset, and selectAll(false) clears pickBeans and sends an empty selection to the
            // host. selectAll returns early outside edit mode.
            if(isEdit){
                isSelectAll=false;
                iv_selected_all.setImageResource(R.drawable.select_check_box);
            }
            selectAll(false);

            // The edit bar is shown in both branches, so it stays visible over an empty folder.
            if(documentInfoWraps.size()>0){
                loading_view.setVisibility(View.GONE);
                layout_empty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                ll_edit.setVisibility(View.VISIBLE);
            }else{
                loading_view.setVisibility(View.GONE);
                layout_empty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                ll_edit.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<DirectoryResult> loader) {

        }

    };
    //=====RecyclerView相关==========================
    private ArchiveAdapter.AdapterClickListener adapterClickListener=new ArchiveAdapter.AdapterClickListener() {
        @Override
        public void onClick(int index) {
            // Guards against positions from a stale adapter after the list was refilled.
            if(index<0 || index>=documentInfoWraps.size()){
                return;
            }
            if(isEdit){
                DocumentInfoWrap documentInfoWrap=documentInfoWraps.get(index);
                // Toggles the item. A second tap on the same item removes it from pickBeans, so
                // pickBeans holds each selected document once.
                documentInfoWrap.isSelected=!documentInfoWrap.isSelected;
                archiveAdapter.notifyItemChanged(index);
                if(documentInfoWrap.isSelected){
                    pickBeans.add(documentInfoWrap.documentInfo);
                }else{
                    pickBeans.remove(documentInfoWrap.documentInfo);
                }
                if(getContext()!=null && getContext() instanceof IOperate){
                    // The host receives a new list rather than pickBeans itself, and the title
                    // shows the count; two selected items show the selected_sum text with 2.
                    ArrayList<DocumentInfo> result=new ArrayList<>();
                    result.addAll(pickBeans);
                    ((IOperate) getContext()).pick(result);
                    tv_name.setText(getString(R.string.selected_sum, result.size()));

                }
            }else{
                DocumentInfo documentInfo=documentInfoWraps.get(index).documentInfo;
                // Folders and supported archive types open in ArchiveViewerActivity, which gets
                // the primary root, the primary document, and the entry's path and display name.
                // Other files get the open-with dialog.
                if(documentInfo.isDirectory() || DocumentArchiveHelper.isSupportedArchiveType(documentInfo.mimeType)){
                    Intent intent = new Intent(getActivity(), ArchiveViewerActivity.class);
                    intent.putExtra("ArchiveViewerActivity_primary_rootInfo", primaryRootInfo);
                    intent.putExtra("ArchiveViewerActivity_primary_documentInfo", primaryDocumentInfo);
                    intent.putExtra("ArchiveViewerActivity_primary_path",documentInfo.path);
                    intent.putExtra("ArchiveViewerActivity_primary_title_name",documentInfo.displayName);
                    startActivity(intent);
                }else if(!documentInfo.isDirectory()){
                    OpenFileSelectorDialog openFileSelectorDialog=new OpenFileSelectorDialog(getContext(),documentInfo);
                    openFileSelectorDialog.show();
                }
            }

        }

        @Override
        public void onLongClick(int index) {
            if(index<0 || index>=documentInfoWraps.size()){
                return;
            }
            if(getContext() instanceof IOperate && getActivity()!=null){
                ((IOperate) getContext()).wantEnterEditMode(ArchiveFragment.this);
            }

            //选中当前文件
            DocumentInfoWrap documentInfoWrap=documentInfoWraps.get(index);
            documentInfoWrap.isSelected=true;
            archiveAdapter.notifyItemChanged(index);
            if(documentInfoWrap.isSelected){
                if(!pickBeans.contains(documentInfoWrap.documentInfo)){
                    pickBeans.add(documentInfoWrap.documentInfo);
                }
            }else{
                pickBeans.remove(documentInfoWrap.documentInfo);
            }
            if(getContext()!=null && getContext() instanceof IOperate){
                ArrayList<DocumentInfo> result=new ArrayList<>();
                result.addAll(pickBeans);
                ((IOperate) getContext()).pick(result);
                tv_name.setText(getString(R.string.selected_sum, result.size()));

            }
        }
    };

    /**
     * Passes the archive's root, its document and the zip path to the folder picker. Request code
     * 7 is matched in onActivityResult.
     */
    private ArchiveAdapter.UnZipClickListener zipClickListener=new ArchiveAdapter.UnZipClickListener() {
        @Override
        public void onClick(RootInfo rootInfo, DocumentInfo documentInfo, String zipPath) {
            if(rootInfo==null || documentInfo==null){
                return;
            }

            Intent intent=new Intent(getActivity(),PathSelectorActivity.class);
            intent.putExtra("rootInfo",rootInfo);
            intent.putExtra("documentInfo",documentInfo);
            intent.putExtra("ArchiveZipPath",zipPath);
            startActivityForResult(intent, 7);

        }
    };

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.ll_back){
            if(getActivity()!=null && getActivity() instanceof IOperate){
                ((IOperate) getActivity()).onBack();
            }
        }else if(id==R.id.iv_selected_all){
            if(isSelectAll){
                isSelectAll=false;
                iv_selected_all.setImageResource(R.drawable.select_check_box);
            }else{
                isSelectAll=true;
                iv_selected_all.setImageResource(R.drawable.blue_select_check_box);
            }
            selectAll(isSelectAll);
        }else if(id==R.id.tv_edit){
            if(!isEdit){
                if(getContext() instanceof IOperate){
                    ((IOperate) getContext()).wantEnterEditMode(this);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 8 from the picker request starts extraction. The picker returns the
        // target folder as UnzipToPath and the archive as zipFilePath.
        if(requestCode==7 && 8==resultCode){
            //选中存储路径后,进行解压
            final String path=data.getExtras().getString("UnzipToPath");
            final String zipPath=data.getExtras().getString("zipFilePath");
            operateLoadingDialog = new OperateLoadingDialog(getActivity(),getString(R.string.ongoing));
            operateLoadingDialog.show();
            // Extraction runs off the main thread. flag ends false on a rar archive or on any
            // exception, and the outcome goes to MHandler, which updates the loading dialog on the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean flag=true;
                    try {
                        // For the rar extension no extraction runs here and the error state is
                        // reported. Every other extension goes to ZipUtils.unzipFile.
                        switch (ZipUtils.getExtension(zipPath))
                        {
                            case "rar":
                                flag=false;
                                break;
                            default:
                                ZipUtils.unzipFile(zipPath,path);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        flag=false;
                    }
                    if(flag){
                        handler.sendEmptyMessage(MHandler.msg_operation_completed);
                    }else{
                        handler.sendEmptyMessage(MHandler.msg_operation_error);
                    }
                }
            }).start();
        }

    }

    /**
     * Rebuilds pickBeans from scratch, so it never keeps stale or duplicate entries. With three
     * loaded items and selected true, all three are flagged and the title shows 3; with false,
     * every flag is cleared and the host gets an empty list. Exceptions are swallowed.
     */
    private void selectAll(boolean selected){
        try{
            if(!isEdit){
                return;
            }
            pickBeans.clear();
            if(selected){
                for(DocumentInfoWrap documentInfoWrap:documentInfoWraps){
                    documentInfoWrap.isSelected=true;
                    pickBeans.add(documentInfoWrap.documentInfo);
                }

            }else{
                for(DocumentInfoWrap documentInfoWrap:documentInfoWraps){
                    documentInfoWrap.isSelected=false;
                }
            }
            archiveAdapter.notifyDataSetChanged();
            if(getContext()!=null && getContext() instanceof IOperate){
                ArrayList<DocumentInfo> result=new ArrayList<>();
                result.addAll(pickBeans);
                ((IOperate) getContext()).pick(result);
                tv_name.setText(getString(R.string.selected_sum, result.size()));

            }
        }catch (Exception e){}
    }

    /**
     * 构建默认State，在Loader加载数据时用到
     */
    private void buildDefaultState() {
        mState = new BaseActivity.State();

        Intent intent = getActivity().getIntent();
        final String action = intent.getAction();
        // Maps the host activity's intent action to the codes 1, 2, 3, 4 and 6. The manage-root
        // action and any unknown or null action both give 6.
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
            // Default to browsing root
            mState.action = 6;
        }

        // Options only available when opening or getting content
        if (mState.action == 1 || mState.action == 3) {
            mState.allowMultiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        // Options only available when getting content or browsing
        if (mState.action == 3 || mState.action == 6) {
            // For example, ACTION_GET_CONTENT gives action 3. allowMultiple is first read from
            // EXTRA_ALLOW_MULTIPLE and then forced to true here, and every MIME type is accepted.
            mState.allowMultiple = true;
            mState.acceptMimes = new String[] { "*/*" };
        } else {
            if (intent.hasExtra(Intent.EXTRA_MIME_TYPES)) {
                mState.acceptMimes = intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
            } else {
                // Without EXTRA_MIME_TYPES, the single accepted type is the intent's own type,
                // which may be null.
                mState.acceptMimes = new String[] { intent.getType() };
            }
        }

        // localOnly is true unless the intent sets it to false. showAdvanced follows the
        // forceAdvanced extra.
        mState.localOnly = intent.getBooleanExtra(
                Intent.EXTRA_LOCAL_ONLY, true);
        mState.forceAdvanced = intent.getBooleanExtra("android.content.extra.SHOW_ADVANCED", false);
        mState.showAdvanced = mState.forceAdvanced;
    }

    @Override
    public boolean onBackListener() {
        if(isEdit){
            if(getContext() instanceof IOperate){
                ((IOperate) getContext()).wantQuitEditMode(this);
            }
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void enterEditMode() {
        isEdit=true;
        archiveAdapter.setEdit(isEdit);
        iv_back.setImageResource(R.drawable.close);
        tv_edit.setVisibility(View.GONE);
        iv_selected_all.setVisibility(View.VISIBLE);
        archiveAdapter.notifyDataSetChanged();
    }

    @Override
    public void quitEditMode() {
        isEdit=false;
        pickBeans.clear();
        archiveAdapter.setEdit(isEdit);
        isSelectAll =false;
        iv_selected_all.setImageResource(R.drawable.select_check_box);
        iv_selected_all.setVisibility(View.GONE);
        tv_name.setText(R.string.content_view);
        iv_back.setImageResource(R.drawable.back);
        tv_edit.setVisibility(View.VISIBLE);
        for(DocumentInfoWrap d:documentInfoWraps){
            d.isSelected=false;
        }
        archiveAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete(List<DocumentInfo> deleteFiles,boolean delete) {
        if(getActivity()!=null && !getActivity().isFinishing() && deleteFiles!=null && deleteFiles.size()>0 && (getContext() instanceof IOperate)){
            ((IOperate) getContext()).onDeleteFilesRequested(currentDocumentInfo, deleteFiles, null, delete);
        }
    }


    //----------------Static类---------------------
    public static class DocumentInfoWrap{
        public DocumentInfo documentInfo;
        public boolean isSelected;
    }
    //--------------Handler类--------------------
    private static class MHandler extends Handler{
        private WeakReference<ArchiveFragment> archiveFragmentWeakReference;
        private static final int msg_init_done=10;
        private static final int msg_operation_completed=5;
        private static final int msg_operation_error=6;

        MHandler(ArchiveFragment archiveFragment){
            archiveFragmentWeakReference=new WeakReference<ArchiveFragment>(archiveFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArchiveFragment archiveFragment = archiveFragmentWeakReference.get();
            if(archiveFragment==null || archiveFragment.getActivity()==null || archiveFragment.getActivity().isFinishing()){
                return;
            }
            switch (msg.what){
                case msg_init_done:
                    // Order matters: the adapter gets the primary root before rows bind, and
                    // mState is built before restartLoader calls onCreateLoader. Loader 13 lives
                    // on the activity's LoaderManager, and a restart replaces any earlier load.
                    archiveFragment.archiveAdapter.setPrimaryInfo(archiveFragment.primaryRootInfo,archiveFragment.primaryDocumentInfo);
                    archiveFragment.buildDefaultState();
                    archiveFragment.getActivity().getLoaderManager().restartLoader(13, null, archiveFragment.mCallbacks);
                    break;
                case msg_operation_completed:
                    if(archiveFragment.operateLoadingDialog!=null){
                        archiveFragment.operateLoadingDialog.setCompleteStatus(true);
                        // The dialog is shown again if it was hidden, so the user sees the final
                        // status.
                        if(archiveFragment.operateLoadingDialog.isHide()){
                            archiveFragment.operateLoadingDialog.show();
                        }
                    }
                    break;
                case msg_operation_error:
                    if(archiveFragment.operateLoadingDialog!=null){
                        archiveFragment.operateLoadingDialog.setCompleteStatus(false);
                        if(archiveFragment.operateLoadingDialog.isHide()){
                            archiveFragment.operateLoadingDialog.show();
                        }
                    }
                    break;
            }
        }
    }

}
