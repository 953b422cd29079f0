package app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The junk rules shipped in assets/junk_rules.json: cache paths per package, residual folders
 * with the apps that own them, custom cache folders and the folders searched for APK files.
 * Paths are relative to a storage root.
 */
public class CacheDatabase {

    private static final String RULES_FILE = "junk_rules.json";

    private static CacheDatabase instance;

    private final Object mDbLock = new Object();
    private final Map<String, List<CacheRecord>> cachesMap = new HashMap<>();
    private final Map<String, List<AppInfo>> residualMap = new HashMap<>();
    private final Map<String, CustomFolder> customFolderMap = new HashMap<>();
    private final List<String> apkScanPathConstantList = new ArrayList<>();

    public CacheDatabase() {
        instance = this;
    }

    public static CacheDatabase getInstance() {
        return instance;
    }

    public Object getmDbLock() {
        return mDbLock;
    }

    /**
     * Reads the rules file. A missing or broken file leaves the rules read so far.
     */
    public void loadrulstring(Context context) {
        synchronized (mDbLock) {
            try {
                InputStream in = context.getAssets().open(RULES_FILE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                in.close();
                JSONObject rules = new JSONObject(out.toString("UTF-8"));

                JSONArray caches = rules.getJSONArray("cache");
                for (int i = 0; i < caches.length(); i++) {
                    JSONObject o = caches.getJSONObject(i);
                    CacheRecord record = new CacheRecord();
                    record.PackageName = o.getString("package");
                    record.AppName = o.optString("app");
                    record.CacheName = o.getString("name");
                    record.CachePath = o.getString("path");
                    record.IsRegexFormat = o.optInt("regex");
                    record.IsSuggestToRemove = o.optInt("suggest");
                    if (!cachesMap.containsKey(record.PackageName)) cachesMap.put(record.PackageName, new ArrayList<CacheRecord>());
                    cachesMap.get(record.PackageName).add(record);
                }

                JSONArray residuals = rules.getJSONArray("residual");
                for (int i = 0; i < residuals.length(); i++) {
                    JSONObject o = residuals.getJSONObject(i);
                    AppInfo ai = new AppInfo();
                    ai.PackageName = o.getString("package");
                    ai.AppName = o.getString("app");
                    String path = o.getString("path");
                    if (!residualMap.containsKey(path)) residualMap.put(path, new ArrayList<AppInfo>());
                    residualMap.get(path).add(ai);
                }

                JSONArray customs = rules.getJSONArray("custom");
                for (int i = 0; i < customs.length(); i++) {
                    JSONObject o = customs.getJSONObject(i);
                    CustomFolder cf = new CustomFolder(o.getString("path"), o.getString("desc"));
                    cf.isRegular = o.optBoolean("regular");
                    cf.isAdviced = o.optBoolean("advice", cf.isAdviced);
                    customFolderMap.put(cf.path, cf);
                }

                JSONArray apks = rules.getJSONArray("apk");
                for (int i = 0; i < apks.length(); i++) {
                    apkScanPathConstantList.add(apks.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new map each call, so a scan may empty its copy.
     */
    public Map<String, CustomFolder> initCustomFolder() {
        return new HashMap<>(customFolderMap);
    }

    public Map<String, List<CacheRecord>> getCachesMap() {
        return cachesMap;
    }

    public Map<String, List<AppInfo>> getResidualMap() {
        return residualMap;
    }

    public List<String> getApkScanPathConstantList() {
        return apkScanPathConstantList;
    }

    /**
     * An app that owns a residual folder. PackageName may join several packages with "+".
     */
    public static class AppInfo {
        public String PackageName;
        public String AppName;
    }

    /**
     * One cache path of a package. With IsRegexFormat 1 a "<<<" segment of CachePath is a regex
     * that every child of the folder before it is matched against.
     */
    public static class CacheRecord {
        public String PackageName;
        public String AppName;
        public String CacheName;
        public String CachePath;
        public int IsRegexFormat;
        public int IsSuggestToRemove;
    }

    /**
     * A folder of cache files no installed app keeps. A regular one offers only its db files and
     * empty folders.
     */
    public static class CustomFolder {
        public String path;
        public String desc;
        public boolean isRegular = false;
        public boolean isAdviced = true;

        public CustomFolder(String path, String desc) {
            this.path = path;
            this.desc = desc;
        }
    }
}
