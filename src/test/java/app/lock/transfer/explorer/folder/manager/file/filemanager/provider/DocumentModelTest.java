/*
 * Exercises the app's document providers under Robolectric against a fixed tree of files written
 * to external storage before every test. Folders are listed through DirectoryLoader on
 * child-document URIs and single documents are read through DocumentInfo.fromUri, across the
 * external-storage, media and apps authorities. RootsCache is checked for its roots, create,
 * rename, copy, move and delete are checked against the files on disk, and a started loader is
 * checked to deliver a new result when its folder changes. DocumentsContract is used without an
 * import, so it is the class in this package, not the platform one.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.provider;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DirectoryResult;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.RootInfo;
import app.lock.transfer.explorer.folder.manager.file.filemanager.loader.DirectoryLoader;
import app.lock.transfer.explorer.folder.manager.file.filemanager.util.RootsCache;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentModelTest {
    /**
     * Authorities come from the provider classes, so the URIs built here match what the providers
     * answer to.
     */
    private static final String STORAGE = ExternalStorageProvider.AUTHORITY;
    private static final String MEDIA = MediaDocumentsProvider.AUTHORITY;

    private Application app;
    private ContentResolver resolver;
    private File sd;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        sd = Environment.getExternalStorageDirectory();
        // Media of each kind, documents, an archive, an APK, one hidden folder and a top-level
        // file notes with no extension.
        write("DCIM/Camera/a.jpg", "DCIM/Camera/b.png", "Pictures/c.gif", "Movies/v.mp4", "Music/s.mp3",
                "Docs/r.pdf", "Docs/t.txt", "Download/z.zip", "Download/p.apk", ".hidden/h.jpg", "notes");
    }

    private void write(String... paths) throws Exception {
        for (String path : paths) {
            File file = new File(sd, path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(path.getBytes());
            out.close();
        }
    }

    private List<DocumentInfo> load(String authority, String parentDocId) {
        Uri uri = DocumentsContract.buildChildDocumentsUri(authority, parentDocId);
        // loadInBackground runs the query directly on the test thread, so no looper or listener is
        // needed; a non-null exception fails the test before any rows are read.
        DirectoryResult result = new DirectoryLoader(app, 1, null, null, uri, 0).loadInBackground();
        assertNull(result.exception);
        List<DocumentInfo> docs = new ArrayList<>();
        while (result.cursor.moveToNext()) {
            docs.add(DocumentInfo.fromDirectoryCursor(result.cursor));
        }
        // Closed only after all rows are copied out, since each DocumentInfo is read from the
        // cursor.
        result.close();
        return docs;
    }

    private List<String> names(List<DocumentInfo> docs) {
        List<String> names = new ArrayList<>();
        for (DocumentInfo doc : docs) {
            names.add(doc.displayName);
        }
        return names;
    }

    @Test
    public void rootsCacheHoldsStorageMediaAndAppRoots() throws Exception {
        RootsCache cache = new RootsCache(app);
        // The getters are read right after updateAsync, so this test relies on the roots being
        // available by then.
        cache.updateAsync();
        RootInfo primary = cache.getPrimaryRoot();
        assertEquals(sd.getAbsolutePath(), primary.path);
        // The primary root's document id is the root id with a colon and an empty path, the prefix
        // of ids such as primary:Docs.
        assertEquals("primary:", primary.documentId);
        assertTrue(primary.isStorage() && !primary.isSecondaryStorage());
        assertEquals("images_root", cache.getImagesRoot().documentId);
        assertEquals(MEDIA, cache.getVideosRoot().authority);
        assertNotNull(cache.getAudiosRoot());
        assertNotNull(cache.getDocumentRoot());
        assertNotNull(cache.getArchive());
        assertNotNull(cache.getApkRoot());
        assertEquals(AppsProvider.AUTHORITY, cache.getUserAppRoot().authority);
        assertNotNull(cache.getSystemAppRoot());
        // A roots cursor read as the home screen does
        Cursor cursor = resolver.query(DocumentsContract.buildRootsUri(STORAGE), null, null, null);
        assertTrue(cursor.moveToFirst());
        // The first row must be the primary root.
        assertEquals(primary.rootId, RootInfo.fromRootsCursor(STORAGE, cursor).rootId);
    }

    @Test
    public void listsAFolderWithFolderIdsAndNoHiddenFiles() throws Exception {
        DocumentInfo root = DocumentInfo.fromUri(resolver, DocumentsContract.buildDocumentUri(STORAGE, "primary:"));
        assertTrue(root.isDirectory());
        assertEquals(sd.getAbsolutePath(), root.path);
        List<DocumentInfo> docs = load(STORAGE, root.documentId);
        // The hidden folder is absent and the top-level file notes comes after every folder.
        assertEquals(Arrays.asList("DCIM", "Docs", "Download", "Movies", "Music", "Pictures", "notes"), names(docs));
        // Index 1 is Docs in the order above.
        DocumentInfo docsFolder = docs.get(1);
        assertEquals("primary:Docs", docsFolder.documentId);
        assertEquals(STORAGE, docsFolder.authority);
        List<DocumentInfo> children = load(STORAGE, docsFolder.documentId);
        // Child ids extend the parent id with a slash and the name.
        assertEquals("primary:Docs/r.pdf", children.get(0).documentId);
        assertEquals("application/pdf", children.get(0).mimeType);
        assertTrue(children.get(0).isDeleteSupported() && children.get(0).isMoveSupported());
        try {
            // A missing path must throw FileNotFoundException rather than return a document.
            DocumentInfo.fromUri(resolver, DocumentsContract.buildDocumentUri(STORAGE, "primary:nothing"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void mediaRootsFindTheirFiles() throws Exception {
        DocumentInfo images = DocumentInfo.fromUri(resolver, DocumentsContract.buildDocumentUri(MEDIA, "images_root"));
        // Media roots are directories that cannot themselves be deleted.
        assertTrue(images.isDirectory() && !images.isDeleteSupported());
        List<DocumentInfo> albums = load(MEDIA, images.documentId);
        // Images are grouped into albums named after their folders, Camera for DCIM/Camera and
        // Pictures for Pictures/c.gif; the hidden h.jpg adds no album.
        assertEquals(Arrays.asList("Camera", "Pictures"), names(albums));
        assertTrue(albums.get(0).isDirectory());
        assertEquals(Arrays.asList("a.jpg", "b.png"), names(load(MEDIA, albums.get(0).documentId)));
        DocumentInfo video = load(MEDIA, "videos_root:0").get(0);
        assertEquals("v.mp4", video.displayName);
        // Pasted into a storage folder
        Uri copy = DocumentsContract.copyDocument(resolver, video.derivedUri, DocumentsContract.buildDocumentUri(STORAGE, "primary:Docs"));
        // The copy's id is videos_root: followed by the absolute path of the new file in Docs, not
        // a primary: storage id.
        assertEquals("videos_root:" + new File(sd, "Docs/v.mp4").getAbsolutePath(), DocumentsContract.getDocumentId(copy));
        assertEquals(Arrays.asList("s.mp3"), names(load(MEDIA, "audio_root")));
        assertEquals(Arrays.asList("r.pdf", "t.txt"), names(load(MEDIA, "documents_root")));
        // Two videos now: the original and the copy just made in Docs.
        assertEquals(2, load(MEDIA, "videos_root").size());
        // Only z.zip counts as an archive; p.apk is listed under apk_root.
        assertEquals(Arrays.asList("z.zip"), names(load(MEDIA, "archives_root")));
        DocumentInfo apk = load(MEDIA, "apk_root").get(0);
        // Media documents carry the absolute storage path of the file.
        assertEquals(new File(sd, "Download/p.apk").getAbsolutePath(), apk.path);
        // A media document is the same file as the storage one: deleting it removes the file
        assertTrue(DocumentsContract.deleteDocument(resolver, apk.derivedUri));
        assertFalse(new File(apk.path).exists());
    }

    @Test
    public void appsRootsListInstalledPackagesAndDeleteUninstalls() throws Exception {
        // Both packages point at the same APK file; only the system flag separates them, and it
        // decides which apps root lists each.
        install("com.example.user", 0);
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM);
        DocumentInfo userApp = null;
        for (DocumentInfo doc : load(AppsProvider.AUTHORITY, "user_apps:")) {
            // The summary holds the package name, so it identifies the user app among the listed
            // ones.
            if ("com.example.user".equals(doc.summary)) {
                userApp = doc;
            }
        }
        assertEquals("com.example.user", AppsProvider.getPackageForDocId(userApp.documentId));
        // The list's string form is searched, so these checks rely on DocumentInfo's toString
        // including the package name.
        assertFalse(load(AppsProvider.AUTHORITY, "user_apps:").toString().contains("com.example.sys"));
        assertTrue(load(AppsProvider.AUTHORITY, "system_apps:").toString().contains("com.example.sys"));

        // Deleting an app document is expected to start ACTION_DELETE with package:<name>, the
        // platform's uninstall request.
        DocumentsContract.deleteDocument(resolver, userApp.derivedUri);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.user", intent.getDataString());
    }

    private void install(String packageName, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = new File(sd, "Download/p.apk").getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void documentOperationsActOnTheFiles() throws Exception {
        Uri docs = DocumentsContract.buildDocumentUri(STORAGE, "primary:Docs");
        Uri download = DocumentsContract.buildDocumentUri(STORAGE, "primary:Download");

        // The directory MIME type creates a folder; its id is the parent id plus the display name.
        Uri created = DocumentsContract.createDocument(resolver, docs, "vnd.android.document/directory", "New");
        assertEquals("primary:Docs/New", DocumentsContract.getDocumentId(created));
        assertTrue(new File(sd, "Docs/New").isDirectory());

        Uri renamed = DocumentsContract.renameDocument(resolver,
                DocumentsContract.buildDocumentUri(STORAGE, "primary:Docs/t.txt"), "u.txt");
        assertEquals("u.txt", DocumentInfo.fromUri(resolver, renamed).displayName);
        // Renaming onto a name already in the same folder returns null.
        assertNull(DocumentsContract.renameDocument(resolver, renamed, "r.pdf"));

        Uri copy = DocumentsContract.copyDocument(resolver, renamed, download);
        assertEquals("primary:Download/u.txt", DocumentsContract.getDocumentId(copy));
        // A copy leaves the source in place.
        assertTrue(new File(sd, "Docs/u.txt").exists());
        // The app moves with no source parent
        assertNotNull(DocumentsContract.moveDocument(resolver, DocumentsContract.buildDocumentUri(STORAGE, "primary:Docs/r.pdf"), null, download));
        assertTrue(new File(sd, "Download/r.pdf").exists());
        assertFalse(new File(sd, "Docs/r.pdf").exists());
        // Copying again into the same folder keeps both
        assertEquals("primary:Download/u (1).txt", DocumentsContract.getDocumentId(DocumentsContract.copyDocument(resolver, renamed, download)));

        // The folder is deleted with its contents (New and u.txt); a second delete of the same URI
        // returns false.
        assertTrue(DocumentsContract.deleteDocument(resolver, docs));
        assertFalse(new File(sd, "Docs").exists());
        assertFalse(DocumentsContract.deleteDocument(resolver, docs));
    }

    @Test
    public void loaderReloadsWhenTheFolderChanges() throws Exception {
        DocumentInfo folder = DocumentInfo.fromUri(resolver, DocumentsContract.buildDocumentUri(STORAGE, "primary:Docs"));
        // Unlike load, this loader is started and reports through the listener, so results arrive
        // only when the main looper is idled.
        DirectoryLoader loader = new DirectoryLoader(app, 1, null, folder,
                DocumentsContract.buildChildDocumentsUri(folder.authority, folder.documentId), 0);
        final List<Integer> counts = new ArrayList<>();
        loader.registerListener(0, new Loader.OnLoadCompleteListener<DirectoryResult>() {
            @Override
            public void onLoadComplete(Loader<DirectoryResult> l, DirectoryResult result) {
                counts.add(result.cursor.getCount());
            }
        });
        loader.startLoading();
        waitFor(counts, 1);
        // Removing t.txt should make the loader deliver a second result without being asked.
        DocumentsContract.deleteDocument(resolver, DocumentsContract.buildDocumentUri(STORAGE, "primary:Docs/t.txt"));
        waitFor(counts, 2);
        // Docs holds r.pdf and t.txt at first, then only r.pdf.
        assertEquals(Arrays.asList(2, 1), counts);
        // reset stops the loader so nothing is delivered after the test.
        loader.reset();
    }

    private void waitFor(List<Integer> counts, int size) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper so delivered
        // results reach the listener.
        for (int i = 0; i < 500 && counts.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(size, counts.size());
    }

    @Test
    public void documentInfoSurvivesAParcelAndEqualsById() throws Exception {
        DocumentInfo doc = DocumentInfo.fromUri(resolver, DocumentsContract.buildDocumentUri(STORAGE, "primary:Docs/r.pdf"));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(doc, 0);
        // The position is rewound so the read starts at the written object.
        parcel.setDataPosition(0);
        DocumentInfo read = parcel.readParcelable(DocumentInfo.class.getClassLoader());
        assertEquals(doc.path, read.path);
        assertEquals(doc.derivedUri, read.derivedUri);
        List<DocumentInfo> picked = new ArrayList<>(Arrays.asList(doc));
        // remove relies on equals, so the list empties only if the parceled copy equals the
        // original.
        picked.remove(read);
        assertTrue(picked.isEmpty());
    }
}
