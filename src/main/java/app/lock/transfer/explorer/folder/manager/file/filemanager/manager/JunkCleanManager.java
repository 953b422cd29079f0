package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Looper;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.CacheDatabase;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListDetail;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkSectionItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkSizeBean;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnAdCacheFinishEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnAdScanEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnApkScanEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnCacheFinishEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnCacheScanEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnCleanAllEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnCleanSingleEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnJunkScanFinishEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnJunkScanPathEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnJunkScanStartEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnResidualFinishEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.eventbus.message.OnResidualScanEvent;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.JunkScanUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.SharedPreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

public class JunkCleanManager {

    private FMService mContext;

    private static JunkCleanManager mFactory;

    public CacheDatabase mCacheDatabase = null;

    private boolean isDBLoadingFinished = false;

    private JunkScanAction scanAction = null;

    public ArrayList<JunkSectionItemNode> junks = null;

    private JunkCleanManager(FMService context) {
        mContext = context;
        isDBLoadingFinished = false;
        mCacheDatabase = new CacheDatabase();
        initCacheDatabase();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    public static JunkCleanManager initInstance(FMService context) {
        if (mFactory != null) return mFactory;
        mFactory = new JunkCleanManager(context);
        return mFactory;
    }

    private void initCacheDatabase() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCacheDatabase.loadrulstring(mContext);
                finishDBLoad();
            }
        }).start();
    }

    public void unregister() {
        mFactory = null;
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    private synchronized void startScan() {
        if (scanAction == null && isDBLoadingFinished) {
            SharedPreferences shared = SharedPreferenceUtil.getStatShared(mContext);
            if (junks != null) {
                long time = shared.getLong("last_junkscan_date", 0L);
                if (System.currentTimeMillis() - time < 3 * 60 * 60 * 1000) {
                    finishWithoutScan();
                } else {
                    junks.clear();
                    scanWithCheckPermission();
                }
            } else {
                long time = shared.getLong("last_junkclean_date", 0L);
                if (System.currentTimeMillis() - time > 30 * 60 * 1000) {
                    scanWithCheckPermission();
                } else {
                    finishWithoutScan();
                }
            }
        }
    }

    private synchronized void scanAfterDBFinished() {
        if (scanAction == null) scanWithCheckPermission();
    }

    private void finishDBLoad() {
        Looper.prepare();
        SharedPreferences shared = SharedPreferenceUtil.getStatShared(mContext);
        long time = shared.getLong("last_junkclean_date", 0L);
        if (System.currentTimeMillis() - time > 3 * 60 * 60 * 1000) {
            scanAfterDBFinished();
        }
        isDBLoadingFinished = true;
    }

    /**
     * 存储数据，调用Action的release方法，终止扫描
     */
    public void finishScan() {
        JSONArray array = new JSONArray();
        if (junks != null) {
            for (JunkSectionItemNode item : junks) {
                array.put(item.toJson());
            }
        }
        JunkScanUtil.writeScanJunkFile(mContext, array.toString());
        SharedPreferenceUtil.getStatShared(mContext).edit().putLong("last_junkscan_date", System.currentTimeMillis()).apply();
        if (scanAction != null) {
            OnJunkScanFinishEvent event = new OnJunkScanFinishEvent();
            event.junkSizeBean = getJunkSize();
            EventBus.getDefault().post(event);
            scanAction.release();
        }
        scanAction = null;
    }

    /**
     * 当上一次扫描结果还有效时直接返回之前的结果
     */
    public void finishWithoutScan() {
        JSONArray array = new JSONArray();
        if (junks != null) {
            for (JunkSectionItemNode item : junks) {
                array.put(item.toJson());
            }
        }
        JunkScanUtil.writeScanJunkFile(mContext, array.toString());
        JunkScanUtil.writeCleanJunkFile(mContext, array.toString());
        OnJunkScanFinishEvent event = new OnJunkScanFinishEvent();
        event.junkSizeBean = getJunkSize();
        EventBus.getDefault().post(event);
    }

    public void dispatchJunkScanPath(String path) {
        OnJunkScanPathEvent event = new OnJunkScanPathEvent();
        event.path = path;
        EventBus.getDefault().post(event);
    }

    public void dispatchCacheSize(long size) {
        OnCacheScanEvent event = new OnCacheScanEvent();
        event.size = size;
        EventBus.getDefault().post(event);
    }

    public void dispatchADCacheSize(long size) {
        OnAdScanEvent event = new OnAdScanEvent();
        event.size = size;
        EventBus.getDefault().post(event);
    }

    public void dispatchResidualSize(long size) {
        OnResidualScanEvent event = new OnResidualScanEvent();
        event.size = size;
        EventBus.getDefault().post(event);
    }

    public void dispatchApkSize(long size) {
        OnApkScanEvent event = new OnApkScanEvent();
        event.size = size;
        EventBus.getDefault().post(event);
    }

    /**
     * 清理界面展开项中的单一清理
     *
     * @param section
     * @param position
     */
    public void cleanJunk(int section, int position, int subposition) {
        String junkContent = JunkScanUtil.readSingleCleanJunkFile(mContext);
        JunkItemNode node = new JunkItemNode(junkContent);
        if (junks != null) {
            synchronized (junks) {
                if (subposition == -1) {
                    // 清理整组的情况
                    junks.get(section).remove(position);
                } else {
                    // 清理单个数据
                    JunkListDetail removedContent = junks.get(section).getItems().get(position).expandableContent.remove(subposition);
                    junks.get(section).getContent().size -= removedContent.size;
                    junks.get(section).getItems().get(position).getContent().size -= removedContent.size;
                    if (junks.get(section).getItems().get(position).expandableContent.size() == 0) {
                        junks.get(section).getItems().remove(position);
                    }
                }
                boolean finishClean = true;
                for (JunkSectionItemNode item : junks) {
                    if (item.getItems().size() > 0) {
                        finishClean = false;
                        break;
                    }
                }
                if (finishClean) finishClean();
            }
        }
        new JunkCleanAction(mContext, this, node).start();
    }

    /**
     * 清理所有已勾选的垃圾项
     */
    public void cleanJunks() {
        String junkContent = JunkScanUtil.readCleanJunkFile(mContext);
        List<JunkSectionItemNode> delJunks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(junkContent);
            for (int i = 0; i < array.length(); i++) {
                delJunks.add(new JunkSectionItemNode(array.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (junks != null) {
            synchronized (junks) {
                for (int i = 0; i < delJunks.size(); i++) {
                    List<JunkItemNode> delItemNodes = delJunks.get(i).getItems();
                    for (int j = delItemNodes.size() - 1; j >= 0; j--) {
                        if (delItemNodes.get(j).checkType == 2) {
                            junks.get(i).remove(j);
                        }
                    }
                }
                boolean finishClean = true;
                for (JunkSectionItemNode item : junks) {
                    if (item.getItems().size() > 0) {
                        finishClean = false;
                        break;
                    }
                }
                if (finishClean) finishClean();
            }
        }
        new JunkCleanAction(mContext, this, delJunks).start();
    }

    public void finishClean() {
        junks = null;
        SharedPreferenceUtil.getStatShared(mContext).edit().putLong("last_junkclean_date", System.currentTimeMillis()).apply();
    }

    public JunkSizeBean getJunkSize() {
        JunkSizeBean bean = new JunkSizeBean();
        long totalSize = 0L;
        if (junks != null && junks.size() > 0) {
            for (JunkSectionItemNode junk : junks) {
                totalSize += ((JunkSectionItemNode) junk).getSelectedJunkSize();
            }

            bean.totalSize = totalSize;
            bean.cacheSize = junks.get(0).getContent().size;
            bean.adCacheSize = junks.get(1).getContent().size;
            bean.residualSize = junks.get(2).getContent().size;
        } else {
            bean.totalSize = 0L;
            bean.residualSize = 0L;
            bean.cacheSize = 0L;
            bean.adCacheSize = 0L;
        }
        return bean;
    }

    public void onEventAsync(OnJunkScanStartEvent event) {
        startScan();
    }

    public void onEventAsync(OnCleanSingleEvent event) {
        cleanJunk(event.section, event.position, event.subposition);
    }

    public void onEventAsync(OnCleanAllEvent event) {
        cleanJunks();
    }

    public void setFinishCache() {
        OnCacheFinishEvent event = new OnCacheFinishEvent();
        EventBus.getDefault().post(event);

    }

    public void setFinishAdCache() {
        OnAdCacheFinishEvent event = new OnAdCacheFinishEvent();
        EventBus.getDefault().post(event);
    }

    public void setFinishResidual() {
        OnResidualFinishEvent event = new OnResidualFinishEvent();
        EventBus.getDefault().post(event);
    }

    public void scanWithCheckPermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(mContext, perms)){
            scanAction = new JunkScanAction(mContext, this);
            try {
                scanAction.start();
            } catch (Exception e) {
            }
        } else {
            finishWithoutScan();
        }
    }
}
