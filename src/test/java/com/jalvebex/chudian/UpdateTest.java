/*
 * Runs the update check against the API stub, in a sandbox of its own. It sets the latest version,
 * starts the check the way the app does, and waits for the offer dialog and the mine-tab red dot.
 * It then clicks the button that starts the download and waits for the install intent pointing at
 * the downloaded APK. Each test gets its own stub server and clears any pending check before and
 * after.
 */
package com.jalvebex.chudian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalvebex.chudian.bootstrap.RedDotManager;
import com.jalvebex.chudian.bootstrap.UpdateManager;
import com.jalvebex.chudian.cdupdate.CDUpdateManager;
import com.jalvebex.chudian.cdupdate.update.NotificationUpdate;
import com.jalvebex.chudian.common.config.AppConfig;
import com.jalvebex.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.http.HttpClientImpl;
import tv.miroro.basis.router.Router;

/** The update check (UpdateManager, as MainActivity starts it) against the API stand-in: the newer version is offered, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (as a fresh process; the extra package name only sets this sandbox apart):
// the update module keeps process-wide state (the storage path read once, the managers), which
// other tests' app starts would have set already.
@Config(application = Application.class, instrumentedPackages = {"com.jalvebex.chudian.updatetest"})
public class UpdateTest {
    // A new stub is started per test and stopped in tearDown.
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        // Points the app's API at the stub, with 0 as the IM port.
        System.setProperty(AppConfig.SETTING, "127.0.0.1:" + server.getPort() + ":0");
        // Reports external storage as mounted, so the update module has somewhere to save the
        // download.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Router.init(new Router.Builder(app));
        // Registers the real HTTP client so the check actually reaches the stub.
        Router.getInstance().register(HttpClient.class, new HttpClientImpl());
        // a check left from an earlier screen is dropped, as MainActivity does when it finishes
        UpdateManager.INSTANCE.cancelUpdate();
    }

    @After
    public void tearDown() {
        // Cancels again so no check outlives this test, and clears the setting the app would
        // otherwise keep reading.
        UpdateManager.INSTANCE.cancelUpdate();
        System.clearProperty(AppConfig.SETTING);
        server.stop();
    }

    // Checks once, then polls up to 500 rounds of main-looper idle plus a 10 ms sleep, about 5 s.
    // Timing out fails through assertTrue.
    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    @Test
    public void newerVersionIsOfferedAndItsDownloadGoesToTheInstaller() throws Exception {
        // Version code 99, named 9.9, must be newer than the app for the dialog to appear.
        server.getStore().setLatestVersion(99, "9.9", "Faster start");
        server.getStore().setUpdateNotify(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // as the start (initMain) and MainActivity do
        CDUpdateManager.Companion.configureBaseUrl(AppConfig.getUpdateBaseUrl());
        // The notification helper is created for the activity before the check, in the same order
        // the app uses.
        NotificationUpdate.Companion.getOrCreate(activity);
        UpdateManager.INSTANCE.checkUpdate(false, false);

        // The check answers on another thread, so the test waits for the dialog to appear.
        await(() -> ShadowDialog.getLatestDialog() != null);
        // the mine tab shows that an update is waiting
        assertTrue(RedDotManager.INSTANCE.hasRedDot(RedDotManager.TAB_MINE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the version name, not the code.
        assertEquals("9.9", ((TextView) dialog.findViewById(R.id.text_versionCode)).getText().toString());

        dialog.findViewById(R.id.btn_left).performClick();
        // A one-slot array lets the lambda store the intent it found.
        final Intent[] install = new Intent[1];
        // getNextStartedActivity removes what it returns, so the intent is kept as soon as it
        // appears.
        await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertNotNull(install[0].getData());
        // The file is exposed through the app's content provider. Its name ends with the version
        // code, giving _99.apk.
        assertEquals("com.jalvebex.chudian.chudian.Provider", install[0].getData().getAuthority());
        assertTrue(install[0].getData().getPath().endsWith("_99.apk"));
    }
}
