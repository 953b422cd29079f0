/*
 * Checks the installed-apps screen under Robolectric. setUp registers three fake packages with the
 * shadow package manager: two user apps and one flagged as a system app. It also writes an empty
 * tool.apk under external storage and binds an FDataService instance for the app to use. The test
 * opens the screen from the home tile, switches categories through the picker dialog, opens one
 * app's details, then shares and uninstalls it. The helpers idle and names are called between
 * steps so that posted work has run and the list has laid out its rows before anything is read.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lock.transfer.explorer.folder.manager.file.filemanager.R;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.OperateActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The apps manager: categories, an app's details, share and uninstall. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {

    /**
     * Set by setUp and the test; home is also read by category, so it must be assigned before
     * category is called.
     */
    private Application app;
    private ActivityController<OperateActivity> controller;
    private OperateActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before any activity is built, so permission checks
        // in the app's code see them as held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.example.notes", "Notes", 0);
        install("com.example.radio", "Radio", 0);
        // Clock is the only package carrying FLAG_SYSTEM, so it must be missing from the first
        // listing and appear after category 1 is chosen.
        install("com.android.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        // An empty file, and the only one under Download, so the APK category is expected to list
        // exactly "[tool.apk]".
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/tool.apk");
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        // The service is created here and its binder is tied to the bind intent, so a bindService
        // call with that intent connects to this instance.
        FDataService data = Robolectric.buildService(FDataService.class).create().get();
        Intent bind = new Intent(app, FDataService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FDataService.class), data.onBind(bind));
    }

    /**
     * Each fake package gets an empty file in the app's files directory as its sourceDir, plus
     * versionCode 7, before it is registered with the shadow package manager.
     */
    private void install(String pkg, String label, int flags) throws Exception {
        File source = new File(app.getFilesDir(), pkg + ".apk");
        // The file stays empty, so reading the shared content URI later returns -1 at once.
        new FileOutputStream(source).close();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 7;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = source.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Ten rounds of 100 ms on the main looper plus 30 ms of real sleep each: 1 s of simulated time
     * and about 300 ms of wall time, which gives work on other threads a chance to post back.
     */
    private void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // Measuring and laying out at 1000 by 5000 px makes the RecyclerView create child views
        // for the rows that fit; without layout, getChildCount may not reflect the adapter.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }

    /**
     * option indexes ids; the test uses 0, 1 and 4, and the zero entries at indexes 2 and 3 are
     * never tapped.
     */
    private void category(View root, int option) throws Exception {
        root.findViewById(R.id.tv_category_app_fragment_installed_app).performClick();
        idle();
        // The picker is looked up by its tag in the activity's support fragment manager, not in
        // the fragment's child manager.
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tag_navi");
        int[] ids = {R.id.tv_bottom_navi_address_menu, R.id.tv_bottom_navi_storage_info, 0, 0, R.id.tv_bottom_navi_exit};
        picker.getDialog().findViewById(ids[option]).performClick();
        idle();
    }

    @Test
    public void listsAppsAndApksOpensDetailsSharesAndUninstalls() throws Exception {
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(OperateActivity.class).setup();
        home = controller.get();
        idle();
        View tile = home.findViewById(R.id.main_app_view);
        tile.performClick();
        idle();
        InstalledAppsFragment fragment = null;
        // The loop keeps the last InstalledAppsFragment it meets among the activity's fragments.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof InstalledAppsFragment) fragment = (InstalledAppsFragment) f;
        }
        View root = fragment.getView();
        RecyclerView rv = root.findViewById(R.id.rv_installedApps_fragment_installed_app);
        List<String> user = names(rv);
        // The listing is passed as the message, so a failure shows what was actually listed.
        assertTrue(user.toString(), user.contains("Notes") && user.contains("Radio") && !user.contains("Clock"));

        // Category 1 brings in the system app, 4 shows APK files, and 0 returns to the starting
        // list so Notes can be found below.
        category(root, 1);
        assertTrue(names(rv).contains("Clock"));
        category(root, 4);
        assertEquals("[tool.apk]", names(rv).toString());
        category(root, 0);

        // a tap shows the app's details
        int notes = names(rv).indexOf("Notes");
        rv.getChildAt(notes).performClick();
        idle();
        DialogFragment details = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tag_properties_dialog");
        TextView line4 = details.getDialog().findViewById(R.id.tvLine4);
        assertEquals(app.getString(R.string.apps_info_package, "com.example.notes"), line4.getText().toString());
        details.dismiss();
        idle();

        // a long press selects; share hands the app's APK on
        rv.getChildAt(notes).performLongClick();
        idle();
        root.findViewById(R.id.tv_share_app_navigation_view).performClick();
        // Started activities are drained in order until a chooser or a send intent turns up,
        // skipping any earlier starts still queued.
        Intent share = shadowOf(home).getNextStartedActivity();
        while (share != null && !Intent.ACTION_CHOOSER.equals(share.getAction()) && !Intent.ACTION_SEND.equals(share.getAction())) {
            share = shadowOf(home).getNextStartedActivity();
        }
        // A chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = Intent.ACTION_CHOOSER.equals(share.getAction()) ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        // as a content URI that reads the archive: the system refuses file URIs handed to other apps
        Uri apk = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", apk.getScheme());
        // -1 because the sourceDir that install gave the package is an empty file.
        assertEquals(-1, app.getContentResolver().openInputStream(apk).read());

        // stop is not supported; uninstall asks the system, and the app leaves the list once it is gone
        root.findViewById(R.id.tv_stop_app_navigation_view).performClick();
        assertEquals(app.getString(R.string.feature_unsupport_tip), ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.tv_uninstall_app_navigation_view).performClick();
        idle();
        // The uninstall request is looked for on the application's shadow, not the activity's.
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        while (uninstall != null && !Intent.ACTION_DELETE.equals(uninstall.getAction())) {
            uninstall = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("package:com.example.notes", uninstall.getDataString());
        // The package is removed from the shadow package manager and the activity is paused and
        // resumed, after which the list must no longer show Notes.
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        controller.pause().resume();
        idle();
        List<String> after = names(rv);
        assertTrue(after.toString(), !after.contains("Notes") && after.contains("Radio"));
    }
}
