/*
 * Loads and delivers the data behind the swipe menu: default favorites and tools on first run, the
 * full set of available quick-switch tools, per-menu data, then the launchable apps and the home
 * app. A single callback is held weakly, and each delivery first checks that it is still alive; a
 * collected callback means nothing is delivered. loadData runs the synchronous steps in a fixed
 * order between the start and finish notifications, then passes the app scan to TaskRunner. The
 * loader is also the broadcast receiver that SwipeManager registers for package and configuration
 * changes.
 */
package com.quick.easyswipe.swipe;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.quick.easyswipe.R;
import com.quick.easyswipe.task.TaskRunner;
import com.quick.easyswipe.swipe.common.AppConfig;
import com.quick.easyswipe.swipe.common.util.AppInstallChecker;
import com.quick.easyswipe.swipe.common.util.LanguageUtil;
import com.quick.easyswipe.swipe.common.util.PreferenceStore;
import com.quick.easyswipe.swipe.item.AppItemStorage;
import com.quick.easyswipe.swipe.item.RecentAppStore;
import com.quick.easyswipe.swipe.item.ToolsItemStorage;
import com.quick.easyswipe.type.MenuType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LauncherDataLoader extends BroadcastReceiver {
    private Application application;
    private AppList appList;
    private ToolsList toolsList;
    /**
     * Weak, so the loader does not keep the callback alive; each initCallBack call replaces it.
     */
    private WeakReference<LauncherCallback> callbacks;

    public LauncherDataLoader(Application application) {
        this.application = application;
        this.appList = new AppList();
        this.toolsList = new ToolsList(application);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        intent.getAction();
    }

    public void initCallBack(LauncherCallback callback) {
        callbacks = new WeakReference<>(callback);
    }

    /**
     * bindFinish is sent before the TaskRunner task, so the all-apps list arrives through
     * bindAllApps after the finish notification. An exception in a synchronous step skips every
     * later step, including bindFinish and the task.
     */
    public void loadData() {
        try {
            // 通知加载开始
            notifyStart();
            // 加载默认收藏和快捷开关数据
            loadDefaultFavorites();

            //加载所有快捷开关数据
            loadDefaultAllSwitchTools();
            // 绑定菜单数据
            bindMenuData();
            // 通知有加载结束
            notifyFinish();
            TaskRunner.run(new Runnable() {
                @Override
                public void run() {
                    saveLanguage();
                    loadAndBindAllApps();
                    addHomePackages();
                }
            });
        } catch (Exception e) {
            if (AppConfig.DEBUG) Log.d("easy-swipe", e.getMessage());
        }
    }

    public AppList getAllAppsList() {
        return appList;
    }

    public ToolsList getAllToolsList() {
        return toolsList;
    }

    public ArrayList<AppItem> loadFavorites(Context context) {
        return AppItemStorage.getItemAppSPData(context);
    }

    public ArrayList<ToolItem> loadTools(Context context) {
        return ToolsItemStorage.getItemToolsSPData(context);
    }

    private void notifyStart() {
        if (callbacks != null && callbacks.get() != null) {
            callbacks.get().bindStart();
        }
    }

    private void loadDefaultFavorites() {
        loadDefaultFavoritesIfNecessary(R.xml.swipe_default_workspace);
    }

    /**
     * Writes the defaults from the workspace XML only while the isFirstLoad flag in the
     * loadfavorite preferences is false. The flag is set only after both storage calls succeed, so
     * a throw there leaves it false and the defaults are tried again next time. commit stores the
     * flag before returning, and synchronized stops two callers from both seeing false.
     */
    public synchronized void loadDefaultFavoritesIfNecessary(final int workspaceResId) {
        final SharedPreferences sharedPrefs = this.application.getSharedPreferences("loadfavorite", 0);
        if (!sharedPrefs.getBoolean("isFirstLoad", false)) {
            AppItemStorage.setDefaultItemAppData(SwipeManager.getInstance().getGlobalContext(), workspaceResId);
            ToolsItemStorage.setDefaultItemToolsData(SwipeManager.getInstance().getGlobalContext(), workspaceResId);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("isFirstLoad", true);
            editor.commit();
        }
    }

    /**
     * Pairs the action and title arrays by index, so the two resource arrays must share their
     * order, and the loop throws if there are fewer titles than actions. Actions the tool storage
     * reports as unavailable are dropped, and the result replaces the tool list's full set.
     */
    public void loadDefaultAllSwitchTools() {
        ArrayList<ToolItem> allSwipeTools = new ArrayList();
        String[] allSwipeToolsAction = application.getResources().getStringArray(R.array.swipe_tools_action_array);
        String[] allSwipeToolsTitle = application.getResources().getStringArray(R.array.swipe_tools_title_array);
        for (int i = 0; i < allSwipeToolsAction.length; i++) {
            ToolItem allSwipeTool = new ToolItem();
            allSwipeTool.title = allSwipeToolsTitle[i];
            allSwipeTool.action = allSwipeToolsAction[i];
            if (ToolsItemStorage.isAvailableToolsItem(application, allSwipeTool.action)) {
                allSwipeTools.add(allSwipeTool);
            }
        }
        if (toolsList == null) {
            toolsList = new ToolsList(application);
        }
        toolsList.setAllSwipeTools(allSwipeTools);
    }

    /**
     * Binds only the menus SwipeManager lists, in that list's order; recent apps go through the
     * recent-app store instead of the callback, and menu types without a case are ignored.
     */
    private void bindMenuData() {
        List<MenuType.MenuItem> menuItems = SwipeManager.getInstance().getMenuItems();
        for (MenuType.MenuItem menuItem : menuItems) {
            if (AppConfig.DEBUG) Log.d("easy-swipe", "bindMenuData菜单选项item--->" + menuItem.toString());
            switch (menuItem) {
                case MENU_FAVORITE:
                    bindFavoritesData();
                    break;
                case MENU_TOOLS:
                    bindToolsData();
                    break;
                case MENU_RECENT:
                    loadRecentApps();
                    break;
                case MENU_FUNCTION:
                    bindFunctionData();
                    break;
            }
        }
    }

    private void bindFavoritesData() {
        if (callbacks != null && callbacks.get() != null) {
            callbacks.get().bindFavorites(loadFavorites(application));
        }
    }

    private void bindToolsData() {
        if (callbacks != null && callbacks.get() != null) {
            callbacks.get().bindSwitch(loadTools(application));
        }
    }

    private void loadRecentApps() {
        RecentAppStore.loadRecentAppList(false);
    }

    private void bindFunctionData() {
        if (callbacks != null && callbacks.get() != null) {
            callbacks.get().bindFunction(SwipeManager.getInstance().getItemFunctions());
        }
    }

    private void notifyFinish() {
        if (callbacks != null && callbacks.get() != null) {
            callbacks.get().bindFinish();
        }
    }

    /**
     * Rebuilds appList.allApps in place from the deduplicated launcher activities; a failure
     * partway keeps the items added before it. The callback gets a separate copy, so changing that
     * list does not touch allApps. synchronized serialises this with the loader's other
     * synchronized methods.
     */
    public synchronized void loadAndBindAllApps() {
        try {
            Intent it = new Intent("android.intent.action.MAIN", null);
            it.addCategory("android.intent.category.LAUNCHER");
            PackageManager pm = application.getPackageManager();
            List<ResolveInfo> packages = AppInstallChecker.removeRepeat(pm.queryIntentActivities(it, 0));
            if (appList == null) {
                appList = new AppList();
            }
            if (appList.allApps.size() > 0) {
                appList.allApps.clear();
            }
            for (int i = 0; i < packages.size(); i++) {
                appList.allApps.add(new AppItem(pm, packages.get(i)));
            }
        } catch (Exception e) {
            if (AppConfig.DEBUG) e.printStackTrace();
        }
        ArrayList<AppItem> allApps = new ArrayList();
        if (allApps.size() > 0) {
            allApps.clear();
        }
        allApps.addAll(appList.allApps);
        if (callbacks != null && callbacks.get() != null) {
            callbacks.get().bindAllApps(allApps);
        }
    }

    /**
     * Stores the current language under swipe_language; any failure is ignored so the later steps
     * in the task still run.
     */
    private void saveLanguage() {
        try {
            String language = LanguageUtil.getDefaultLanguageDetailStr();
            PreferenceStore.getInstance(SwipeManager.getInstance().getGlobalContext()).putString("swipe_language", language);
            if (AppConfig.DEBUG) Log.d("easy-swipe", "获取到的语言:" + language);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the list lazily in the same way as loadAndBindAllApps, then fills the home list
     * through AppList's home-activity query.
     */
    private synchronized void addHomePackages() {
        if (appList == null) {
            appList = new AppList();
        }
        appList.addHomePackage(application);
    }

    /**
     * bindStart and bindFinish bracket the synchronous binds in loadData, while bindAllApps is
     * called from the TaskRunner task.
     */
    public interface LauncherCallback {
        void bindAllApps(ArrayList<AppItem> arrayList);

        void bindFavorites(ArrayList<AppItem> arrayList);

        void bindFinish();

        void bindFunction(ArrayList<FunctionItem> arrayList);

        void bindStart();

        void bindSwitch(ArrayList<ToolItem> arrayList);
    }
}
