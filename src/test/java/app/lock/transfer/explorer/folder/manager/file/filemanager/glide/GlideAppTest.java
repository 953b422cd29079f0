package app.lock.transfer.explorer.folder.manager.file.filemanager.glide;

import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** GlideApp.with casts Glide's request manager to GlideRequests: Glide must build them from the app's module. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideAppTest {

    @Test
    public void withGivesTheAppsRequestManager() {
        GlideRequests requests = GlideApp.with(RuntimeEnvironment.getApplication());
        assertNotNull(requests.asBitmap());
    }
}
