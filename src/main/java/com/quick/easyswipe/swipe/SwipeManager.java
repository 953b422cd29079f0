/*
 * Process-wide singleton that holds the application, the launcher data loader, the menu
 * configuration and several optional callbacks. init stores the application and registers the
 * loader for package and locale or configuration broadcasts. Until then the global context is null
 * and hasInitialized is false. setLauncher attaches the swipe service as the loader's callback and
 * returns the loader, registering receivers first if needed. The menu list is created lazily with
 * a fixed default order.
 */
package com.quick.easyswipe.swipe;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.quick.easyswipe.R;
import com.quick.easyswipe.callback.EasySwipeFunctionCallback;
import com.quick.easyswipe.callback.EasySwipeViewCallback;
import com.quick.easyswipe.callback.FloatingViewCallback;
import com.quick.easyswipe.callback.QuickSwitchCallback;
import com.quick.easyswipe.callback.ServerConfigCallback;
import com.quick.easyswipe.swipe.common.AppConfig;
import com.quick.easyswipe.swipe.service.SwipeService;
import com.quick.easyswipe.type.MenuType;

import java.util.ArrayList;
import java.util.List;

public class SwipeManager {
    private static SwipeManager instance;
    private int customMenuIconRes = R.drawable.swipe_ic_menu_function;

    private Application application;
    private LauncherDataLoader launcherReceiver;
    private ArrayList<FunctionItem> itemFunctions;

    private EasySwipeFunctionCallback easySwipeFunctionCallback;
    private EasySwipeViewCallback easySwipeViewCallback;
    private FloatingViewCallback floatingViewCallback;
    private QuickSwitchCallback quickSwitchCallback;
    private ServerConfigCallback serverConfigCallback;
    private List<MenuType.MenuItem> menuItems;
    public boolean isSingleMenu = false;

    /**
     * Creation happens under the class lock, so concurrent first calls share one instance.
     */
    public static SwipeManager getInstance(){
        synchronized (SwipeManager.class){
            if(instance == null)
                instance = new SwipeManager();
            return instance;
        }
    }

    /**
     * Must run before anything reads the global context; AppItem icon loading and the loader's
     * default data both use it.
     */
    public void init(Application app){
        application = app;
        registerReceivers();
    }

    /**
     * Without an application there is nothing to register on, so the loader stays null. The
     * package filter needs the package data scheme because package broadcasts carry a package URI
     * and would not match without it. The same loader is registered under both filters and so
     * receives both groups of actions.
     */
    private void registerReceivers(){
        if(application == null)
            return;
        //注册应用程序安装 卸载和更新的监听服务
        launcherReceiver = new LauncherDataLoader(application);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        application.registerReceiver(launcherReceiver, filter);
        //注册程序语言和配置改变的监听
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        application.registerReceiver(launcherReceiver, filter);
    }

    public boolean hasInitialized(){
        return (launcherReceiver!= null&&application!=null);
    }
    public void setQuickSwitchCallback(QuickSwitchCallback quickSwitchCallback) {
        this.quickSwitchCallback = quickSwitchCallback;
    }

    public QuickSwitchCallback getQuickSwitchCallback() {
        return quickSwitchCallback;
    }

    public void setEasySwipeViewCallback(EasySwipeViewCallback easySwipeViewCallback) {
        this.easySwipeViewCallback = easySwipeViewCallback;
    }

    public EasySwipeViewCallback getEasySwipeViewCallback() {
        return easySwipeViewCallback;
    }

    public void setServerConfigCallback(ServerConfigCallback serverConfigCallback) {
        this.serverConfigCallback = serverConfigCallback;
    }

    public FloatingViewCallback getFloatingViewCallback() {
        return floatingViewCallback;
    }

    public EasySwipeFunctionCallback getEasySwipeFunctionCallback() {
        return easySwipeFunctionCallback;
    }

    public ArrayList<FunctionItem> getItemFunctions() {
        return itemFunctions;
    }

    public int getCustomMenuIconRes() {
        return customMenuIconRes;
    }

    public boolean isSingleMenu() {
        return isSingleMenu;
    }

    /**
     * The default order is tools, favorites, recent, and the loader binds menus in this order.
     * Later calls return the same list object, so a caller that changes it changes the menu for
     * every other caller.
     */
    public synchronized List<MenuType.MenuItem> getMenuItems(){
        if(menuItems == null){
            menuItems = new ArrayList<MenuType.MenuItem>();
            menuItems.clear();
            menuItems.add(MenuType.MenuItem.MENU_TOOLS);
            menuItems.add(MenuType.MenuItem.MENU_FAVORITE);
            menuItems.add(MenuType.MenuItem.MENU_RECENT);
            isSingleMenu = false;
        }
        return menuItems;
    }

    public ServerConfigCallback getServerConfigCallback() {
        return serverConfigCallback;
    }

    public Context getGlobalContext(){
       // Returns null before init, so callers must handle that case.
       return application != null?application.getApplicationContext():null;
    }

    public String getPkgName(){
        Context app =getGlobalContext();
        // Falls back to an empty string before init.
        String selfPkgName=app ==null? "": app.getPackageName();
        if (AppConfig.DEBUG) {
            Log.v("easy-swipe", "selfPkgName: " + selfPkgName);
        }
        return selfPkgName;
    }

    /**
     * Before init, registerReceivers returns early, so this returns null and no callback is
     * attached. The service becomes the loader's callback, which the loader holds only weakly.
     */
    public LauncherDataLoader setLauncher(SwipeService launcher){
        if(launcherReceiver == null){
            registerReceivers();
        }
        if(launcherReceiver!=null)
            launcherReceiver.initCallBack(launcher);
        return launcherReceiver;
    }
}
