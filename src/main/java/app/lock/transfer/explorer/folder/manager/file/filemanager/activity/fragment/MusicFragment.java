/*
 * Lists the songs of the audio root and plays them through a bound MusicPlayerService, with
 * MusicPlayView as the player. The root comes from the arguments or, if they have none, from a
 * worker thread that waits for the host's FDataService. Either way, MHandler's init message builds
 * the state and restarts the activity loader, and its results fill documentWraps for the adapter,
 * the player view and the service. Taps play a song or, in edit mode, flip picks that go to the
 * host through IOperate; the host drives enterEditMode and quitEditMode. The service connection,
 * the player callbacks and a local broadcast receiver keep the controls in step with what the
 * service plays.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.BaseActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.adapter.MusicAdapter;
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
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.MusicPlayerService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.FlurryUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.view.MusicPlayView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 * 音乐管理器: 歌曲列表和播放器
 */
public class MusicFragment extends BaseFragment implements View.OnClickListener, IFragmentBack, IFragmentCopy, IFragmentCut, IFragmentDelete, IFragmentEditMode {

    /**
     * Inflated once; onDestroy uses it as the sign that the receiver was registered and the
     * service bound.
     */
    private View root;
    private View ll_edit;
    private TextView tv_name;
    private ImageView iv_back;
    private TextView tv_edit;
    private ImageView iv_selected_all;
    private RecyclerView recyclerView;
    private View loading_view;
    private View layout_empty;

    /**
     * Player panel, shown once a song is tapped or the service turns out to be playing one of this
     * list.
     */
    private View ll_player;
    private MusicPlayView musicPlayView;
    private TextView tv_music_title;
    private TextView tv_music_album;
    private ImageView iv_music_pic;
    private ImageView iv_play;

    private boolean isEdit = false;
    /**
     * State of the select-all box; reset on leaving edit mode.
     */
    private boolean isSelectAll = false;

    private MusicAdapter musicAdapter;
    /**
     * Shared with the adapter, the player view and the service, so it is refilled in place rather
     * than replaced.
     */
    private ArrayList<DocumentInfoWrap> documentWraps = new ArrayList<>();
    /**
     * Picked songs; each path that flips a wrap's flag also adds it here or removes it.
     */
    private ArrayList<DocumentInfo> pickBeans = new ArrayList<>();

    private MHandler handler;
    private RootInfo currentRootInfo;
    private DocumentInfo currentDocumentInfo;
    /**
     * Only 1 is handled; onCreateLoader throws for any other value.
     */
    private int mType = 1;
    private BaseActivity.State mState;

    /**
     * Set when the bind connects and cleared on disconnect; each use checks it for null.
     */
    private MusicPlayerService musicPlayerService;
    /**
     * The song the disc pager shows, kept so the pager is moved only when the service plays
     * another one.
     */
    private int currentPosition = 0;

    public static MusicFragment getInstance() {
        return new MusicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryUtil.flurryInterface("MusicFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_music, container, false);
            initView();
            // initView binds the service before the data loads, so showPlaying runs from both the
            // connection and the load, and whichever comes last shows the playing song.
            initData();
        }
        return root;
    }

    private void initView() {
        ll_edit = root.findViewById(R.id.ll_edit);
        tv_name = (TextView) root.findViewById(R.id.tv_name);
        iv_back = (ImageView) root.findViewById(R.id.iv_back);
        tv_edit = (TextView) root.findViewById(R.id.tv_edit);
        iv_selected_all = (ImageView) root.findViewById(R.id.iv_selected_all);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycle_view);
        loading_view = root.findViewById(R.id.loading_view);
        layout_empty = root.findViewById(R.id.layout_empty);

        ll_player = root.findViewById(R.id.ll_player);
        musicPlayView = (MusicPlayView) root.findViewById(R.id.music_play_view);
        tv_music_title = (TextView) root.findViewById(R.id.tv_music_title);
        tv_music_album = (TextView) root.findViewById(R.id.tv_music_album);
        iv_music_pic = (ImageView) root.findViewById(R.id.iv_music_pic);
        iv_play = (ImageView) root.findViewById(R.id.iv_play);

