/*
 * Robolectric tests that boot the app from its launcher entry on a 360 by 640 dp xhdpi screen with
 * native graphics, then check what the home screen shows. start prepares the fake clock, disk,
 * files and permissions, drives the splash until it starts another activity, binds two services
 * and builds the activity handed over to. waitFor and waitUntil then pump the main looper until
 * the UI shows an expected text. collectTexts walks the visible view tree and serves both the
 * checks and the waits.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.OperateActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.activity.SplashActivity;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FDataService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.MusicPlayerService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the launcher activity as Android does, with the storage permissions
 * granted, runs the main looper until the splash has handed over, prints the resumed activity and
 * the texts on its screen, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void startShowsHomeScreen() throws Exception {
        // Three files are written under external storage so there are recent files to list.
        OperateActivity home = start("Download/report.pdf", "Pictures/holiday.jpg", "Music/song.mp3");
        // Waits until the "Today" text appears, which the assertions below also require.
        waitFor(home, "Today");

        List<String> texts = new ArrayList<>();
        collectTexts(home.getWindow().getDecorView(), texts);
        System.out.println("Resumed activity: " + home.getClass().getName());
        System.out.println("Texts on screen: " + texts);
        // The PNG is written before the assertions, so a screenshot exists even when one of them
        // fails.
        writePng(home, new File("target/start.png"));

        assertTrue(texts.contains("Internal storage"));
        assertTrue(texts.contains("Junk clean") && texts.contains("Recycle bin"));
        assertTrue(texts.contains("Recent files"));
        assertTrue(texts.contains("Today"));
        List<String> services = new ArrayList<>();
        // Drains the activity shadow's started-service queue; getNextStartedService returns null
        // once every entry is taken.
        for (Intent started; (started = shadowOf(home).getNextStartedService()) != null; ) {
            services.add(String.valueOf(started.getComponent()));
        }
        // The list's text is the failure message, showing which services did start.
        assertTrue(services.toString(), services.contains(new ComponentName(home, FMService.class).toString()));
    }

    @Test
    public void flurryRecordsTheEventsOfAStartedApp() throws Exception {
        // Starts with no recent files and waits for the storage entry before logging.
        waitFor(start(), "Internal storage");
        Map<String, String> params = new HashMap<>();
        params.put("name", "OperateActivity");
        // Logging an event after a full start must report it as recorded.
        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("interface", params));
    }

    /**
     * Writes the files (now, so they count as recent), grants the storage permissions, starts the
     * launcher activity, lets the splash's ad request fail and its deadline pass, and starts what it
     * hands over to, with FDataService bound as Android binds it.
     */
    public static OperateActivity start(String... recentFiles) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's clock and disk: today's date, and 64 GB of which 16 GB are used.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
        File sd = Environment.getExternalStorageDirectory();
        // ShadowStatFs counts 4096-byte blocks: 16,777,216 blocks make 64 GiB, and 12,582,912 free
        // and available blocks make 48 GiB, leaving 16 used.
        ShadowStatFs.registerStats(sd, 16777216, 12582912, 12582912);
        for (String path : recentFiles) {
            File file = new File(sd, path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Each file holds its own path, so no file is empty.
            out.write(path.getBytes());
            out.close();
        }
        // Granted before launch, so the app finds storage access on its first check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher activity the manifest declares instead of naming the class
        // directly.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        // The explicit component makes the intent match the one Android delivers at launch.
        intent.setComponent(new ComponentName(app, launcher.activityInfo.name));
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
        assertTrue(splash instanceof SplashActivity);

        Intent next = null;
        // Up to 20 steps of 500 ms, 10 seconds of looper time, for the splash to start its next
        // activity; the loop ends as soon as one is seen.
        for (int i = 0; i < 20 && next == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue(splash.isFinishing());

        // Bound before the next activity is built, so its bindService calls receive these
        // services' binders.
        bindAsAndroid(FDataService.class);
        bindAsAndroid(MusicPlayerService.class);
        return Robolectric.buildActivity(OperateActivity.class, next).setup().get();
    }

    /** Lets a bindService to the app's own service create it and hand over its binder. */
    public static void bindAsAndroid(Class<? extends Service> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, serviceClass);
        // create runs onCreate, so onBind is called on a set-up service.
        Service service = Robolectric.buildService(serviceClass, bind).create().get();
        // Registers the binder for bind requests matching this intent, so the app's connection
        // gets it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, serviceClass), service.onBind(bind));
    }

    /** Runs the main looper, while the background loaders work, until the screen shows the text. */
    public static void waitFor(final Activity activity, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> texts = new ArrayList<>();
                collectTexts(activity.getWindow().getDecorView(), texts);
                return texts.contains(text);
            }
        });
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 100 ms of looper time plus a 50 ms real sleep, 20 s of fake time
        // and 10 s of wall time, before failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            // The real sleep lets background threads progress, since idling the looper only
            // advances fake time.
            Thread.sleep(50);
        }
        fail("timed out");
    }

    public static void collectTexts(View view, List<String> texts) {
        // isShown also checks ancestors, so hidden views and all their children are skipped and
        // only visible text is collected.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void writePng(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // 720 by 1280 px equals 360 by 640 dp at xhdpi's factor of 2.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target directory if it is missing.
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
    }
}
