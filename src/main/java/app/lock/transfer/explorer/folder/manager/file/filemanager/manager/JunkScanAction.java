/*
 * Scans storage for removable junk on four background threads and posts each finding to a
 * main-looper handler. The handler files each finding into one of four section nodes and reports
 * running totals to the owning JunkCleanManager. One thread matches installed packages against
 * database cache records, and one looks for folders left by packages that are not installed. One
 * gathers package files plus custom, rule-based and thumbnail folders, and one checks common
 * per-package cache folders and then empty folders, logs and temp files. When all four finish
 * codes have arrived, the handler copies the sections into the manager and calls finishScan.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.CacheDatabase;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.CacheDatabase.AppInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.CacheDatabase.CacheRecord;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.CacheDatabase.CustomFolder;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListModel;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkScanItem;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkSectionItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.AppUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.JunkScanUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.StringUtils;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.junkclean.AssistantUtil;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.junkclean.IgnoreEmptyFolderConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JunkScanAction{
	/**
	 * Scratch set filled by the two recursive sub-file collectors. It is replaced and read only
	 * inside synchronized(this) blocks, so the APK thread and the fourth thread never fill it at
	 * the same time; addCustomFolder copies it into the model before the block ends.
	 */
	Set<String> pathSets; 
	/**
	 * Generation number of this instance, taken from the static counter at construction. The
	 * handler drops every message whose instance generation differs from the counter's current
	 * value, so only the most recently constructed scan changes state. Example: after two
	 * constructions the counter is 2, and messages from the instance holding version 1 are
	 * ignored.
	 */
	private int version = 0; 
	/**
	 * Incremented by every constructor call and shared by all instances; it is the value the
	 * handler compares each instance's version against.
	 */
	private static int count = 0; 
    /**
     * The four section nodes, in the fixed order built by initJunkSections. The handler addresses
     * them by index, so inserting or reordering a section changes where each message kind lands.
     * release() sets this to null, after which the handler adds nothing.
     */
    private ArrayList<JunkSectionItemNode> junks = null;
    /**
     * Wall-clock start of the empty-folder pass, set by scanForEmptyFolder. scanInfoFolderForEmpty
     * stops descending once 30 seconds have passed since this moment.
     */
    long startEmptyScanTime = 0;
    /**
     * Result sets of the empty-folder pass. They are created on the fourth thread just before
     * scanForEmptyFolder runs, which clears and fills them and then posts one grouped entry for
     * each non-empty set.
     */
    Set<String> resultEmptyFileSet;
    Set<String> normalLogFileSet;
    Set<String> normalTempFileSet;
    /**
     * Package name to cache records, copied from the database's map so that release() clears only
     * this instance's HashMap. The copy is shallow, so the record lists inside are the same
     * objects the database holds.
     */
    Map<String,List<CacheRecord>> cachesMap = null;
    /**
     * Residual search name to the packages that own it. A key may carry <<< (one path element
     * given as a pattern) or two >>> markers (a pattern for sibling folders); scanForResidualJunk
     * expands both forms.
     */
    Map<String,List<AppInfo>>residualMap = null;
   
    /**
     * Relative custom folder path to its description and flags. scanCustomFolders looks each key
     * up under every search root.
     */
    Map<String,CustomFolder> mCustomFolderMap = null;
    FMService mContext = null;
    /**
     * Installed package name to app name, loaded once at construction. Every installed-check in
     * this class reads this map, so a package installed or removed during a scan is not noticed.
     */
    Map<String,String> installedAppMap;
    /**
     * Storage roots. Every relative path in this class is appended to each root in turn, so the
     * same relative folder can be reported once per root.
     */
    List<String>searchPathList = null;
    JunkCleanManager mManager = null; 
    
    /**
     * Running totals per section. They are changed only by the handler on the main looper, sent to
     * the manager after each accepted item, and reset by start().
     */
    long cacheSize = 0;
    long residualSize = 0;
    long apkSize = 0;
    long adCacheSize = 0;
    
    /**
     * Each flag is set by its matching finish message. finishScan is called by whichever of the
     * four messages finds the other three flags already set.
     */
    boolean cacheFinish = false;
    boolean apkFinish = false;
    boolean adcacheFinish = false;
    boolean residualFinish = false;

    private String language = Locale.getDefault().getLanguage(); 
    private JunkScanHanlder mHandler = null;
    
    /**
     * Takes the next generation number, then loads installed packages, search roots, custom
     * folders and copies of the database cache and residual maps before any thread runs. The
     * handler is created last because it binds to mContext's main looper.
     */
    public JunkScanAction(FMService context,JunkCleanManager manager){
    	count ++;
    	version  = count;
    	mContext = context;
    	mManager = manager;
    	
    	installedAppMap = AppUtil.getInstalledAppMap(mContext);
    	searchPathList = JunkScanUtil.getSearchPathList(mContext);
    	mCustomFolderMap = mManager.mCacheDatabase.initCustomFolder();
    	cachesMap = new HashMap<String, List<CacheRecord>>(mManager.mCacheDatabase.getCachesMap());

    	residualMap = new HashMap<String, List<AppInfo>>(mManager.mCacheDatabase.getResidualMap());
    	initJunkSections();
    	mHandler = new JunkScanHanlder(this);
    }
    
    /**
     * Builds the four sections, each starting checked, open, with size 0 and checkType 2. The
     * index passed to add is the one the handler relies on: 0 receives cache items, 1 grouped
     * folder and file entries, 2 residual items and 3 package files.
     */
    private void initJunkSections(){
    	junks = new ArrayList<JunkSectionItemNode>();
    	JunkSectionItemNode adCacheSection = new JunkSectionItemNode();
    	JunkScanItem adCacheItem = new JunkScanItem();
    	adCacheItem.nameResID = R.string.junk_app_cache;
    	adCacheItem.size = 0;
    	adCacheSection.setContent(adCacheItem);
    	adCacheSection.setCheckStatus(true);
    	adCacheSection.open();
    	adCacheSection.checkType = 2;
    	junks.add(0, adCacheSection);
    	
    	JunkSectionItemNode cacheSection = new JunkSectionItemNode();
		JunkScanItem cacheItem = new JunkScanItem();
		cacheItem.nameResID = R.string.junk_ad_cache;
		cacheItem.size = 0;
		cacheSection.setContent(cacheItem);
		cacheSection.setCheckStatus(true);
		cacheSection.open();
		cacheSection.checkType = 2;
		junks.add(1, cacheSection);
		
		JunkSectionItemNode residual = new JunkSectionItemNode();
		JunkScanItem residualItem = new JunkScanItem();
		residualItem.nameResID = R.string.junk_residual;
		residualItem.size = 0;
		residual.setContent(residualItem);
		residual.setCheckStatus(true);
		residual.open();
		residual.checkType = 2;
		junks.add(2, residual);
		
		JunkSectionItemNode apk = new JunkSectionItemNode();
		JunkScanItem apkItem = new JunkScanItem();
		apkItem.nameResID = R.string.all_package;
		apkItem.size = 0;
		apk.setContent(apkItem);
		apk.setCheckStatus(true);
		apk.open();
		apk.checkType = 2;
		junks.add(3, apk);
    }
    
    /**
     * Resets totals and finish flags, then starts the four threads so they run in parallel. Each
     * Thread field is created with the instance, and a Java Thread can be started only once, so a
     * second call on the same instance throws IllegalThreadStateException. A new scan needs a new
     * instance.
     */
    public void start(){
    	cacheSize = 0;
    	residualSize = 0;
    	apkSize = 0;
    	adCacheSize = 0;
    	
    	cacheFinish = false;
    	apkFinish = false;
    	adcacheFinish = false;
    	residualFinish = false;
    	CacheScanThread.start();
    	ApkScanThread.start();
    	ResidualScanThread.start();
    	GameADScanThread.start();
    }
    
    /**
     * Drops the sections and empties the lookup maps and the root list. It does not stop running
     * threads. The handler's null check on junks turns later item messages into no-ops, while the
     * scan methods keep reading the emptied collections.
     */
    public void release(){
    	this.junks = null;
    	installedAppMap.clear();
    	cachesMap.clear();
    	residualMap.clear();
    	searchPathList.clear();
    	this.mCustomFolderMap.clear();
    }

    /**
     * Runs four steps in order. Each of the last three has its own catch, so an exception in one
     * of them skips neither the next step nor the finish message.
     */
    private Thread ApkScanThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			scanForApkFiles();

			try {
				scanCustomFolders();
			} catch (Exception e) {

			}

			try {
				analyzeCommonRule();
			} catch (Exception e) {

			}

			try {
				scanThumbnails();
			} catch (Exception e) {

			}

			mHandler.sendEmptyMessage(JunkScanHanlder.SCAN_APK_FINISH);
		}
	});
	
	/**
	 * The cache scan is wrapped so that the finish message is posted even when it throws.
	 */
	private Thread CacheScanThread = new Thread(new Runnable() {
		
		@Override
		public void run() {

			try {
				scanForCacheJunk();
			} catch (Exception e) {

			}

			mHandler.sendEmptyMessage(JunkScanHanlder.SCAN_CACHE_FINISH);
		}
	});
	
	/**
	 * scanForResidualJunk catches exceptions per search name internally, and the finish message
	 * follows it.
	 */
	private Thread ResidualScanThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			scanForResidualJunk();
			mHandler.sendEmptyMessage(JunkScanHanlder.SCAN_RESIDUAL_FINISH);
		}
	});
	
	/**
	 * Common cache rules run first, then the empty-folder pass. The three result sets are created
	 * here because scanForEmptyFolder clears them and needs them non-null. This thread's finish
	 * code sets the handler's adcacheFinish flag.
	 */
	private Thread GameADScanThread = new Thread(new Runnable() {

		@Override
		public void run() {

			try {
				scanCommonRuleCache();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				resultEmptyFileSet = new HashSet<String>();
				normalLogFileSet = new HashSet<String>();
				normalTempFileSet = new HashSet<String>();
				scanForEmptyFolder();

			} catch (Exception e) {
				e.printStackTrace();
			}

			mHandler.sendEmptyMessage(JunkScanHanlder.SCAN_EMPTYFOLDER_FINISH);
		}
	});
    
    /**
     * Builds a package-file entry and posts it. The display name comes from StringUtils.getApkName
     * for the file's path, and the size is the file length at this moment. Posting hands the model
     * to the main looper, where the section is changed.
     */
    private void addApkFile(File apkFile,boolean isSuggestToRemove){
    	JunkListModel m = new JunkListModel(5, apkFile.length(), StringUtils.getApkName(mContext, apkFile.getAbsolutePath()), 2, isSuggestToRemove, apkFile.getPath(),StringUtils.getApkName(mContext, apkFile.getAbsolutePath()),apkFile.getAbsolutePath());
    	m.displayMode = 2;
    	Message msg = new Message();
		msg.what = JunkScanHanlder.APK_ITEM_RECEIVED;
		msg.obj = m;
		mHandler.sendMessage(msg);
    }

	/**
	 * Posts one residual entry with a size computed by the caller. The handler later wraps the
	 * model's path into a one-element list.
	 */
	private void addResidualJunk(File junkFile,String appName,String packageName,long size){
    	JunkListModel m = new JunkListModel(3, size, appName, 2, true, packageName,packageName,junkFile.getPath());
    	m.displayMode = 2;
    	Message msg = new Message();
		msg.what = JunkScanHanlder.RESIDUAL_ITEM_RECEIVED;
		msg.obj = m;
		mHandler.sendMessage(msg);
    }
	
	/**
	 * Sends all empty folders as one grouped entry. Each path is also reported to the manager as
	 * scan progress. A size is added through getFolderSize only if the path still exists, so a
	 * folder removed since the pass contributes 0.
	 */
	private void addEmptyFolder(Set<String> paths){
		JunkListModel m = new JunkListModel(2, 0, null, 2, true, null,null,null);
		m.systemType = 2;
		m.emptyFolderSet = new ArrayList<String>(paths);
		m.appName = mContext.getResources().getString(R.string.junk_empty_folders);
		long total = 0;
		for(String path : paths){
			File f = new File(path);
			mManager.dispatchJunkScanPath(f.getPath());
			if(f.exists()){
				 total += getFolderSize(f);
		  }
		}

		m.size = total;
		m.displayMode = 2;
		
		Message msg = new Message();
		msg.what = JunkScanHanlder.PRE_ITEM_RECEIVED;
		msg.obj = m;
		mHandler.sendMessage(msg);
	}
	 
	/**
	 * Same grouping for log files, summing plain file lengths of the paths that still exist.
	 */
	private void addLogFiles(Set<String> paths){
		JunkListModel m = new JunkListModel(2, 0, null, 2, true, null,null,null);
		m.systemType = 5;
		m.logFileSet = new ArrayList<String>(paths);
		m.appName = mContext.getResources().getString(R.string.junk_log_files);
		long total = 0;
		for(String path : paths){
			File f = new File(path);
			mManager.dispatchJunkScanPath(f.getPath());
			if(f.exists())
				total += f.length();
		}

		m.size = total;
		m.displayMode = 2;
		
		Message msg = new Message();
		msg.what = JunkScanHanlder.PRE_ITEM_RECEIVED;
		msg.obj = m;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Same as addLogFiles for .temp and .tmp files; only the label, the systemType value and the
	 * list field differ.
	 */
	private void addTempFiles(Set<String> paths){
		JunkListModel m = new JunkListModel(2, 0, null, 2, true, null,null,null);
		m.systemType = 6;
		m.tempFileSet = new ArrayList<String>(paths);
		m.appName = mContext.getResources().getString(R.string.junk_temp_files);
		long total = 0;
		for(String path : paths){
			File f = new File(path);
			mManager.dispatchJunkScanPath(f.getPath());
			if(f.exists())
				total += f.length();
		}

		m.size = total;
		m.displayMode = 2;
		
		Message msg = new Message();
		msg.what = JunkScanHanlder.PRE_ITEM_RECEIVED;
		msg.obj = m;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Posts one entry for a custom or rule-based folder together with the collected sub-paths. The
	 * fourth constructor argument is 2 when cf.isAdviced is set and 1 otherwise. The size covers
	 * the whole folder; it is not summed from the paths.
	 */
	private void addCustomFolder(Set<String> paths,File folder,CustomFolder cf){
		JunkListModel m = new JunkListModel(2, 0, null, cf.isAdviced?2:1, true, null,cf.desc,folder.getAbsolutePath());
		m.systemType = 4;
		m.otherCacheFolderSet = new ArrayList<String>(paths);
		m.size = getFolderSize(folder);
		m.displayMode = 2;
		Message msg = new Message();
		msg.what = JunkScanHanlder.PRE_ITEM_RECEIVED;
		msg.obj = m;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Groups cache folders of packages that are not installed into one entry. Nothing is posted
	 * for a null or empty set, or when the summed size of the existing paths is 0, so an all-empty
	 * group never reaches the section.
	 */
	private void addCustom3DFolder(Set<String> paths){
		if(paths == null || paths.size() == 0 ){
			return;
		}else{
			JunkListModel m = new JunkListModel(2, 0, null, 2, true, null,null,null);
			m.systemType = 2;
			m.emptyFolderSet = new ArrayList<String>(paths);
			m.appName = mContext.getResources().getString(R.string.junk_removed_app_cache);
			long total = 0;
			for(String path : paths){
				File f = new File(path);
				if(f.exists()){
					total += getFolderSize(f);
				}
			}

			m.size = total;
			m.displayMode = 2;
			
			if(total > 0)
			{
				Message msg = new Message();
				msg.what = JunkScanHanlder.PRE_ITEM_RECEIVED;
				msg.obj = m;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * The constructor receives file.length(), but size is then replaced by getFolderSize, which
	 * measures a directory's whole contents.
	 */
	private void addThumbnail(File file){
		String name = mContext.getString(R.string.junk_thumbnails);
		JunkListModel m = new JunkListModel(2, file.length(), name, 2, true, file.getPath(),name,file.getAbsolutePath());
		m.systemType = 3;
		m.size = getFolderSize(file);
		m.displayMode = 2;
		
		Message msg = new Message();
		msg.what = JunkScanHanlder.PRE_ITEM_RECEIVED;
		msg.obj = m;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Resolves a display name, falling back from the passed name to the package's label and then
	 * to a fixed word. The description is formatted with all whitespace removed, so "My App"
	 * becomes "MyApp". The passed size is overwritten by getFolderSize, and callers pass 0. A
	 * directory is posted only when it has at least one entry and a file only when its size is
	 * above 0, so empty cache locations are never listed.
	 */
	private void addCacheJunkFile(File cacheFile,String appName,String packageName,String cacheName,boolean isRegexFormat,boolean isSuggestToRemove,long size){
		String realAppName = appName;
		if(TextUtils.isEmpty(realAppName)){
			realAppName  = StringUtils.getNameByPackage(mContext, packageName);
			if(TextUtils.isEmpty(realAppName)){
				realAppName = "Application";
			}
		}
		String desc = String.format(mContext.getResources().getString(R.string.junk_cache_desc_format), StringUtils.filter(realAppName).replaceAll("\\s*", ""));
		
		JunkListModel m = new JunkListModel(1, size, packageName, isSuggestToRemove?2:1, isSuggestToRemove, cacheName,desc,cacheFile.getAbsolutePath());
		m.systemType = 0;
		m.size = getFolderSize(cacheFile);
		
		// An OutOfMemoryError while listing a very large directory drops this entry instead of
		// ending the scan thread.
		if(cacheFile.isDirectory()){
			try {
				File[] list = cacheFile.listFiles();
				if(list != null && list.length > 0){
					Message msg = new Message();
					msg.what = JunkScanHanlder.CACHE_ITEM_RECEIVED;
					msg.obj = m;
					mHandler.sendMessage(msg);
				}
			} catch (java.lang.OutOfMemoryError e) {

			}
			
		}else{
			if(m.size > 0){
				Message msg = new Message();
				msg.what = JunkScanHanlder.CACHE_ITEM_RECEIVED;
				msg.obj = m;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Same flow as addCacheJunkFile. It also stores the record's original pattern path in regex
	 * and sets isRegex on the model before posting.
	 */
	private void addRegCacheJunkFile(File cacheFile,String appName,String packageName,String cacheName,String cachepath,boolean isSuggestToRemove,long size){
		String realAppName = appName;
		if(TextUtils.isEmpty(realAppName)){
			realAppName  = StringUtils.getNameByPackage(mContext, packageName);
			if(TextUtils.isEmpty(realAppName)){
				realAppName = "Application";
			}
		}
		String desc = String.format(mContext.getResources().getString(R.string.junk_cache_desc_format), StringUtils.filter(realAppName).replaceAll("\\s*", ""));
		JunkListModel m = new JunkListModel(1, size, packageName, isSuggestToRemove?2:1, isSuggestToRemove, cacheName,desc,cacheFile.getAbsolutePath());
		m.systemType = 0;
		m.regex = cachepath;
		m.isRegex = true;
		m.size = getFolderSize(cacheFile);
		if(cacheFile.isDirectory()){
			try {
				File[] list = cacheFile.listFiles();
				if(list != null && list.length > 0){
					Message msg = new Message();
					msg.what = JunkScanHanlder.CACHE_ITEM_RECEIVED;
					msg.obj = m;
					mHandler.sendMessage(msg);
				}
			} catch (java.lang.OutOfMemoryError e) {

			}
		}else{
			if(m.size > 0){
				Message msg = new Message();
				msg.what = JunkScanHanlder.CACHE_ITEM_RECEIVED;
				msg.obj = m;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Null gives 0 and a regular file gives its length. Anything else, including a path that no
	 * longer exists (isFile is false then), is measured by AssistantUtil.mgetpathsize.
	 */
	private long getFolderSize(File folder){
		if(folder == null){
			return 0;
		}
		
		if(folder.isFile()) {
			return folder.length();
		} else {
			return AssistantUtil.getInstance().mgetpathsize(folder.getPath());
		}
		
	}
	
	/**
	 * For each installed package with a known app name and cache records, literal records are
	 * tested under every search root and reported where they exist. Pattern records go to
	 * scanForCacheByReg inside their own try, so a record whose pattern fails to compile does not
	 * end the loop for the other records.
	 */
	protected  void scanForCacheJunk(){
		for(Iterator<String> it = installedAppMap.keySet().iterator();it.hasNext();){
			String packageName = it.next();
			if(TextUtils.isEmpty(packageName))
				continue;
			packageName = packageName.trim();
			String appName = installedAppMap.get(packageName);
			if(appName != null && cachesMap.containsKey(packageName)){
				List<CacheRecord> records = cachesMap.get(packageName);
				for(CacheRecord record : records){
					// IsRegexFormat 0 means the cache path is literal; any other value takes the
					// pattern branch.
					if(record.IsRegexFormat == 0){
						for(String search : searchPathList){
							File f = new File(search+record.CachePath);
							mManager.dispatchJunkScanPath(search+record.CachePath);
							if(f.exists()){
								// The app name here is looked up from the record's package, not
								// taken from installedAppMap. On this branch the regex argument is
								// false, since IsRegexFormat is 0.
								addCacheJunkFile(f,StringUtils.getNameByPackage(mContext, record.PackageName), record.PackageName, record.CacheName,1==record.IsRegexFormat,1==record.IsSuggestToRemove,0);
							}
						}
					}else {
						try {
							scanForCacheByReg(record);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	protected void scanForCacheByReg(CacheRecord record){
		if(record.CachePath.indexOf("/<<<") != -1){
			String path = record.CachePath.substring(0, record.CachePath.indexOf("/<<<"));
			String[] pathArr = record.CachePath.split("/");
			if (pathArr == null) return;

			for(String search : searchPathList){
				String parentPath = search + path;
				mManager.dispatchJunkScanPath(parentPath);
				File parent = new File(parentPath);
				if(parent.exists()){
					File[] files = null;
					try {
						files = parent.listFiles();
					} catch (OutOfMemoryError e) {

						continue;
					}
					if(files == null || files.length == 0)
						continue;
					for (File file : files) {
						if(file != null)
							mManager.dispatchJunkScanPath(file.getPath());
						if(file != null && file.exists())
						{
							String rootOfCache = AppUtil.getAppRootDirFromFullPath(searchPathList,file.getAbsolutePath());
							StringBuilder sb = new StringBuilder();
							// Elements are joined up to and including the first one that starts
							// with the marker. The empty first element left by the leading slash
							// is skipped by the isEmpty check.
							for (int i = 0; i < pathArr.length; i++) {
								if(!TextUtils.isEmpty(pathArr[i]))
									sb.append("/"+pathArr[i]);
								
								if(pathArr[i].startsWith("<<<"))
									break;
							}
							
							String regex = sb.toString();
							
							regex = regex.replace("<<<", "");
							
							Pattern p = Pattern.compile(regex);
						    	
							Matcher m = p.matcher(rootOfCache);
							
							// find looks for the pattern anywhere in rootOfCache; a whole-string
							// match is not required.
							if(m.find())
							{
								sb = new StringBuilder();
								String[] newPath = new String[pathArr.length];
								// Every element starting with the marker is replaced by the
								// child's name, so a record with two marker elements receives the
								// same name in both places.
								for (int i = 0; i < pathArr.length; i++) {
									if(!TextUtils.isEmpty(pathArr[i]) && pathArr[i].startsWith("<<<"))
										newPath[i] = file.getName();
									else
										newPath[i] = pathArr[i];
								}
								for(String s : newPath){
									if(!TextUtils.isEmpty(s))
										sb.append("/"+s);
								}
								// The rebuilt path is checked under the same root as the parent
								// that was listed.
								File f = new File(search+sb.toString());
								mManager.dispatchJunkScanPath(search+sb.toString());
								if(f.exists()){
									addRegCacheJunkFile(f, record.AppName, record.PackageName, record.CacheName,record.CachePath, 1==record.IsSuggestToRemove, 0);
								}
							} 
						}
					}
				}
			}
		}
	}
	/**
	 * Returns true when a residual key that JunkScanUtil.isChildDir relates to child has an owner
	 * package that is installed. An exception during the walk is printed and counts as not
	 * installed.
	 */
	private boolean isChildDirInstalled(String child){
		String installedApp = null;
		try {
			for(Iterator<String> it = residualMap.keySet().iterator();it.hasNext();){
				installedApp = it.next();
				if(JunkScanUtil.isChildDir(child, installedApp)){
					List<CacheDatabase.AppInfo> records = residualMap.get(installedApp);
					for(CacheDatabase.AppInfo ai :records){
						if(isAppInstalled(ai.PackageName)){
							return true;
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * A name containing "+" is a list of alternatives. "com.a + com.b" splits into "com.a " and "
	 * com.b", each is trimmed, and the result is true if either is an installed key. Without "+",
	 * the exact untrimmed name must be a key. Null or empty gives false.
	 */
	private boolean isAppInstalled(String packageName){
		if(!TextUtils.isEmpty(packageName) && packageName.indexOf("+")!=-1){
			
			String[] packageNames = packageName.split("\\+");
			if (packageNames == null) return false;		
			for (String pkg : packageNames) {
				if(!TextUtils.isEmpty(pkg) && installedAppMap.containsKey(pkg.trim())){
					return true;
				}
			}
			
		}else if(!TextUtils.isEmpty(packageName) && installedAppMap.containsKey(packageName)){
			return true;
		}
		
		return false;
	}
	/**
	 * Compares against installed app names with exact equality. The caller passes a trimmed,
	 * lowercased name, so only names stored in exactly that form match.
	 */
	private boolean isAppInstallForAppName(String appName){
		if(!TextUtils.isEmpty(appName) && installedAppMap.containsValue(appName))
			return true;
		return false;
	}
	/**
	 * For each search name whose owning packages are all absent, looks under every search root and
	 * reports what it finds. A name with two >>> markers defers the owner check and tests each
	 * matched sibling folder by its own name. A name with <<< expands one element from the listing
	 * of its parent. Any other name is a literal relative path. Exceptions are caught per search
	 * name, so one bad entry does not stop the others.
	 */
	private void scanForResidualJunk(){
		for(Iterator<String>it = residualMap.keySet().iterator();it.hasNext();){
			String searchName = it.next();
			if(TextUtils.isEmpty(searchName))
				continue;
			searchName = searchName.trim();
			if(residualMap.get(searchName) == null)
				continue;
			
			boolean isInstalled = false;
			for(AppInfo ai: residualMap.get(searchName)){
				// With two or more >>> markers, the loop breaks at once and leaves isInstalled
				// false; ownership is then decided per matched folder further down.
				if(searchName.contains(">>>") && searchName.lastIndexOf(">>>") != searchName.indexOf(">>>")){
					break;
				}
				
				// An owner counts as installed by package name (including + lists) or by its
				// trimmed, lowercased app name.
				if(isAppInstalled(ai.PackageName) || (!TextUtils.isEmpty(ai.AppName)&&isAppInstallForAppName(ai.AppName.trim().toLowerCase())) ){
					isInstalled = true;
					break;
				}
			}
			if(!isInstalled){
				try {
					for(String search : searchPathList){
						String path = search + File.separator +searchName;
						List<String> parents = new ArrayList<String>();
						
						String rootPath = "";
						String removePrefix = "";
						if(path.indexOf(">>>") != -1){
							
							// Two markers enclose a pattern for sibling folders. Example with root
							// "/sdcard" and name "games/>>>com.x.*>>>": rootPath is
							// "/sdcard/games/", the listed parent is that same folder, and the
							// regex is "/sdcard/games/com.x.*". Child "/sdcard/games/com.xy"
							// matches and leaves "com.xy" after rootPath, which is checked as a
							// package name. A single >>> marker skips this branch, and the path is
							// used as built.
							if(searchName.lastIndexOf(">>>") != searchName.indexOf(">>>")){
								
							removePrefix = path.substring(path.indexOf(">>>")).replace(">>>", "");
							rootPath = path.substring(0,path.indexOf(">>>"));
							
							path = path.replace(">>>", "");
							String[] pathArr = (File.separator +searchName).split("/");
							if (pathArr == null) continue;

							File parent = new File(rootPath.substring(0, rootPath.lastIndexOf(File.separator)+1));
							mManager.dispatchJunkScanPath(parent.getPath());
							try {
								File[] files = parent.listFiles();
								if(files == null || files.length == 0)
									continue;
								for (File file : files) {
									mManager.dispatchJunkScanPath(file.getPath());
									if(file != null && file.exists())
									{
										Pattern p = Pattern.compile(path);
										String rootOfCache = AppUtil.getAppRootDirFromFullPath(searchPathList,file.getAbsolutePath());
								    	
										if(p.matcher(file.getAbsolutePath()).find())
										{
											// The text after rootPath serves as the package name
											// tested here and as the name passed for the entry
											// below.
											removePrefix = file.getAbsolutePath().substring(rootPath.length());

											if(!isAppInstalled(removePrefix))
												parents.add(file.getAbsolutePath());
										} 
									}
								}
							} catch (java.lang.OutOfMemoryError e) {
								continue;
							}
							
							// Matched folders of uninstalled packages are reported with the
							// uninstalled-app label. The continue then skips the generic handling
							// below for this root.
							if(parents.size() > 0){
								for(String child :parents){
									File f = new File(child);
									mManager.dispatchJunkScanPath(f.getPath());
									if(f.exists()){
										long size = getFolderSize(f);
										addResidualJunk(f, child.substring(rootPath.length()), mContext.getResources().getString(R.string.junk_name_uninstalled_app), size);
									}
								}
							}
							continue;
							
							}
						}
						// Same expansion as scanForCacheByReg, applied to the residual search
						// name. The part before "/<<<" is listed, and each child whose app root
						// matches yields search plus the rebuilt path as a candidate.
						if(path.indexOf("<<<") != -1){
							rootPath = path.substring(0, path.indexOf("/<<<"));
							String[] pathArr = (File.separator +searchName).split("/");
							if (pathArr == null) continue;

							File parent = new File(rootPath);
							mManager.dispatchJunkScanPath(parent.getPath());
							try {
								File[] files = parent.listFiles();

								if(files == null || files.length == 0)
									continue;
								for (File file : files) {
									mManager.dispatchJunkScanPath(file.getPath());
									if(file != null && file.exists())
									{
										String rootOfCache = AppUtil.getAppRootDirFromFullPath(searchPathList,file.getAbsolutePath());
										StringBuilder sb = new StringBuilder();
										for (int i = 0; i < pathArr.length; i++) {
											if(!TextUtils.isEmpty(pathArr[i]))
												sb.append("/"+pathArr[i]);
											
											if(pathArr[i].startsWith("<<<"))
												break;
										}
										
										String regex = sb.toString();
										
										regex = regex.replace("<<<", "");
										
										Pattern p = Pattern.compile(regex);
									    	
										Matcher m = p.matcher(rootOfCache);
										
										if(m.find())
										{
											sb = new StringBuilder();
											String[] newPath = new String[pathArr.length];
											for (int i = 0; i < pathArr.length; i++) {
												if(!TextUtils.isEmpty(pathArr[i]) && pathArr[i].startsWith("<<<"))
													newPath[i] = file.getName();
												else
													newPath[i] = pathArr[i];
											}
											for(String s : newPath){
												if(!TextUtils.isEmpty(s))
													sb.append("/"+s);
											}
											
											parents.add(search+sb.toString());
										} 
									}
								}
							} catch (java.lang.OutOfMemoryError e) {

								continue;
							}
						}
							
						// Each existing candidate is reported once, under the first non-null owner
						// record, and only when isChildDirInstalled finds no installed owner for a
						// related key. The break after that record keeps it to one entry per
						// folder.
						if(parents.size() > 0){
							for(String child :parents){
								File f = new File(child);
								mManager.dispatchJunkScanPath(f.getPath());
								if(f.exists()){
									long size = getFolderSize(f);
									for(AppInfo ai :residualMap.get(searchName)){
										if(ai == null)
											continue;
										if(!isChildDirInstalled(searchName)){
											addResidualJunk(f,ai.PackageName ,ai.AppName, size);
										}
										break;
										
									}
								}
							}
						}else{
							// Reached for literal names and whenever no candidate was collected;
							// the path is then tested exactly as built.
							File f = new File(path);
							mManager.dispatchJunkScanPath(f.getPath());
							if(f.exists()){
								long size = getFolderSize(f);
								for(AppInfo ai :residualMap.get(searchName)){
									if(ai == null)
										continue;
									if(!isChildDirInstalled(searchName)){
										addResidualJunk(f,ai.PackageName ,ai.AppName, size);
						
									}
									break;
								}
							}
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Collects into pathSets every file whose absolute path ends with "db" (no dot is required)
	 * and every directory without entries. Non-empty directories themselves are not added. The
	 * recursion has no depth limit, and an OutOfMemoryError while listing abandons only that
	 * directory.
	 */
	private void getCustomerSubFileListByReg(File folder){
		mManager.dispatchJunkScanPath(folder.getPath());
		if(folder.exists()){
			if(folder.isFile()){
				if(!TextUtils.isEmpty(folder.getAbsolutePath()) && folder.getAbsolutePath().endsWith("db"))
					pathSets.add(folder.getAbsolutePath());
				return;
			}else{
				File[] files = null;
				try {
					files = folder.listFiles();
					if(files != null && files.length > 0){
						for(int i=0;i<files.length;i++){
							getCustomerSubFileListByReg(files[i]);
						}
					}else {
						pathSets.add(folder.getAbsolutePath());
					}
				} catch (java.lang.OutOfMemoryError e) {
					return;
				}
				return;
			}
		}
	}
	

	/**
	 * Collects every file and every directory under folder, with children before their parent and
	 * folder itself last. Missing paths add nothing, and an OutOfMemoryError while listing stops
	 * only that branch.
	 */
	private void getCustomerSubFileList(File folder){
		mManager.dispatchJunkScanPath(folder.getPath());
		if(folder.exists()){
			if(folder.isFile()){
				pathSets.add(folder.getAbsolutePath());
				return;
			}else{
				File[] files = null;
				try {
					files = folder.listFiles();
					if(files != null && files.length > 0){
						for(int i=0;i<files.length;i++){
							getCustomerSubFileList(files[i]);
						}
					}
					
					pathSets.add(folder.getAbsolutePath());
				} catch (java.lang.OutOfMemoryError e) {
					return;
				}
				return;
			}
		}
		return;
	}
	
	/**
	 * Runs on the APK thread in three stages. First, database custom folders are checked under
	 * every root. Second, a series of fixed folders is checked for residual data. Third,
	 * 32-hex-digit package folders under data/build and system/data are checked. Each pathSets
	 * fill is inside synchronized(this) because the fourth thread uses the same field.
	 */
	protected void scanCustomFolders() {
		for (Iterator<String> it = mCustomFolderMap.keySet().iterator();it.hasNext();) {
			String path = it.next();
			for(String search : searchPathList){
				String item = search + path;
				mManager.dispatchJunkScanPath(search);
				File folder = new File(item);
				if(folder.exists()) synchronized (this) {
					pathSets = new HashSet<String>();
					// isRegular selects the collector: false gathers every path, true gathers only
					// names ending in "db" and empty directories.
					if (!mCustomFolderMap.get(path).isRegular)
						getCustomerSubFileList(folder);
					else
						getCustomerSubFileListByReg(folder);
					
					addCustomFolder(pathSets, folder, mCustomFolderMap.get(path));
				}
			}
		}
		
	
		// A fixed folder is reported as residual when no installed package matches the related
		// pattern and the folder has entries.
		if(!isHasIcloudZoneApp()){
			for(String search : searchPathList){
				File folder = new File(search+File.separator+"icloudzone");
				mManager.dispatchJunkScanPath(search+File.separator+"icloudzone");
				if(folder.exists() && !isFolderEmpty(folder.getAbsolutePath())){
					long size = getFolderSize(folder);
					addResidualJunk(folder,mContext.getResources().getString(R.string.junk_name_icloudzone) ,mContext.getResources().getString(R.string.junk_name_icloudzone), size);
				}
			}	
		}
		
		// These checks share one try, so an exception in one skips the checks after it but still
		// lets the final stage run.
		try {
			scanDegooGameCacheOrResidualJunk();
			scan6677IncResidualJunk();
			this.scanPokercityResidualJunk();
			this.scanGameLoftResidualJunk();
			scanYodawnlaGameResidualJunk();
			scanCommonRuleResidual("vn.weplay.", "/WePlay",  mContext.getResources().getString(R.string.junk_name_weplay));
			scanSygicAndAuraResidual();
			scanCommonResidual("com.glu.*", "/Android/data/com.glu.android.gwallet", mContext.getResources().getString(R.string.junk_name_glu), false);
			scanCommonResidual("com.tuyoo.*", "/data/data/com.tuyoo.game", mContext.getResources().getString(R.string.junk_name_tuyoo), false);
			scanTencentGameResidual();
		} catch (Exception e) {
		}
		
		

		// For each root, child folders whose names match the 32-hex-digit package pattern and are
		// not installed packages are reported as custom folders with an unknown-cache label. When
		// data/build is missing, the loop moves to the next root, so system/data under that root
		// is not examined.
		try {
			for(String search : searchPathList){
				String path = search +File.separator+ "data/build";
				File parent = new File(path);
				if(!parent.exists())
					continue;
				File[] files = null;
				try {
					files = parent.listFiles();
				} catch (java.lang.OutOfMemoryError e) {
					continue;
				}

				if(files != null && files.length != 0){
					for (File file : files) {
						mManager.dispatchJunkScanPath(file.getPath());
						if(file != null && file.exists())
						{
							String pkgName = file.getName();
							if(!TextUtils.isEmpty(pkgName) && isCommonRulePattern(pkgName) && !isAppInstalled(pkgName)){
								File folder = new File(path+File.separator+pkgName);
								mManager.dispatchJunkScanPath(folder.getPath());
								if(folder.exists() && !isFolderEmpty(folder.getAbsolutePath())) synchronized (this) {
									pathSets = new HashSet<String>();
									getCustomerSubFileList(folder);
													
									addCustomFolder(pathSets, folder, new CustomFolder(folder.getAbsolutePath(),mContext.getString(R.string.junk_unknown_cache_folder)));
								}
							}
						}
					}
				}
								
				path = search +File.separator+ "system/data";
				parent = new File(path);
				mManager.dispatchJunkScanPath(parent.getPath());
				if(!parent.exists())
					continue;
				try {
					files = parent.listFiles();
				} catch (java.lang.OutOfMemoryError e) {
					continue;
				}

				if(files != null && files.length != 0){
					for (File file : files) {
						mManager.dispatchJunkScanPath(file.getPath());
						if(file != null && file.exists())
						{
							String pkgName = file.getName();
							if(!TextUtils.isEmpty(pkgName) && isCommonRulePattern(pkgName) && !isAppInstalled(pkgName)){
								File folder = new File(path+File.separator+pkgName);
								if(folder.exists() && !isFolderEmpty(folder.getAbsolutePath())) synchronized (this) {
									pathSets = new HashSet<String>();
									getCustomerSubFileList(folder);
													
									addCustomFolder(pathSets, folder, new CustomFolder(folder.getAbsolutePath(),mContext.getString(R.string.junk_unknown_cache_folder)));
								}
							}
						}
					}
				}
			}
			
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * When packages of the matching family are installed, the fixed temporary subfolder is posted
	 * as a cache entry once per such package (same folder, one entry each). When none are
	 * installed, the whole parent folder is reported as residual.
	 */
	private void scanDegooGameCacheOrResidualJunk(){
		List<String> tmpPkgs = new ArrayList<String>();
		for(String pkg:installedAppMap.keySet()){
			if(isDegooGamePkg(pkg)){
				tmpPkgs.add(pkg);
			}
		}
		if(tmpPkgs.size() > 0){
			for(String search:searchPathList){
				File folder = new File(search+File.separator+"DegooGame/.tmp");
				mManager.dispatchJunkScanPath(search+File.separator+"DegooGame/.tmp");
				if(folder.exists() && folder.isDirectory() && !isFolderEmpty(folder.getAbsolutePath())){
					for(String pkg:tmpPkgs){
						addCacheJunkFile(folder, "", pkg, mContext.getString(R.string.junk_cache_degoo_tmp), false, true, 0);
					}
				}
			}
		}else{
			for(String search:searchPathList){
				File folder = new File(search+File.separator+"DegooGame");
				mManager.dispatchJunkScanPath(search+File.separator+"DegooGame");
				if(folder.exists() && folder.isDirectory() && !isFolderEmpty(folder.getAbsolutePath())){
					long size = getFolderSize(folder);
					addResidualJunk(folder,mContext.getResources().getString(R.string.junk_name_degoo) ,mContext.getResources().getString(R.string.junk_name_degoo), size);
				}
			}
		}
	}
	
	private boolean isDegooGamePkg(String pkg){
		return JunkScanUtil.isCommonPattern("com.degoo.android(.*)", pkg);
	}
	
	/**
	 * One pass over the installed packages sets five flags, one per package family; the else-if
	 * chain lets a single package set at most one flag. For each family with no installed package,
	 * its fixed folders under every root are reported as residual when they have entries. The last
	 * family covers two folders.
	 */
	private void scan6677IncResidualJunk(){
		boolean is6677Installed = false;
		boolean isSinyeeInstalled = false;
		boolean isMonimisInstalled = false;
		boolean isHerocraftInstalled = false;
		boolean isOfflineDictInstalled = false;
		for(String pkg:installedAppMap.keySet()){
			if(JunkScanUtil.isCommonPattern("com.g6677.android(.*)", pkg)
					|| JunkScanUtil.isCommonPattern("com.tp.android(.*)", pkg)){
				is6677Installed = true;
			}else if(JunkScanUtil.isCommonPattern("com.sinyee(.*)", pkg)){
				isSinyeeInstalled = true;
			}else if(JunkScanUtil.isCommonPattern("mominis.Generic_Android(.*)", pkg)){
				isMonimisInstalled = true;
			}else if(JunkScanUtil.isCommonPattern("com.herocraft.game(.*)", pkg)){
				isHerocraftInstalled = true;
			}else if(JunkScanUtil.isCommonPattern("com.greenleaf.android.translator(.*)", pkg)){
				isOfflineDictInstalled = true;
			}
		}
		
		if(!is6677Installed){
			for(String search : searchPathList){
				File folder = new File(search+File.separator+"6677Game");
				mManager.dispatchJunkScanPath(search+File.separator+"6677Game");
				if(folder.exists() && folder.isDirectory() && !isFolderEmpty(folder.getAbsolutePath())){
					long size = getFolderSize(folder);
					addResidualJunk(folder,mContext.getResources().getString(R.string.junk_name_6677) ,mContext.getResources().getString(R.string.junk_name_6677), size);
				}
			}
		}
		
		if(!isSinyeeInstalled){
			for(String search : searchPathList){
				File folder = new File(search+File.separator+"com.sinyee.babybus");
				mManager.dispatchJunkScanPath(search+File.separator+"com.sinyee.babybus");
				if(folder.exists() && folder.isDirectory() && !isFolderEmpty(folder.getAbsolutePath())){
					long size = getFolderSize(folder);
					addResidualJunk(folder,mContext.getResources().getString(R.string.junk_name_babybus) ,mContext.getResources().getString(R.string.junk_name_babybus), size);
				}
			}
		}

		if(!isMonimisInstalled){
			for(String search : searchPathList){
				File folder = new File(search+File.separator+".mominis_playscape");
				mManager.dispatchJunkScanPath(search+File.separator+".mominis_playscape");
				if(folder.exists() && folder.isDirectory() && !isFolderEmpty(folder.getAbsolutePath())){
					long size = getFolderSize(folder);
					addResidualJunk(folder,mContext.getResources().getString(R.string.junk_name_mominis) ,mContext.getResources().getString(R.string.junk_name_mominis), size);
				}
			}
		}

		if(!isHerocraftInstalled){
			for(String search : searchPathList){
				File folder = new File(search+File.separator+"herocraft");
				mManager.dispatchJunkScanPath(search+File.separator+"herocraft");
				if(folder.exists() && folder.isDirectory() && !isFolderEmpty(folder.getAbsolutePath())){
					long size = getFolderSize(folder);
					addResidualJunk(folder,mContext.getResources().getString(R.string.junk_name_herocraft) ,mContext.getResources().getString(R.string.junk_name_herocraft), size);
				}
			}
		}
		
		if(!isOfflineDictInstalled){
			for(String search : searchPathList){
				File folder = new File(search+File.separator+"offlineDict");
				mManager.dispatchJunkScanPath(search+File.separator+"offlineDict");
				if(folder.exists() && folder.isDirectory() && !isFolderEmpty(folder.getAbsolutePath())){
					long size = getFolderSize(folder);
					addResidualJunk(folder,mContext.getResources().getString(R.string.junk_name_offline_dict) ,mContext.getResources().getString(R.string.junk_name_offline_dict), size);
				}
				folder = new File(search+File.separator+"flashcards");
				mManager.dispatchJunkScanPath(search+File.separator+"flashcards");
				if(folder.exists() && folder.isDirectory() && !isFolderEmpty(folder.getAbsolutePath())){
					long size = getFolderSize(folder);
					addResidualJunk(folder,mContext.getResources().getString(R.string.junk_name_offline_dict) ,mContext.getResources().getString(R.string.junk_name_offline_dict), size);
				}
			}
		}
	}
	
	/**
	 * Uses a case-insensitive prefix test instead of a pattern; any installed package starting
	 * with the prefix suppresses the report.
	 */
	private void scanPokercityResidualJunk(){
		boolean existsPackage = false;
		for(String packageName:installedAppMap.keySet()){
			if(packageName!=null && packageName.toLowerCase().startsWith("com.pokercity.")){
				existsPackage=true;
			}
		}
		
		if(!existsPackage){
			for(String search:searchPathList){
				File f = new File(search+File.separator+"pokercity");
				mManager.dispatchJunkScanPath(search+File.separator+"pokercity");
				if(f.exists() && f.isDirectory() && !isFolderEmpty(f.getAbsolutePath())){
					long size = getFolderSize(f);
					addResidualJunk(f,mContext.getResources().getString(R.string.junk_name_pokercity) ,mContext.getResources().getString(R.string.junk_name_pokercity), size);
				}
			}
		}
	}
	
	/**
	 * Any installed package matching the family pattern suppresses the report; otherwise the fixed
	 * folder under Android/data is reported when it has entries.
	 */
	private void scanYodawnlaGameResidualJunk(){
		boolean isYodawnlaGameInstalled = false;
		for(String pkg:installedAppMap.keySet()){
			if(JunkScanUtil.isCommonPattern("com.yodawnla(.*)", pkg)){
				isYodawnlaGameInstalled = true;
			}
		}
		
		if(!isYodawnlaGameInstalled){
			for(String search : searchPathList){
				File folder = new File(search+File.separator+"/Android/data/com.yodawnla");
				mManager.dispatchJunkScanPath(search+File.separator+"/Android/data/com.yodawnla");
				if(folder.exists() && folder.isDirectory() && !isFolderEmpty(folder.getAbsolutePath())){
					long size = getFolderSize(folder);
					addResidualJunk(folder,mContext.getResources().getString(R.string.junk_name_yodawnla) ,mContext.getResources().getString(R.string.junk_name_yodawnla), size);
				}
			}
		}
	}
	
	/**
	 * Same flow with a different pattern and folder; the loop keeps going after a match, which
	 * does not change the result.
	 */
	private void scanGameLoftResidualJunk(){
		boolean existsPackage = false;
		for(String packageName:installedAppMap.keySet()){
			if(JunkScanUtil.isCommonPattern("com.gameloft(.*)", packageName)){
				existsPackage=true;
			}
		}
		
		if(!existsPackage){
			for(String search:searchPathList){
				File f = new File(search+File.separator+"gameloft/games");
				mManager.dispatchJunkScanPath(search+File.separator+"gameloft/games");
				if(f.exists() && f.isDirectory() && !isFolderEmpty(f.getAbsolutePath())){
					long size = getFolderSize(f);
					addResidualJunk(f,mContext.getResources().getString(R.string.junk_name_gameloft) ,mContext.getResources().getString(R.string.junk_name_gameloft), size);
				}
			}
		}
	}
	
	/**
	 * Walks every package folder under Android/data on each root. A folder may be claimed outright
	 * by one of two suffix rules, and a 32-hex-digit uninstalled folder becomes a custom entry. A
	 * list of known cache subfolders is then probed: each becomes a cache entry when the package
	 * is installed, or goes into commonCacheSet otherwise. All collected uninstalled paths become
	 * one grouped entry at the end.
	 */
	protected void scanCommonRuleCache() {

		Set<String> commonCacheSet = new HashSet<String>();
		// Collects the whole cache folders of installed packages when the API level is above 22.
		Set<String> empty3DSystemADPathSet = new HashSet<String>();
		for (String search : searchPathList) {
			String path = search + File.separator + "Android/data";
			File parent = new File(path);
			mManager.dispatchJunkScanPath(parent.getPath());
			if (!parent.exists())
				continue;
			File[] files = null;
			try {
				files = parent.listFiles();
			} catch (java.lang.OutOfMemoryError e) {
				continue;
			}
			if (files == null || files.length == 0) {
				continue;
			}
			for (File file : files) {
				mManager.dispatchJunkScanPath(file.getPath());
				if (file != null && file.exists()) {
					String pkgName = file.getName();

					if (TextUtils.isEmpty(pkgName)) {
						continue;
					}

					// A true return means the suffix rule reported this folder, so the remaining
					// checks are skipped for it.
					if(scanTencentandQQGame(pkgName,path,"^com.tencent(.*)-ext",mContext.getString(R.string.junk_cache_tencent_game), mContext.getString(R.string.junk_name_tencent_game))){
						continue;
					}
					
					if(scanTencentandQQGame(pkgName,path,"com.qqgame(.*)-ext",mContext.getString(R.string.junk_cache_tencent_game), mContext.getString(R.string.junk_name_qqgame))){
						continue;
					}
					
					if (isCommonRulePattern(pkgName)
							&& !isAppInstalled(pkgName)) {
						File folder = new File(path + File.separator + pkgName);
						mManager.dispatchJunkScanPath(folder.getPath());
						if (folder.exists() && !isFolderEmpty(folder.getAbsolutePath())) synchronized (this) {
							pathSets = new HashSet<String>();
							getCustomerSubFileList(folder);
							addCustomFolder(
									pathSets,
									folder,
									new CustomFolder(folder.getAbsolutePath(), mContext
											.getString(R.string.junk_unknown_cache_folder)));
						}
					}

					 File testdata = new File(path + File.separator + pkgName+ "/cache/UnityShaderCache");
					 mManager.dispatchJunkScanPath(testdata.getPath());
					 // Starts true and stays true only while every probed cache subfolder that
					 // exists is empty. A missing subfolder leaves it unchanged, so with none
					 // present the whole cache folder is still considered below.
					 boolean isCacheFolderEmpty = true;
					 if (testdata.exists()) {
						 isCacheFolderEmpty = isFolderEmpty(testdata.getAbsolutePath());
						 // Installed packages get a per-package cache entry; otherwise the path is
						 // collected for the single grouped entry.
						 if (isAppInstalled(pkgName)) {
							 addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_common), false, true, 0);
						 } else {
							 commonCacheSet.add(testdata.getAbsolutePath());
						 }
					 }

					 testdata = new File(path + File.separator + pkgName + "/cache/__chartboost/CBImagesDirectory");
					 mManager.dispatchJunkScanPath(testdata.getPath());
					 if (testdata.exists()) {
					 isCacheFolderEmpty = isCacheFolderEmpty && isFolderEmpty(testdata.getAbsolutePath());
					 if (isAppInstalled(pkgName)) {
					 addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_images), false, true, 0);
					 } else {
					 commonCacheSet.add(testdata.getAbsolutePath());
					 }
					 }

					 testdata = new File(path + File.separator + pkgName + "/cache/__chartboost/CBVideoDirectory");
					 mManager.dispatchJunkScanPath(testdata.getPath());
					 if (testdata.exists()) {
					 isCacheFolderEmpty = isCacheFolderEmpty && isFolderEmpty(testdata.getAbsolutePath());
					 if (isAppInstalled(pkgName)) {
					 addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_videos), false, true, 0);
					 } else {
					 commonCacheSet.add(testdata.getAbsolutePath());
					 }
					 }

					 testdata = new File(path + File.separator + pkgName + "/cache/uil-images");
					 mManager.dispatchJunkScanPath(testdata.getPath());
					 if (testdata.exists()) {
					 isCacheFolderEmpty = isCacheFolderEmpty && isFolderEmpty(testdata.getAbsolutePath());
					 if (isAppInstalled(pkgName)) {
					 addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_images), false, true, 0);
					 } else {
					 commonCacheSet.add(testdata.getAbsolutePath());
					 }

					 }

					 testdata = new File(path + File.separator + pkgName + "/cache/qmi-plugins");
					 mManager.dispatchJunkScanPath(testdata.getPath());
					 if (testdata.exists()) {
					 isCacheFolderEmpty = isCacheFolderEmpty && isFolderEmpty(testdata.getAbsolutePath());
					 if (isAppInstalled(pkgName)) {
					 addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_common), false, true, 0);
					 } else {
					 commonCacheSet.add(testdata.getAbsolutePath());
					 }
					 }

					 testdata = new File(path + File.separator + pkgName + "/cache/.vungle");
					 mManager.dispatchJunkScanPath(testdata.getPath());
					 if (testdata.exists()) {
					 isCacheFolderEmpty = isCacheFolderEmpty && isFolderEmpty(testdata.getAbsolutePath());
					 if (isAppInstalled(pkgName)) {
					 addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_common), false, true, 0);
					 } else {
					 commonCacheSet.add(testdata.getAbsolutePath());
					 }
					 }

					 testdata = new File(path + File.separator + pkgName + "/cache/.VungleCacheDir");
					 mManager.dispatchJunkScanPath(testdata.getPath());
					 if (testdata.exists()) {
					 isCacheFolderEmpty = isCacheFolderEmpty && isFolderEmpty(testdata.getAbsolutePath());
					 if (isAppInstalled(pkgName)) {
					 addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_common), false, true, 0);
					 } else {
					 commonCacheSet.add(testdata.getAbsolutePath());
					 }
					 }

					// The whole cache folder is considered only when the known subfolders hold
					// nothing, and only if isShowCommonCache finds no database record already
					// covering a folder over the size limit there. Above API level 22, an
					// installed package's folder is collected unless the package is on the
					// undeletable list. At 22 and below, only uninstalled packages contribute.
					if (isCacheFolderEmpty) {
						if (isShowCommonCache(pkgName, "Android/data" + File.separator + pkgName + "/cache", search)) {
							testdata = new File(path + File.separator + pkgName+ "/cache");
							mManager.dispatchJunkScanPath(testdata.getPath());
							if (testdata.exists()) {
								if(Build.VERSION.SDK_INT > 22) {
									if (isAppInstalled(pkgName)) {
										if (!JunkScanUtil.getUndeleteSystemCache().contains(pkgName))
											empty3DSystemADPathSet.add(testdata.getAbsolutePath());
									} else {
										commonCacheSet.add(testdata.getAbsolutePath());
									}
								} else {
									if (!isAppInstalled(pkgName))
										commonCacheSet.add(testdata.getAbsolutePath());
								}
							}
						}
					}

					// set once a non-empty files cache was found; the detailed files scan is then skipped
					boolean isFilesFolderNotEmpty = false;

					// For packages matching the common-cache pattern, the whole files folder is
					// taken. If it has entries, the narrower files probes in the block below are
					// skipped.
					if (JunkScanUtil.isCommonCachePattern(pkgName)) {
						testdata = new File(path + File.separator + pkgName + "/files");
						mManager.dispatchJunkScanPath(testdata.getPath());
						if (testdata.exists()) {
							isFilesFolderNotEmpty = !isFolderEmpty(testdata.getAbsolutePath());

							if (isAppInstalled(pkgName)) {
								addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_common), false, true, 0);
							} else {
								commonCacheSet.add(testdata.getAbsolutePath());
							}
						}
					}

					if (!isFilesFolderNotEmpty) {

					// These two files subfolders are probed for one package family only.
					if (isTabtaleCommonRule(pkgName)) {
						testdata = new File(path + File.separator + pkgName
								+ "/files/repository");

						mManager.dispatchJunkScanPath(testdata.getPath());
						if (testdata.exists()) {
							if (isAppInstalled(pkgName)) {
								addCacheJunkFile(testdata, "", pkgName,
										mContext.getString(R.string.junk_cache_common), false, true, 0);
							} else {
								commonCacheSet.add(testdata.getAbsolutePath());
							}
						}

						testdata = new File(path + File.separator + pkgName
								+ "/files/bundle");

						mManager.dispatchJunkScanPath(testdata.getPath());
						if (testdata.exists()) {
							if (isAppInstalled(pkgName)) {
								addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_common), false, true, 0);
							} else {
								commonCacheSet.add(testdata.getAbsolutePath());
							}
						}

					}
					testdata = new File(path + File.separator + pkgName
							+ "/files/shader");
					mManager.dispatchJunkScanPath(testdata.getPath());
					if (testdata.exists()) {
						if (isAppInstalled(pkgName)) {
							addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_shader), false, true, 0);
						} else {
							commonCacheSet.add(testdata.getAbsolutePath());
						}
					}

					testdata = new File(path + File.separator + pkgName
							+ "/files/yume_android_sdk");
					mManager.dispatchJunkScanPath(testdata.getPath());
					if (testdata.exists()) {
						if (isAppInstalled(pkgName)) {
							addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_common), false, true, 0);
						} else {
							commonCacheSet.add(testdata.getAbsolutePath());
						}
					}

					testdata = new File(path + File.separator + pkgName
							+ "/files/.vungle");
					mManager.dispatchJunkScanPath(testdata.getPath());
					if (testdata.exists()) {
						if (isAppInstalled(pkgName)) {
							addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_common), false, true, 0);
						} else {
							commonCacheSet.add(testdata.getAbsolutePath());
						}
					}

					testdata = new File(path + File.separator + pkgName
							+ "/files/unitycache/temp");
					mManager.dispatchJunkScanPath(testdata.getPath());
					if (testdata.exists()) {
						if (isAppInstalled(pkgName)) {
							addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_common), false, true, 0);
						} else {
							commonCacheSet.add(testdata.getAbsolutePath());
						}
					}

					testdata = new File(path + File.separator + pkgName
							+ "/files/al");
					mManager.dispatchJunkScanPath(testdata.getPath());
					if (testdata.exists()) {
						
						try {
							// When the folder belongs to this app's own package, continue moves on
							// to the next package folder, so every probe after this one is also
							// skipped for that package.
							if(pkgName!=null && pkgName.equalsIgnoreCase(mContext.getPackageName())){
								continue;
							}
						} catch (Exception e) {
						}
						
						if (isAppInstalled(pkgName)) {
							addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_images), false, true, 0);
						} else {
							commonCacheSet.add(testdata.getAbsolutePath());
						}
					}

					testdata = new File(path + File.separator + pkgName
							+ "/files/MiPushLog");
					mManager.dispatchJunkScanPath(testdata.getPath());
					if (testdata.exists()) {
						if (isAppInstalled(pkgName)) {
							addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_push_log), false, true, 0);
						} else {
							commonCacheSet.add(testdata.getAbsolutePath());
						}
					}

					// A non-empty files/cache here also sets the flag, so the two probes inside
					// files/cache that follow are skipped in favour of this broader entry.
					if (JunkScanUtil.isMobiCommonCachePattern(pkgName)) {
						testdata = new File(path + File.separator + pkgName
								+ "/files/cache");
						mManager.dispatchJunkScanPath(testdata.getPath());
						if (testdata.exists()) {
							if (!isFolderEmpty(testdata.getAbsolutePath()))
								isFilesFolderNotEmpty = true;
							if (isAppInstalled(pkgName)) {
								addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_common), false, true, 0);
							} else {
								commonCacheSet.add(testdata.getAbsolutePath());
							}
						}
					}

					testdata = new File(path + File.separator + pkgName+ "/files/cache/.fcaches");
					mManager.dispatchJunkScanPath(testdata.getPath());
					if (testdata.exists() && !isFilesFolderNotEmpty) {
						if (isAppInstalled(pkgName)) {
							addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_common), false, true, 0);
						} else {
							commonCacheSet.add(testdata.getAbsolutePath());
						}
					}

					testdata = new File(path + File.separator + pkgName+ "/files/cache/__chartboost/images");
					mManager.dispatchJunkScanPath(testdata.getPath());
					if (testdata.exists() && !isFilesFolderNotEmpty) {
						if (isAppInstalled(pkgName)) {
							addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_images), false, true, 0);
						} else {
							commonCacheSet.add(testdata.getAbsolutePath());
						}
					}

					}

					// These two probes sit outside the flag-guarded block and run for every
					// package folder.
					testdata = new File(path + File.separator + pkgName+ "/testdata");
					mManager.dispatchJunkScanPath(testdata.getPath());
					if (testdata.exists()) {
						if (isAppInstalled(pkgName)) {
							addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_testdata), false, true, 0);
						} else {
							commonCacheSet.add(testdata.getAbsolutePath());
						}
					}

					testdata = new File(path + File.separator + pkgName
							+ "/debug");
					mManager.dispatchJunkScanPath(testdata.getPath());
					if (testdata.exists()) {
						if (isAppInstalled(pkgName)) {
							addCacheJunkFile(testdata, "", pkgName, mContext.getString(R.string.junk_cache_debug), false, true, 0);
						} else {
							commonCacheSet.add(testdata.getAbsolutePath());
						}
					}

				}

			}
		}

		// One grouped entry for all paths of uninstalled packages; addCustom3DFolder drops it when
		// the total is 0.
		if (commonCacheSet.size() > 0){
            addCustom3DFolder(commonCacheSet);
        }
                
	}
	
	/**
	 * Checks only the DCIM thumbnails folder. It is reported as one entry when it has at least one
	 * entry, and the loop stops after the first report.
	 */
	private void scanThumbnails(){
		Set<String> pathSet = new HashSet<String>();
		pathSet.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +File.separator+".thumbnails");
		
		for(String parent : pathSet){
			File f = new File(parent);
			if(f.exists() && f.isDirectory()){
				File[] list = null;
				try {
					list = f.listFiles();
				} catch (java.lang.OutOfMemoryError e) {
					continue;
				}
				if(list != null && list.length > 0){
					addThumbnail(f);
					break;
				}
			}
		}
	}
	
	private void scanForApkFiles(){
        // Holds the database lock for the whole pass, so other code synchronizing on that lock
        // waits until the pass ends. Folders come from the database list and the whitelist, merged
        // in a set so a folder named by both is scanned once per root. Only the immediate entries
        // of each folder are checked, not subfolders.
        synchronized (CacheDatabase.getInstance().getmDbLock()) {
			ArrayList<String> mScanPathList = new ArrayList<String>();
			Set<String> mScanAndroidAnalysisPathConstantList = new HashSet<String>(
					CacheDatabase.getInstance().getApkScanPathConstantList());
			mScanAndroidAnalysisPathConstantList.addAll(JunkScanUtil.getWhiteListforApk());

			for (String apkPath : mScanAndroidAnalysisPathConstantList) {
				for (String search : searchPathList) {
					File folder = new File(search + apkPath);
					File[] files = null;
					try {
						// listFiles returns null for a missing path or a non-directory; the null
						// check below covers both.
						files = folder.listFiles();
					} catch (java.lang.OutOfMemoryError e) {
						continue;
					}

					if (files != null && files.length > 0) {
						for (int i = 0; i < files.length; i++) {
							try {
								if (files[i] != null
										&& files[i].exists()
										&& files[i].getAbsolutePath().endsWith(".apk")
										&& !files[i].isDirectory()) {
									// Files in a default whitelisted folder are posted as not
									// suggested for removal.
									if (JunkScanUtil.isDefaultWhilteListforApk(files[i]
											.getParentFile().getAbsolutePath())) {
										addApkFile(files[i], false);
									} else {
										// isWhiteListforApk gets a fresh empty list and true, and
										// its result is negated, so files in a whitelisted folder
										// are not suggested for removal.
										addApkFile(files[i], !JunkScanUtil
														.isWhiteListforApk(
																mContext,
																files[i].getParentFile()
																		.getAbsolutePath(),
																mScanPathList, true));
									}
								}
							} catch (Exception e) {

							}
						}
					}
				}
			}
		}
	}
	  
	/**
	 * Starts the 30-second budget, clears the three result sets, and checks the external storage
	 * root plus every search root; the roots go into a set, so duplicates are visited once. Roots
	 * whose path contains "android/data" in any case are skipped. A root with no entries is itself
	 * recorded as empty; otherwise its tree is walked. Each non-empty result set becomes one
	 * grouped entry.
	 */
	protected void scanForEmptyFolder(){
		startEmptyScanTime = System.currentTimeMillis();

		resultEmptyFileSet.clear();
		normalLogFileSet.clear();
		normalTempFileSet.clear();
		
		Set<String>pathSet = new HashSet<String>();
		pathSet.add(Environment.getExternalStorageDirectory().getPath());
		if (searchPathList != null) {
			for (String search : searchPathList) {
				pathSet.add(search);
			}
		}

		for(String path : pathSet){
			if (!TextUtils.isEmpty(path)
					&& path.toLowerCase().indexOf("android/data") == -1) {
				File f = new File(path);
				mManager.dispatchJunkScanPath(f.getPath());
				// Paths containing the fixed excluded name are left out here and again during the
				// walk.
				if (f.exists() && f.isDirectory() && !f.getPath().contains("lionbackup")) {
					try {
						File[] list = f.listFiles();

						if (list != null && list.length != 0) {
							scanInfoFolderForEmpty(f);
						}else {
							resultEmptyFileSet.add(path);
						}
					} catch (java.lang.OutOfMemoryError e) {
					}
				}
			}
		}
			
		if(resultEmptyFileSet.size() > 0){
			addEmptyFolder(resultEmptyFileSet);
		}
		
		if(normalLogFileSet.size() > 0){
			addLogFiles(normalLogFileSet);
		}
		
		if(normalTempFileSet.size() > 0){
			addTempFiles(normalTempFileSet);
		}	
	}
	  
	/**
	 * Files are sorted by suffix: ".log" goes to the log set unless it is on the ignore list,
	 * ".temp" or ".tmp" goes to the temp set, and anything else is ignored. Directories are
	 * descended only at depths 1 to 6. An empty directory is recorded unless its path contains an
	 * ignore-list entry or "android/data". Once 30 seconds have passed, the walk stops both on
	 * entry and between children, so results can be partial on large storage.
	 */
	protected void scanInfoFolderForEmpty(File f){ 
		long nowTime = System.currentTimeMillis();
		if((nowTime - startEmptyScanTime) > 30*1000){
			return;
		}
		if (f == null || !f.exists())
			return;

		if (!f.isDirectory()) {
			if (f.getAbsolutePath().endsWith(".log")) {
				if (!isIgnoreLog(f.getAbsolutePath())) {
					normalLogFileSet.add(f.getAbsolutePath());
				}

			} else if (f.getAbsolutePath().endsWith(".temp")
					|| f.getAbsolutePath().endsWith(".tmp")) {
				normalTempFileSet.add(f.getAbsolutePath());
			}

			return;
		}

		if (f.getPath().contains("lionbackup"))
			return;

       	// Example with root "/storage/emulated/0": the root itself gives 1, and
       	// "/storage/emulated/0/a/b" gives 3.
       	int layer = getScanEmptyFolderLayer(f);
		
		if(layer == 0)
			return;
    	
    	// Directories up to five levels below their root are listed. Deeper directories are
    	// neither listed nor recorded as empty, although files are sorted before this check.
    	if(layer > 6)
    		return;
    	
		File[] list = null;
		boolean isCaugth = false;
		try {
			list = f.listFiles();
		} catch (java.lang.OutOfMemoryError e) {
			isCaugth = true;
		}

		// If listing ran out of memory, the folder is neither descended nor recorded as empty.
		if (!isCaugth) {
			try{
				if (list != null && list.length != 0) {

					for (File ff : list) {
						mManager.dispatchJunkScanPath(ff.getPath());
						long nowTime2 = System.currentTimeMillis();
						if (nowTime2 - startEmptyScanTime > 30 * 1000) {
							break;
						}

						try {
							if (ff != null && ff.exists()
									&& !ff.getName().equals(".")
									&& !ff.getName().equals("..")) {
								scanInfoFolderForEmpty(ff);
							}
						} catch (Exception e) {
							// An exception on one child stops the listing of the remaining
							// children of this folder.
							e.printStackTrace();
							break;
						}
					}
				} else {

					// Ignore-list entries match case-insensitively anywhere in the path.
					for (String path : IgnoreEmptyFolderConstant.getIgnoreFolderList()) {
						if (f.getAbsolutePath().toLowerCase()
								.contains(path.toLowerCase())) {
							return;
						}
					}

					// isSpecialPath lowercases the path, so any casing of android/data keeps the
					// folder out of the result.
					if (!isSpecialPath("android/data", f.getAbsolutePath()))
						resultEmptyFileSet.add(f.getAbsolutePath());
				}
			} catch (java.lang.OutOfMemoryError e) {
				
			}
			
		}
	}
	    
	/**
	 * True when the path contains any entry of whiteLogList. The list is rebuilt on each call and
	 * holds one fixed path fragment.
	 */
	private boolean isIgnoreLog(String path){
		List<String> ignoreLogList = whiteLogList();
		boolean result = false;
		for (String log : ignoreLogList) {
			if(path.contains(log)){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	private List<String> whiteLogList(){
		List<String> result = new ArrayList<String>();
		result.add("games/com.mojang/minecraftWorlds/");
		return result;
	}
	  
	/**
	 * Strips the first search root found anywhere in the path (found with indexOf, not only as a
	 * prefix) and counts the parts after splitting on the separator, including the empty part
	 * before a leading separator. A path under no root keeps its full length, so "/x/y" gives 3.
	 * Null, missing paths and exceptions give 0, which the caller treats as a stop.
	 */
	protected int getScanEmptyFolderLayer(File f){
		if(f == null)
			return 0;
    	
    	int result=0;
    	
    	try{
    		if(!f.exists())
    			return 0;
    		
			String path = f.getAbsolutePath();
			if (searchPathList != null) {
				for (String search : searchPathList) {
					if (path.indexOf(search) != -1) {
						path = path.substring(search.length());
						break;
					}
				}
			}
	    	String[] split = path.split(File.separator);
	    	if(split != null){
	    		result = split.length;
	    	}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	return result;
	}
	
	/**
	 * Returns false when a database cache record for the package lies under extraPath (compared
	 * case-insensitively) and that folder under the given root exists and measures more than 4096
	 * by AssistantUtil. Whenever cachesMap is non-empty, one fixed package is excluded outright.
	 * With an empty cache map the answer is always true.
	 */
	private boolean isShowCommonCache(String pkg,String extraPath,String search) {
		int sizeThreashold = 4096;
		if (cachesMap.size() != 0) {
			if (pkg.toLowerCase().equals("com.ea.game.simcitymobile_row")) {
				return false;
			}
			if (cachesMap.containsKey(pkg)) {
				List<CacheRecord> records = cachesMap.get(pkg);
				for (CacheRecord record : records) {
					String path = record.CachePath;
					if (path.toLowerCase().contains(extraPath.toLowerCase())) {
						File commonCachePath = new File(search + path);
						if (commonCachePath.exists()
								&& commonCachePath.isDirectory()) {
							if (AssistantUtil.getInstance().mgetpathsize(
									commonCachePath.getAbsolutePath()) > sizeThreashold) {
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * True for a missing path, a regular file or an unreadable directory (listFiles returns null
	 * in each case), and for a directory with no entries. An OutOfMemoryError while listing also
	 * counts as empty, so such a folder is not reported by callers that require entries.
	 */
	private boolean isFolderEmpty(String path){
		boolean result = true;
		try
		{
			File f = new File(path);
			File[] files = f.listFiles();
			if(files == null || files.length==0)
				result = true;
			else
				result = false;
		}
		catch(java.lang.OutOfMemoryError ex)
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Only the path side is lowercased, and special is used as given, so callers must pass it in
	 * lowercase.
	 */
	private boolean isSpecialPath(String special,String p){
		p = p.toLowerCase();
		if (p.indexOf(special) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Package names for the pattern check are "com", any single character (the dot is unescaped in
	 * the regex), then 32 lowercase hex digits, as judged by JunkScanUtil.isCommonPattern.
	 */
	private boolean isCommonRulePattern(String pkg){
		return JunkScanUtil.isCommonPattern("com.[0-9a-f]{32}", pkg);
	}
	
	private boolean isIcloudZoneCommonPattern(String pkg){
		return JunkScanUtil.isCommonPattern("com.libiitech(.*)", pkg);
	}
	
	/**
	 * True when any installed package matches the related pattern; the loop does not stop at the
	 * first match.
	 */
	private boolean isHasIcloudZoneApp(){
		boolean result = false;
		for(String pkg:installedAppMap.keySet()){
			if(isIcloudZoneCommonPattern(pkg)){
				result = true;
			}
		}
		return result;
	}
	
	private boolean isTabtaleCommonRule(String pkg){
		return JunkScanUtil.isCommonPattern("com.tabtale(.*)", pkg);
	}
	
	/**
	 * Under each root's searchPath, every subfolder name is prefixed with type to form a package
	 * name. A subfolder with entries whose package is not installed is reported as residual under
	 * the given label. Example: type "a.b." and folder "game" give package "a.b.game".
	 */
	private void scanCommonRuleResidual(String type,String searchPath,String itemname){
		for(String search:searchPathList){
			String p = search + searchPath;
			File f = new File(p);
			mManager.dispatchJunkScanPath(p);
			if(f.exists() && f.isDirectory()){
				try{
					File[] packages = f.listFiles();
					if(packages != null){
						for(File pack: packages){
							mManager.dispatchJunkScanPath(pack.getPath());
							if(pack != null && pack.exists() && pack.isDirectory()){
								String pkg = type + pack.getName();
								if(!installedAppMap.containsKey(pkg) && !isFolderEmpty(pack.getAbsolutePath())){
									addResidualJunk(pack,itemname ,itemname, getFolderSize(pack));
								}
							}
						}
					}
				}catch(Exception e){
					
				}
			}
		}
	}
	
	/**
	 * Three flags are built from the installed packages: one exact package and two pattern
	 * families. The first fixed folder below is reported when neither the exact package nor the
	 * first family is installed. The first is also reported alone when only the exact package is
	 * present. When the first family is installed, neither folder is reported.
	 */
	private void scanSygicAndAuraResidual(){
		boolean isAuraInstalled = installedAppMap.containsKey("com.aideronrobotics.android.aura");
		boolean isSygicInstalled = false;
		boolean isTuomiIInstalled = false;
		for(String pkg:installedAppMap.keySet()){
			if(JunkScanUtil.isCommonPattern("com.sygic.*", pkg)){
				isSygicInstalled = true;
			}
			if(JunkScanUtil.isCommonPattern("com.tuomi(.*)", pkg)
					|| JunkScanUtil.isCommonPattern("com.tencent.tmgp(.*)", pkg)){
				isTuomiIInstalled = true;
			}
		}
		
		// When no package of the second family or its companion pattern is installed, a fixed
		// folder under each root is reported if it has entries.
		if(!isTuomiIInstalled){
			for(String search:searchPathList){
				String p = search + "/tuo3";
				mManager.dispatchJunkScanPath(p + File.separator + "/tuo3");
				File f = new File(p);
				if(f.exists() && f.isDirectory() && !isFolderEmpty(f.getAbsolutePath())){
					long size = getFolderSize(f);
					addResidualJunk(f,mContext.getResources().getString(R.string.junk_name_tuo) ,mContext.getResources().getString(R.string.junk_name_tuo), size);
				}
			}
		}
		
		if(!isAuraInstalled && !isSygicInstalled){
			for(String search:searchPathList){
				String sygic = search+"/Sygic";
				String aura = search+"/Aura";
				File f = new File(sygic);
				if(f.exists() && f.isDirectory() && !isFolderEmpty(f.getAbsolutePath())){
					long size = getFolderSize(f);
					addResidualJunk(f,mContext.getResources().getString(R.string.junk_name_sygic_aura) ,mContext.getResources().getString(R.string.junk_name_sygic_aura), size);
				}
				f = new File(aura);
				if(f.exists() && f.isDirectory() && !isFolderEmpty(f.getAbsolutePath())){
					long size = getFolderSize(f);
					addResidualJunk(f,mContext.getResources().getString(R.string.junk_name_sygic_aura) ,mContext.getResources().getString(R.string.junk_name_sygic_aura), size);
				}
			}
		}else if(isAuraInstalled && !isSygicInstalled){
			for(String search:searchPathList){
				String sygic = search+"/Sygic";
				File f = new File(sygic);
				if(f.exists() && f.isDirectory() && !isFolderEmpty(f.getAbsolutePath())){
					long size = getFolderSize(f);
					addResidualJunk(f,mContext.getResources().getString(R.string.junk_name_sygic_aura) ,mContext.getResources().getString(R.string.junk_name_sygic_aura), size);
				}
			}
		}
	}
	
	/**
	 * Applies when pkgName matches pattern and its folder has entries. The last four characters
	 * are cut to get the owning package, so "com.x.game-ext" becomes "com.x.game". If that package
	 * is installed, the folder becomes a cache entry titled title; otherwise it becomes a residual
	 * entry labelled desc. Returns true only after reporting, which makes the caller skip its
	 * other rules; an exception before that gives false.
	 */
	private boolean scanTencentandQQGame(String pkgName,String path,String pattern,String title,String desc){
		boolean result = false;
		try {
			if(JunkScanUtil.isCommonPattern(pattern, pkgName)){
				File file = new File(path + File.separator + pkgName);
				mManager.dispatchJunkScanPath(file.getPath());
				if (file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath())) {
					String _pkgName = pkgName.substring(0, pkgName.length()-4);
					if(installedAppMap.containsKey(_pkgName)){
						addCacheJunkFile(file,"", _pkgName, title, false,true, 0);
					}else{
						addResidualJunk(file, desc, desc, getFolderSize(file));
					}
					result = true;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * When no installed package matches packageName as a pattern, the folder at dataPath under
	 * each root is reported as residual if it has entries. With isAnalysisChild set, its
	 * subfolders whose lowercased names start with packageName are reported one by one instead.
	 * Both calls in this class pass false.
	 */
	private void scanCommonResidual(String packageName,String dataPath,String name,boolean isAnalysisChild){
		boolean isInstall = false;
		for(String pkg:installedAppMap.keySet()){
			if(JunkScanUtil.isCommonPattern(packageName, pkg)){
				isInstall = true;
			}
		}
		
		if(!isInstall){
			for(String search:searchPathList){
				String path = search + dataPath;
				File f = new File(path);
				mManager.dispatchJunkScanPath(path);
				if(f.exists() && f.isDirectory()){
					try {
						if(isAnalysisChild){
							File[] children = f.listFiles();
							if(children != null){
								for(File child:children){
									mManager.dispatchJunkScanPath(child.getPath());
									if(child != null && child.exists() && child.isDirectory() && child.getName().toLowerCase().startsWith(packageName) && !isFolderEmpty(child.getAbsolutePath())){
										addResidualJunk(child, name, name, getFolderSize(child));
									}
								}
							}
						}else{
							if(!isFolderEmpty(f.getAbsolutePath())){
								addResidualJunk(f, name, name, getFolderSize(f));
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Two independent checks. When no package of the two related families is installed, a hidden
	 * folder under each root is reported whole. In that case, each subfolder of a second folder is
	 * also reported when a fixed prefix plus its name is not an installed package. When no package
	 * matches a third family, each non-empty subfolder of another folder whose name matches that
	 * family's pattern is reported under the uninstalled-app label.
	 */
	private void scanTencentGameResidual(){
		try {
			boolean existPkg = false;
			int countB = 0;
			for(String pkg:installedAppMap.keySet()){
				if(JunkScanUtil.isCommonPattern("com.tencent.qqgame(.*)", pkg)
						|| JunkScanUtil.isCommonPattern("com.qqgame(.*)", pkg)){
					existPkg = true;
				}
				if(JunkScanUtil.isCommonPattern("com.mobisystems(.*)", pkg)){
					countB ++;
				}
			}
			
			if(!existPkg){
				for(String search:searchPathList){
					File tencentData = new File(search+File.separator+".QQGame");
					mManager.dispatchJunkScanPath(tencentData.getPath());
					if(tencentData.exists() && tencentData.isDirectory() && !isFolderEmpty(tencentData.getAbsolutePath())){
						long size = getFolderSize(tencentData);
						addResidualJunk(tencentData,mContext.getResources().getString(R.string.junk_name_qqgame) ,mContext.getResources().getString(R.string.junk_name_qqgame), size);
					}
					
					tencentData = new File(search+File.separator+"/tencent/QQGame");
					mManager.dispatchJunkScanPath(tencentData.getPath());
					if(tencentData.exists() && tencentData.isDirectory()){
						File[] children = tencentData.listFiles();
						if(children != null)
						for(File child:children){
							mManager.dispatchJunkScanPath(child.getPath());
							if(child != null && child.isDirectory()){
								String pkg = "com.qqgame."+child.getName();
								if(!installedAppMap.keySet().contains(pkg) && !isFolderEmpty(child.getAbsolutePath())){
									long size = getFolderSize(child);
									addResidualJunk(child,mContext.getResources().getString(R.string.junk_name_qqgame) ,mContext.getResources().getString(R.string.junk_name_qqgame), size);
								}
							}
						}
					}
				}
			}
			
			if(countB == 0){
				for(String search:searchPathList){
					File tencentData = new File(search+"/.Mobile Systems");
					mManager.dispatchJunkScanPath(tencentData.getPath());
					if(tencentData.exists() && tencentData.isDirectory() && !isFolderEmpty(tencentData.getAbsolutePath())){
						File[] children = tencentData.listFiles();
						if(children != null && children.length > 0){
							for(File file:children){
								mManager.dispatchJunkScanPath(file.getPath());
								if(file != null && file.exists() && file.isDirectory() && !isFolderEmpty(file.getAbsolutePath()) &&
										JunkScanUtil.isCommonPattern("com.mobisystems(.*)",file.getName())){
									long size = getFolderSize(file);
									addResidualJunk(file,mContext.getResources().getString(R.string.junk_name_uninstalled_app) ,mContext.getResources().getString(R.string.junk_name_uninstalled_app), size);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * For each rule path under each root, a directory with entries is reported as residual only if
	 * no installed package matches any of its key patterns. The label is the value of the last key
	 * the inner loop visits. No progress paths are sent to the manager here.
	 */
	private void analyzeCommonRule(){
		try {
			Map<String,Map<String,String>> commonRules = getCommonRuleMap();
			for(String path:commonRules.keySet()){
				for(String search:searchPathList){
					File tencentData = new File(search+path);
					// isDirectory is false for a missing path, so no separate exists check is
					// needed.
					if(tencentData.isDirectory() && !isFolderEmpty(tencentData.getAbsolutePath())){
						boolean existsInstallPackage = false;
						Map<String,String> subMap = commonRules.get(path);
						String itemname = null;
						for(String key:subMap.keySet()){
							itemname = subMap.get(key);
							for(String pkg:installedAppMap.keySet()){
								if(JunkScanUtil.isCommonPattern(key, pkg)){
									existsInstallPackage = true;
								}
							}
						}
						if(!existsInstallPackage){
							long size = getFolderSize(tencentData);
							addResidualJunk(tencentData,itemname ,itemname, size);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds the rule table for analyzeCommonRule: relative folder path mapped to package regex
	 * and display label. A path put twice keeps only the map from the later put, and several paths
	 * share a label.
	 */
	private  Map<String,Map<String,String>> getCommonRuleMap(){	
		// The support-library ArrayMap iterates in its internal hash order, not in insertion
		// order, which decides the last key analyzeCommonRule visits.
		Map<String,Map<String,String>> result = new ArrayMap<String,Map<String,String>>();
		
		Map<String,String> subResult = new ArrayMap<String,String>();
		String path = "/offlineDict";
		subResult.put("com.greenleaf.android.*", mContext.getResources().getString(R.string.junk_name_greenleaf));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/flashcards";
		subResult.put("com.greenleaf.android.*", mContext.getResources().getString(R.string.junk_name_greenleaf));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.dena/mobage";
		subResult.put("jp.mbga.*", mContext.getResources().getString(R.string.junk_name_mbga));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/herocraft";
		subResult.put("com.herocraft.*", mContext.getResources().getString(R.string.junk_name_herocraft_rule));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.mominis_playscape";
		subResult.put("mominis.Generic_Android.*", mContext.getResources().getString(R.string.junk_name_generic_android));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/zoiper";
		subResult.put("com.zoiper.android.*", mContext.getResources().getString(R.string.junk_name_zoiper));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/AOP/acer";
		subResult.put("com.acer.*", mContext.getResources().getString(R.string.junk_name_acer));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/CLOUDPLAY";
		subResult.put("com.xunlei.*", mContext.getResources().getString(R.string.junk_name_xunlei));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.thunder_backup";
		subResult.put("com.xunlei.*", mContext.getResources().getString(R.string.junk_name_xunlei));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/netease/mpay/preference";
		subResult.put("com.netease.*", mContext.getResources().getString(R.string.junk_name_netease));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/51PK";
		subResult.put("com.pk51.snk.*", mContext.getResources().getString(R.string.junk_name_pk51));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/Android/data/com.cocospay";
		subResult.put("org.cocos2d.*", mContext.getResources().getString(R.string.junk_name_cocos2d));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/ubisoft";
		subResult.put("com.ubisoft.*", mContext.getResources().getString(R.string.junk_name_ubisoft));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/QinMoonMBI";
		subResult.put("com.KodGames.QinMoon.*", mContext.getResources().getString(R.string.junk_name_kodgames));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/com.dreambrother";
		subResult.put("com.dreambrother.*", mContext.getResources().getString(R.string.junk_name_dreambrother));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.kongregate";
		subResult.put("com.kongregate.mobile.*", mContext.getResources().getString(R.string.junk_name_kongregate));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/pocketgems";
		subResult.put("com.pocketgems.android.secretpassages.*", mContext.getResources().getString(R.string.junk_name_pocketgems));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/scoompa_backup_id";
		subResult.put("com.scoompa.*", mContext.getResources().getString(R.string.junk_name_scoompa));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/netease/mcount/logs";
		subResult.put("com.netease.*", mContext.getResources().getString(R.string.junk_name_netease));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/runtastic";
		subResult.put("com.runtastic.android.*", mContext.getResources().getString(R.string.junk_name_runtastic));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/flashscore";
		subResult.put("eu.livesport.*", mContext.getResources().getString(R.string.junk_name_livesport));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/bianfeng";
		subResult.put("com.bf.*", mContext.getResources().getString(R.string.junk_name_bf));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/Colopl";
		subResult.put("jp.colopl.*", mContext.getResources().getString(R.string.junk_name_colopl));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/Sunnykitty";
		subResult.put("com.YouXin.Sunny*", mContext.getResources().getString(R.string.junk_name_youxin));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/SunnyPuppies";
		subResult.put("com.YouXin.Sunny*", mContext.getResources().getString(R.string.junk_name_youxin_sunny));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/games/com.mojang";
		subResult.put("com.mojang.*", mContext.getResources().getString(R.string.junk_name_mojang));
		subResult.put("D623com.mojang.minecraftpe", mContext.getResources().getString(R.string.junk_name_mojang));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.Palmple";
		subResult.put("com.palmple.*", mContext.getResources().getString(R.string.junk_name_palmple));
		subResult.put("com.stove.gsptt.googlelive", mContext.getResources().getString(R.string.junk_name_palmple));
		result.put(path, subResult);
		Map<String,String> palmpleResult = subResult;
		
		subResult = new ArrayMap<String,String>();
		path = "/ZeptoLab/Cut the Rope";
		subResult.put("com.zeptolab.*", mContext.getResources().getString(R.string.junk_name_zeptolab));
		subResult.put("com.tencent.tmgp.CTRO", mContext.getResources().getString(R.string.junk_name_zeptolab));
		subResult.put("com.yodo1.ctrexperiments.YODO1_01", mContext.getResources().getString(R.string.junk_name_zeptolab));
		subResult.put("com.yodo1.ctr_original.QIHU360_01", mContext.getResources().getString(R.string.junk_name_zeptolab));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/SnailGame";
		subResult.put("com.snailgame.*", mContext.getResources().getString(R.string.junk_name_snailgame));
		subResult.put("com.tencent.tmgp.tjxm", mContext.getResources().getString(R.string.junk_name_snailgame));
		subResult.put("com.snailgameusa.tp", mContext.getResources().getString(R.string.junk_name_snailgame));
		subResult.put("com.kimi.linetw.tjxm", mContext.getResources().getString(R.string.junk_name_snailgame));
		subResult.put("com.kimi.ggplay.tjxmtw", mContext.getResources().getString(R.string.junk_name_snailgame));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/catstudio";
		subResult.put("com.catstudio.*", mContext.getResources().getString(R.string.junk_name_catstudio));
		subResult.put("com.dreamstudio.epicdefense0", mContext.getResources().getString(R.string.junk_name_catstudio));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.adobe-digital-editions";
		subResult.put("com.mantano.reader.*", mContext.getResources().getString(R.string.junk_name_mantano));
		subResult.put("com.digibooks4all.tradebit2", mContext.getResources().getString(R.string.junk_name_mantano));
		subResult.put("com.android.aldiko", mContext.getResources().getString(R.string.junk_name_mantano));
		subResult.put("com.txtr.android.lenovo", mContext.getResources().getString(R.string.junk_name_mantano));
		subResult.put("com.aldiko.android", mContext.getResources().getString(R.string.junk_name_mantano));
		subResult.put("com.txtr.android", mContext.getResources().getString(R.string.junk_name_mantano));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/Android/data/com.catstudio.promo";
		subResult.put("com.catstudio.*", mContext.getResources().getString(R.string.junk_name_catstudio));
		subResult.put("com.dreamstudio.epicdefense", mContext.getResources().getString(R.string.junk_name_mantano));
		subResult.put("com.dreamstudio.epicdefense2", mContext.getResources().getString(R.string.junk_name_mantano));
		subResult.put("com.dreamstudio.bubblebear", mContext.getResources().getString(R.string.junk_name_mantano));
		subResult.put("com.dreamstudio.ageofwar", mContext.getResources().getString(R.string.junk_name_mantano));
		subResult.put("com.dreamstudio.magicdefender1", mContext.getResources().getString(R.string.junk_name_mantano));
		subResult.put("com.dreamstudio.epicdefense0", mContext.getResources().getString(R.string.junk_name_mantano));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.Palmple";
		subResult.put("com.jingdong.*", mContext.getResources().getString(R.string.junk_name_palmple));
		subResult.put("com.jd.*", mContext.getResources().getString(R.string.junk_name_palmple));
		// these rules are not registered; the palmple rules stay under this path
		result.put(path, palmpleResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.zdworks";
		subResult.put("com.zdworks.*", mContext.getResources().getString(R.string.junk_name_zdworks));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.zdclock";
		subResult.put("com.zdworks.*", mContext.getResources().getString(R.string.junk_name_zdworks));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/Android/data/com.ulmon.android";
		subResult.put("com.ulmon.android.*", mContext.getResources().getString(R.string.junk_name_ulmon));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.camelgames";
		subResult.put("com.camelgames.*", mContext.getResources().getString(R.string.junk_name_camelgames));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/mfw/traveldiary";
		subResult.put("com.mfw.*", mContext.getResources().getString(R.string.junk_name_mfw));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/mfo";
		subResult.put("com.mfw.*", mContext.getResources().getString(R.string.junk_name_mfw));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.mfw";
		subResult.put("com.mfw.*", mContext.getResources().getString(R.string.junk_name_mfw));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/Telltale";
		subResult.put("com.telltalegames.*", mContext.getResources().getString(R.string.junk_name_telltalegames));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/pokercity_bydrqp";
		subResult.put("com.pokercity.bydrqp.*", mContext.getResources().getString(R.string.junk_name_bydrqp));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/fishingJoy2Backup";
		subResult.put("org.cocos2dx.FishingJoy2.*", mContext.getResources().getString(R.string.junk_name_cocos2dx));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.boyaa_private";
		subResult.put("com.boyaa.*", mContext.getResources().getString(R.string.junk_name_boyaa));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/happyGame";
		subResult.put("com.qqgame.*", mContext.getResources().getString(R.string.junk_name_qqgame_rule));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/NuanNuanNew";
		subResult.put("com.pape.nuannew.*", mContext.getResources().getString(R.string.junk_name_pape));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/douguo";
		subResult.put("com.douguo.*", mContext.getResources().getString(R.string.junk_name_douguo));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.moqikaka";
		subResult.put("com.moqikaka.*", mContext.getResources().getString(R.string.junk_name_moqikaka));
		subResult.put("com.heitao.*", mContext.getResources().getString(R.string.junk_name_moqikaka));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/com.vxinyou.mof";
		subResult.put("com.vxinyou.mof.*", mContext.getResources().getString(R.string.junk_name_vxinyou));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/360/sdk";
		subResult.put("com.qihoo.*", mContext.getResources().getString(R.string.junk_name_qihoo));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/lsh";
		subResult.put("lsh.*", mContext.getResources().getString(R.string.junk_name_lsh));
		subResult.put("com.androidemu.*", mContext.getResources().getString(R.string.junk_name_lsh));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/lshpsrom";
		subResult.put("com.androidemu.*", mContext.getResources().getString(R.string.junk_name_lsh));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/JoyUCResource";
		subResult.put("com.locojoy.*", mContext.getResources().getString(R.string.junk_name_locojoy));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/AvgOrange";
		subResult.put("main.org_alone*", mContext.getResources().getString(R.string.junk_name_org_alone));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/KingII";
		subResult.put("com.king2.*", mContext.getResources().getString(R.string.junk_name_king2));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/cutt";
		subResult.put("com.cutt.*", mContext.getResources().getString(R.string.junk_name_cutt));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/lwsgdata";
		subResult.put("com.hytc.*", mContext.getResources().getString(R.string.junk_name_hytc));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/dianxin";
		subResult.put("com.dianxinos.*", mContext.getResources().getString(R.string.junk_name_dianxinos));
		subResult.put("cn.opda.a.phonoalbumshoushou", mContext.getResources().getString(R.string.junk_name_dianxinos));
		subResult.put("com.ljmobile.yjb.root.uninstall", mContext.getResources().getString(R.string.junk_name_dianxinos));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/Android/data/township_chukong";
		subResult.put("com.playrix.township.chukong.*", mContext.getResources().getString(R.string.junk_name_playrix));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/shinian";
		subResult.put("com.shinian.wineleven.*", mContext.getResources().getString(R.string.junk_name_shinian));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/NiuPic";
		subResult.put("com.hjwl.newox.*", mContext.getResources().getString(R.string.junk_name_hjwl));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/MOGO_AUDIANCE";
		subResult.put("com.lop.*", mContext.getResources().getString(R.string.junk_name_lop));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/com.hsh.rxgx";
		subResult.put("com.hsh.rxgx.*", mContext.getResources().getString(R.string.junk_name_hsh));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/hilink";
		subResult.put("com.hilink.*", mContext.getResources().getString(R.string.junk_name_hilink));
		subResult.put("cc.hilink.*", mContext.getResources().getString(R.string.junk_name_hilink));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.com.lechao.ball";
		subResult.put("com.lechao.ball.*", mContext.getResources().getString(R.string.junk_name_hsh));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/Youybs";
		subResult.put("com.yiyouworld.youybs.*", mContext.getResources().getString(R.string.junk_name_hsh));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/DB7Q";
		subResult.put("db.sevenq.*", mContext.getResources().getString(R.string.junk_name_sevenq));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.com.playcrab.crius";
		subResult.put("com.playcrab.crius.*", mContext.getResources().getString(R.string.junk_name_playcrab));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/mozu";
		subResult.put("com.lakoo.mozu.*", mContext.getResources().getString(R.string.junk_name_lakoo));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/joypiegame";
		subResult.put("com.joypiegame.msg*", mContext.getResources().getString(R.string.junk_name_joypiegame));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/.com.sporemiracle.dmw";
		subResult.put("com.sporemiracle.dmw.*", mContext.getResources().getString(R.string.junk_name_sporemiracle));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/com.iugame.g2";
		subResult.put("com.iugame.g2.ld.*", mContext.getResources().getString(R.string.junk_name_iugame));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/com.weckj.myth217";
		subResult.put("com.weckj.shenhua.*", mContext.getResources().getString(R.string.junk_name_weckj));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/yandexmaps";
		subResult.put("ru.yandex.*", mContext.getResources().getString(R.string.junk_name_yandex));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/spilgames";
		subResult.put("air.com.spilgames.*", mContext.getResources().getString(R.string.junk_name_spilgames));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/MyTinyScan";
		subResult.put("com.appxy.*", mContext.getResources().getString(R.string.junk_name_appxy));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/touchtao";
		subResult.put("com.touchtao.*", mContext.getResources().getString(R.string.junk_name_touchtao));
		result.put(path, subResult);
		
		subResult = new ArrayMap<String,String>();
		path = "/com.kick9.platform";
		subResult.put("us.kick9.*", mContext.getResources().getString(R.string.junk_name_kick9));
		result.put(path, subResult);
		
		return result;
	}
	/**
	 * Runs on the context's main looper, so every change to the sections and totals happens on one
	 * thread in arrival order. Codes 1 to 4 each carry one model and route it to a fixed section
	 * index. Codes 21 to 24 mark one scan thread as finished. The class is static and holds the
	 * instance explicitly.
	 */
	private static class JunkScanHanlder extends Handler{
		public static final int CACHE_ITEM_RECEIVED = 1;
		public static final int APK_ITEM_RECEIVED = 2;
		public static final int RESIDUAL_ITEM_RECEIVED = 3;
		public static final int PRE_ITEM_RECEIVED = 4;
		
		public static final int SCAN_CACHE_FINISH = 21;
		public static final int SCAN_APK_FINISH = 22;
		public static final int SCAN_RESIDUAL_FINISH = 23;
		public static final int SCAN_EMPTYFOLDER_FINISH = 24;
		
		JunkScanAction action = null;
		/**
		 * Needs action.mContext already set, because the handler binds to that context's main
		 * looper.
		 */
		public JunkScanHanlder(JunkScanAction action) {
			super(action.mContext.getMainLooper());
			this.action = action;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// messages from an outdated scan are ignored
			if(action.version != count)
			{
				return;
			}
				
			try {
				switch(msg.what){
				case CACHE_ITEM_RECEIVED:
					JunkListModel m1 = (JunkListModel) msg.obj;
					boolean isadd1 = false;
					// displayMode 2 adds a plain item node. Any other value wraps the model in a
					// node built with JunkItemNode(1) and uses addExpandableItem.
					if(m1.displayMode == 2){
						JunkItemNode item1 = new  JunkItemNode();
						item1.setContent(m1);
						item1.checkType = 2;
						if(action.junks != null)
						if(m1.systemType == 41)
						{
							if(action.junks.get(0).getItems().size() == 0)
							{
								m1.packageName = action.mContext.getString(R.string.junk_common_cache);
								m1.appName = action.mContext.getString(R.string.junk_common_cache);
								isadd1 = action.junks.get(0).addJunkItem(item1);
							}
							else
							{
								m1.packageName = action.mContext.getString(R.string.junk_common_cache);
								m1.appName = action.mContext.getString(R.string.junk_common_cache);
								isadd1 = action.junks.get(0).addJunkItem(item1);
							}
						}
						else
						{
							isadd1 = action.junks.get(0).addJunkItem(item1);
						}
					}else{
						JunkItemNode item1 = new  JunkItemNode(1);
						item1.setContent(m1);
						item1.checkType = 2;
						if(action.junks != null)
							isadd1 = action.junks.get(0).addExpandableItem(item1);
					}
					// Totals grow only when the section accepted the node, so an item that
					// addJunkItem refuses is not counted.
					if(isadd1){
						action.cacheSize += m1.size;
						action.mManager.dispatchCacheSize(action.cacheSize);
					}
					break;
				case APK_ITEM_RECEIVED:
					JunkListModel m2 = (JunkListModel) msg.obj;
					JunkItemNode item2 = new  JunkItemNode();
					item2.setContent(m2);
					item2.checkType = 2;
					
					boolean isadd2 = false;
					if(action.junks !=null)
						isadd2 = action.junks.get(3).addJunkItem(item2);
					
					if(isadd2){
						action.apkSize += m2.size;
						action.mManager.dispatchApkSize(action.apkSize);
					}
					break;
				case RESIDUAL_ITEM_RECEIVED:
					JunkListModel m3 = (JunkListModel) msg.obj;
					JunkItemNode item3 = new  JunkItemNode();
					// The residual path is wrapped in a one-element list on the model before the
					// node is stored.
					m3.mJunkResidualPathList = new ArrayList<String>();
					m3.mJunkResidualPathList.add(m3.path);
					item3.setContent(m3);
					item3.checkType = 2;
					
					boolean isadd3 = false;
					if(action.junks != null)isadd3 = action.junks.get(2).addJunkItem(item3);
					if(isadd3){
						action.residualSize += m3.size;
						action.mManager.dispatchResidualSize(action.residualSize);
					}
					break;
				case PRE_ITEM_RECEIVED:
					JunkListModel m4 = (JunkListModel) msg.obj;
					JunkItemNode item4 = new  JunkItemNode();
					item4.setContent(m4);
					item4.checkType = 2;
					
					boolean isadd4 = false;
					if(action.junks != null)isadd4 = action.junks.get(1).addJunkItem(item4);
					if(isadd4){
						action.adCacheSize += m4.size;
						action.mManager.dispatchADCacheSize(action.adCacheSize);
					}
					break;
				// Each finish case sets its own flag and checks the other three, so finishScan
				// runs on whichever message arrives last. The manager receives a copy of the
				// section list, not the field itself. This case calls no per-part setter on the
				// manager.
				case SCAN_APK_FINISH:
					action.apkFinish = true;
					if(action.adcacheFinish && action.cacheFinish && action.residualFinish){
						action.mManager.junks = new ArrayList<JunkSectionItemNode>(action.junks);
						action.mManager.finishScan();
					}
					break;
				case SCAN_CACHE_FINISH:
					action.cacheFinish = true;
					// Tells the manager the cache part is done before the all-done check runs.
					if(action.mManager!=null)
						action.mManager.setFinishCache();
					if(action.adcacheFinish && action.apkFinish && action.residualFinish){
						action.mManager.junks = new ArrayList<JunkSectionItemNode>(action.junks);
						action.mManager.finishScan();
					}
					break;
				case SCAN_RESIDUAL_FINISH:
					action.residualFinish = true;
					if(action.mManager!=null)
						action.mManager.setFinishResidual();
					if(action.adcacheFinish && action.cacheFinish && action.apkFinish){
						action.mManager.junks = new ArrayList<JunkSectionItemNode>(action.junks);
						action.mManager.finishScan();
					}
					break;
				case SCAN_EMPTYFOLDER_FINISH:
					action.adcacheFinish = true;
					if(action.mManager!=null)
						action.mManager.setFinishAdCache();
					if(action.apkFinish && action.cacheFinish && action.residualFinish){
						action.mManager.junks = new ArrayList<JunkSectionItemNode>(action.junks);
						action.mManager.finishScan();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
}