        root.findViewById(R.id.ll_back).setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        iv_selected_all.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        root.findViewById(R.id.iv_next).setOnClickListener(this);
        root.findViewById(R.id.iv_last).setOnClickListener(this);

        musicAdapter = new MusicAdapter(getContext());
        musicAdapter.setDate(documentWraps);
        musicAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(musicAdapter);

        musicPlayView.setPlayInfoListener(playInfo);
        // Created here so it exists before initData posts the init message.
        handler = new MHandler(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("musicnotificaion.To.PLAY");
        filter.addAction("musicnotificaion.To.PAUSE");
        // Local broadcasts stay inside this process; the receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(musicStatusReceiver, filter);
        // BIND_AUTO_CREATE creates the service if it is not running; a tapped song also starts it,
        // so playback goes on after the unbind.
        getContext().bindService(new Intent(getContext(), MusicPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initData() {
        loading_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        // Everything except the loading view stays hidden until the first load finishes.
        recyclerView.setVisibility(View.GONE);
        ll_edit.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            currentRootInfo = bundle.getParcelable("rootInfo");
            currentDocumentInfo = bundle.getParcelable("documentInfo");
        }
        // Without a root in the arguments a worker thread fetches one; with one, loading starts
        // through the handler on the main thread.
        if (currentRootInfo == null) {
            new Thread(bindServiceRunnable).start();
        } else {
            handler.sendEmptyMessage(MHandler.msg_init_done);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing was registered or bound if the view was never created; unbindService throws for
        // a connection that is not bound, and that is ignored.
        if (root != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(musicStatusReceiver);
            try {
                getContext().unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
    }

    //绑定数据服务,获取音乐的rootInfo
    private Runnable bindServiceRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // The fragment's monitor is held so wait() may be called; each time the fragment is
            // notified, the host is asked for the service again.
            synchronized (MusicFragment.this) {
                try {
                    FDataService fDataService = null;
                    while (fDataService == null) {
                        if (getContext() instanceof IOperate) {
                            // Without an IOperate host the worker ends without loading anything.
                            fDataService = ((IOperate) getContext()).getDataService(MusicFragment.this);
                            if (fDataService == null) {
                                MusicFragment.this.wait();
                            }
                        } else {
                            return;
                        }
                    }
                    // Asks the service again and again until it returns an audio root, and stops
                    // once the fragment has left its activity.
                    while (currentRootInfo == null) {
                        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                            return;
                        }
                        currentRootInfo = fDataService.getAudiosRoot();
                    }
                    // The root's own document is resolved so the loader has a folder to list.
                    Uri uri = DocumentsContract.buildDocumentUri(currentRootInfo.authority, currentRootInfo.documentId);
                    currentDocumentInfo = DocumentInfo.fromUri(getContext().getContentResolver(), uri);
                    try {
                        // The found root is stored as arguments so a recreated fragment skips this
                        // worker; setArguments is not allowed once state is saved.
                        if (!isStateSaved()) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("rootInfo", currentRootInfo);
                            bundle.putParcelable("documentInfo", currentDocumentInfo);
                            setArguments(bundle);
                        }
                    } catch (Exception e) {
                    }
                    // Loading goes on from the main thread through MHandler.
                    handler.sendEmptyMessage(MHandler.msg_init_done);
                } catch (Exception e) {
                    // Any failure shows the empty view, on the main thread.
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

    private LoaderManager.LoaderCallbacks<DirectoryResult> mCallbacks = new LoaderManager.LoaderCallbacks<DirectoryResult>() {
        @Override
        public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
            Uri contentsUri;
            if (mType == 1) {
                contentsUri = DocumentsContract.buildChildDocumentsUri(currentDocumentInfo.authority, currentDocumentInfo.documentId);
            } else {
                throw new IllegalStateException("Unknown type " + mType);
            }
            if (mState.action == 5) {
                contentsUri = DocumentsContract.setManageMode(contentsUri);
            }
            return new DirectoryLoader(getContext(), mType, currentRootInfo, currentDocumentInfo, contentsUri, mState.userSortOrder);
        }

        @Override
        public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
            // A reload rebuilds the list in cursor order; a null result or cursor gives an empty
            // list.
            documentWraps.clear();
            Cursor c = result != null ? result.cursor : null;
            int size = c != null ? c.getCount() : 0;
            for (int i = 0; i < size; i++) {
                c.moveToPosition(i);
                DocumentInfoWrap wrap = new DocumentInfoWrap();
                wrap.documentInfo = DocumentInfo.fromDirectoryCursor(c);
                documentWraps.add(wrap);
            }
            musicAdapter.notifyDataSetChanged();
            // In edit mode, picks of the old list are dropped and the host is told; outside it,
            // nothing happens.
            selectAll(false);
            // The player view gets the same list object.
            musicPlayView.setMusicDataList(documentWraps);
            loading_view.setVisibility(View.GONE);
            ll_edit.setVisibility(View.VISIBLE);
            if (documentWraps.size() > 0) {
                layout_empty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                layout_empty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            showPlaying();
        }

        @Override
        public void onLoaderReset(Loader<DirectoryResult> loader) {
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicPlayerService = ((MusicPlayerService.MyBinder) service).getService();
            showPlaying();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicPlayerService = null;
        }
    };

    /**
     * When the service is already playing a song of this list (coming back from the
     * notification), the player opens on it.
     */
    private void showPlaying() {
        if (musicPlayerService == null || musicPlayerService.currentInfo == null || documentWraps.size() == 0) {
            return;
        }
        int index = musicPlayerService.currentIndex;
        // A service index outside this list leaves the player as it is.
        if (index < 0 || index >= documentWraps.size()) {
            return;
        }
        musicPlayerService.setDocumentWraps(documentWraps);
        ll_player.setVisibility(View.VISIBLE);
        showSong(index);
        updatePlayStatus(musicPlayerService.musicIsPlaying());
    }

    /**
     * Moves the disc pager to the song (quietly: no next/last is reported) and shows its title
     * and artwork.
     */
    private void showSong(int position) {
        // Example: the service is at 3 and the pager at 0, so the pager moves to 3 and
        // currentPosition becomes 3; at 3 already, only the song info is refreshed.
        if (position != currentPosition) {
            currentPosition = position;
            musicPlayView.setCurrentItem(position);
        } else {
            musicPlayView.notifyMusicInfoChanged(position);
        }
        musicPlayView.notifyMusicPicChanged(position);
    }

    private void updatePlayStatus(boolean isPlaying) {
        iv_play.setImageResource(isPlaying ? R.drawable.ic_music_pause : R.drawable.ic_music_play);
        // The view is toggled only when its state differs from the service's; otherwise it just
        // redraws.
        if (isPlaying != musicPlayView.isPlaying()) {
            musicPlayView.playOrPause();
        } else {
            musicPlayView.updateUI(isPlaying);
        }
    }

    private MusicAdapter.OnRecyclerViewItemClickListener itemClickListener = new MusicAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, Integer position) {
            // A null or out-of-range position is ignored.
            if (position == null || position < 0 || position >= documentWraps.size()) {
                return;
            }
            DocumentInfoWrap wrap = documentWraps.get(position);
            if (isEdit) {
                wrap.isSelected = !wrap.isSelected;
                musicAdapter.notifyItemChanged(position);
                if (wrap.isSelected) {
                    pickBeans.add(wrap.documentInfo);
                } else {
                    pickBeans.remove(wrap.documentInfo);
                }
                pickChanged();
            } else if (musicPlayerService != null) {
                //播放点击的歌曲
                getContext().startService(new Intent(getContext(), MusicPlayerService.class));
                // The service gets this list before playMusic, and position is the index into it.
                musicPlayerService.setDocumentWraps(documentWraps);
                ll_player.setVisibility(View.VISIBLE);
                showSong(position);
                musicPlayerService.playMusic(wrap.documentInfo, position);
            }
        }
    };

    private MusicPlayView.IPlayInfo playInfo = new MusicPlayView.IPlayInfo() {
        @Override
        public void onMusicInfoChanged(String musicName, String musicAlbum) {
            tv_music_title.setText(musicName);
            tv_music_album.setText(musicAlbum);
        }

        @Override
        public void onMusicPicChanged(Bitmap musicPicture) {
            iv_music_pic.setImageBitmap(musicPicture);
        }

        @Override
        public void onMusicChanged(MusicPlayView.MusicChangedStatus status) {
            if (musicPlayerService == null) {
                return;
            }
            switch (status) {
                // PLAY and PAUSE toggle the service only when its state differs, so a report that
                // matches the service changes nothing.
                case PLAY:
                    if (!musicPlayerService.musicIsPlaying()) {
                        musicPlayerService.playOrPause();
                    }
                    break;
                case PAUSE:
                    if (musicPlayerService.musicIsPlaying()) {
                        musicPlayerService.playOrPause();
                    }
                    break;
                case NEXT:
                    musicPlayerService.nextMusic();
                    // The service's new index becomes the shown position, so a PLAY broadcast for
                    // that song does not move the pager again.
                    currentPosition = musicPlayerService.currentIndex;
                    musicPlayView.notifyMusicInfoChanged(currentPosition);
                    break;
                case LAST:
                    musicPlayerService.lastMusic();
                    currentPosition = musicPlayerService.currentIndex;
                    musicPlayView.notifyMusicInfoChanged(currentPosition);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The service's play/pause broadcasts, also sent when the notification's buttons act: the
     * player follows the song and the state the service is in now (a broadcast arrives later
     * than the change it tells of).
     */
    private BroadcastReceiver musicStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to show until the service is bound and songs are listed.
            if (musicPlayerService == null || documentWraps.size() == 0) {
                return;
            }
            if ("musicnotificaion.To.PLAY".equals(intent.getAction())) {
                int index = musicPlayerService.currentIndex;
                // Only a song other than the shown one moves the pager, as when the notification
                // skips ahead.
                if (index >= 0 && index < documentWraps.size() && index != currentPosition) {
                    ll_player.setVisibility(View.VISIBLE);
                    showSong(index);
                }
            }
            // Both actions then set the button and disc from the service's current state, not from
            // the action name.
            updatePlayStatus(musicPlayerService.musicIsPlaying());
        }
    };

    /**
     * The host gets a copy, and the title shows its size; without an IOperate context neither
     * happens.
     */
    private void pickChanged() {
        if (getContext() instanceof IOperate) {
            ArrayList<DocumentInfo> result = new ArrayList<>();
            result.addAll(pickBeans);
            ((IOperate) getContext()).pick(result);
            tv_name.setText(getString(R.string.selected_sum, result.size()));
        }
    }

    /**
     * Outside edit mode this does nothing, so a reload never creates picks.
     */
    private void selectAll(boolean selected) {
        if (!isEdit) {
            return;
        }
        pickBeans.clear();
        for (DocumentInfoWrap wrap : documentWraps) {
            wrap.isSelected = selected;
            if (selected) {
                pickBeans.add(wrap.documentInfo);
            }
        }
        musicAdapter.notifyDataSetChanged();
        pickChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            if (getActivity() instanceof IOperate) {
                ((IOperate) getActivity()).onBack();
            }
        } else if (id == R.id.tv_edit) {
            // Edit mode is only requested here; enterEditMode is what switches it.
            if (!isEdit && getContext() instanceof IOperate) {
                ((IOperate) getContext()).wantEnterEditMode(this);
            }
        } else if (id == R.id.iv_selected_all) {
            // The box flips between picking all listed songs and none.
            isSelectAll = !isSelectAll;
            iv_selected_all.setImageResource(isSelectAll ? R.drawable.blue_select_check_box : R.drawable.select_check_box);
            selectAll(isSelectAll);
        } else if (id == R.id.iv_play) {
            musicPlayView.playOrPause();
        } else if (id == R.id.iv_next) {
            musicPlayView.next();
        } else if (id == R.id.iv_last) {
            musicPlayView.last();
        }
    }

    @Override
    public void enterEditMode() {
        // Picks are empty here: they are made only in edit mode, and quitEditMode clears them.
        isEdit = true;
        musicAdapter.setEdit(isEdit);
        iv_back.setImageResource(R.drawable.close);
        tv_edit.setVisibility(View.GONE);
        iv_selected_all.setVisibility(View.VISIBLE);
        musicAdapter.notifyDataSetChanged();
    }

    @Override
    public void quitEditMode() {
        // Undoes what enterEditMode changed and clears every wrap's flag along with the picks.
        isEdit = false;
        pickBeans.clear();
        musicAdapter.setEdit(isEdit);
        isSelectAll = false;
        iv_selected_all.setImageResource(R.drawable.select_check_box);
        iv_selected_all.setVisibility(View.GONE);
        tv_name.setText(R.string.music);
        iv_back.setImageResource(R.drawable.back);
        tv_edit.setVisibility(View.VISIBLE);
        for (DocumentInfoWrap wrap : documentWraps) {
            wrap.isSelected = false;
        }
        musicAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackListener() {
        // In edit mode, back is consumed and the host is asked to leave edit mode; otherwise back
        // falls through to the host.
        if (isEdit) {
            if (getContext() instanceof IOperate) {
                ((IOperate) getContext()).wantQuitEditMode(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public void delete(List<DocumentInfo> docs, boolean permanent) {
        // Deletion is left to the host, with the current folder passed along; a null or empty list
        // or a finishing activity is ignored.
        if (getActivity() != null && !getActivity().isFinishing() && docs != null && docs.size() > 0
                && getContext() instanceof IOperate) {
            ((IOperate) getContext()).onDeleteFilesRequested(currentDocumentInfo, docs, null, permanent);
        }
    }

    /**
     * Maps the activity intent's action to a number: open document 1, create document 2, get
     * content 3, open tree 4, anything else 6, so a launcher intent gives 6.
     */
    private void buildDefaultState() {
        mState = new BaseActivity.State();
        Intent intent = getActivity().getIntent();
        final String action = intent.getAction();
        if (Intent.ACTION_OPEN_DOCUMENT.equals(action)) {
            mState.action = 1;
        } else if (Intent.ACTION_CREATE_DOCUMENT.equals(action)) {
            mState.action = 2;
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            mState.action = 3;
        } else if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(action)) {
            mState.action = 4;
        } else {
            mState.action = 6;
        }
        if (mState.action == 1 || mState.action == 3) {
            mState.allowMultiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }
        // Get content and the fallback accept every type and allow several picks; other actions
        // use the MIME types extra, or else the intent's single type.
        if (mState.action == 3 || mState.action == 6) {
            mState.allowMultiple = true;
            mState.acceptMimes = new String[]{"*/*"};
        } else if (intent.hasExtra(Intent.EXTRA_MIME_TYPES)) {
            mState.acceptMimes = intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
        } else {
            mState.acceptMimes = new String[]{intent.getType()};
        }
        // Local only defaults to true when the extra is absent.
        mState.localOnly = intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, true);
        mState.forceAdvanced = intent.getBooleanExtra("android.content.extra.SHOW_ADVANCED", false);
        mState.showAdvanced = mState.forceAdvanced;
    }

    /**
     * 歌曲和选中状态
     */
    public static class DocumentInfoWrap {
        public DocumentInfo documentInfo;
        public boolean isSelected;
    }

    private static class MHandler extends Handler {
        private static final int msg_init_done = 10;
        private WeakReference<MusicFragment> fragmentWeakReference;

        MHandler(MusicFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MusicFragment fragment = fragmentWeakReference.get();
            // A message that arrives after the activity is gone is dropped.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            if (msg.what == msg_init_done) {
                // The state must exist before restartLoader, because onCreateLoader reads mState.
                fragment.buildDefaultState();
                fragment.getActivity().getLoaderManager().restartLoader(19, null, fragment.mCallbacks);
            }
        }
    }
}
