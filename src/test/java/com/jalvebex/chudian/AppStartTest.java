/*
 * Starts the app through the Application named in the manifest, with no Config override, and
 * checks the main process's setup. It covers the Router, the licence flag, the registered
 * services, the update base URL, and the activity tracking that later activities rely on.
 */
package com.jalvebex.chudian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalvebex.chudian.bootstrap.AppInitializer;
import com.jalvebex.chudian.cdupdate.CDUpdateManager;
import com.jalvebex.chudian.common.config.AppConfig;
import com.jalvebex.chudian.common.service.DataProvider;
import com.jalvebex.chudian.common.service.H5Service;
import com.jalvebex.chudian.upload.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.router.Router;

/** The app's start (AppContext from the manifest): what its main process has set up once onCreate ran. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainProcessStartsTheRouterWithTheLicenceFlagAndItsServices() {
        // The cast works only because no Config replaces the manifest's Application.
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertSame(app, Router.application());
        // no licence file here: the flag computed before the Router started is false and handed on as is
        assertFalse(AppInitializer.hasLicenseFile());
        assertFalse(Router.hasLicense());

        // These services must already be registered by the app start, because the test registers
        // nothing itself.
        assertNotNull(Router.getInstance().get(HttpClient.class));
        assertNotNull(Router.getInstance().get(DataProvider.class));
        assertNotNull(Router.getInstance().get(H5Service.class));
        // The update module must have been given the same base URL that AppConfig reports.
        assertEquals(AppConfig.getUpdateBaseUrl(), CDUpdateManager.Companion.getBaseUrl());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Building an activity after the start must make it the tracker's current activity, so the
        // tracker is hooked into activity lifecycles.
        assertSame(activity, ActivityTracker.INSTANCE.getCurrentActivity());
        assertTrue(activity != null);
    }
}
