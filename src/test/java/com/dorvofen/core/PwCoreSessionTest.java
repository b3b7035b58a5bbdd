/*
 * Robolectric tests of PwCoreSession as the app's Application starts it: detecting a fresh install
 * and an update across repeated start calls, module registration and version checks, session
 * analytics events and a new session after a long pause, the installed-modules sent flag after a
 * failed post, and the manifest check. Each test gets its own StubServer and a CoreServiceDriver,
 * whose drain runs the CoreService work the session queued so events reach the server before the
 * assertions read them. coreEvents keeps only the MAAS_CORE events posted to the analytics path.
 */
package com.dorvofen.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.dorvofen.alerts.PwAlertsModule;
import com.dorvofen.core.exceptions.DependencyCheckException;
import com.dorvofen.core.internal.CoreService;
import com.dorvofen.core.internal.CoreServiceDriver;
import com.dorvofen.core.internal.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.StubServer;

/** The session as the app's Application starts it. */
@RunWith(RobolectricTestRunner.class)
public class PwCoreSessionTest {
    private StubServer server;
    private Application app;
    private CoreServiceDriver driver;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        driver = new CoreServiceDriver(app);
    }

    @After
    public void tearDown() {
        // failedPostLeavesSentFlagUnset stops the server itself and nulls this field, leaving
        // nothing to stop here.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startRegistersModulesAndFindsFreshInstallAndUpdate() {
        // The Application has already started the session once, so these first reads see the
        // fresh-install state.
        PwCoreSession session = PwCoreSession.getInstance();
        assertTrue(session.isFreshInstall());
        assertTrue(session.isAppHasUpdated());
        assertEquals("zallazo", session.getApplicationId());
        assertSame(session, PwAlertsModule.getInstance().getCoreSession());
        CoreModuleManager manager = PwCoreModule.getInstance().getCoreModuleManager();
        assertSame(manager, PwAlertsModule.getInstance().getCoreModuleManager());
        assertEquals(Arrays.asList("MaaSCore: 1.0.0 - dev", "MaaSAlerts: 1.0.0 - dev"), Arrays.asList(manager.getInstallModules()));
        assertTrue(PwCoreModule.getInstance().isFreshModuleInstall()); // onCoreInitialized ran

        // A second start with the same versionCode counts as neither a fresh install nor an
        // update.
        session.start(app, "zallazo", PwAlertsModule.getInstance());
        assertFalse(session.isFreshInstall());
        assertFalse(session.isAppHasUpdated());

        // Raising versionCode makes the next start report an update, while it is still not a fresh
        // install.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        session.start(app, "zallazo", PwAlertsModule.getInstance());
        assertFalse(session.isFreshInstall());
        assertTrue(session.isAppHasUpdated());

        assertThrows(DependencyCheckException.class, () -> new CoreModule("Newer", "1.0", "1.1", "dev"));
        assertThrows(DependencyCheckException.class, () -> new CoreModule("Newer", "1.0", "1.0.0.1", "dev"));

        // a module's own version against the stored "1.0.0", then each against the one before
        String[] versions = { "1.0", "1.0-rc", "1.5", "0.9" };
        // Traced: 1.0 against the stored 1.0.0 is not an update, 1.0-rc against 1.0 is not, 1.5
        // against 1.0-rc is, and 0.9 against 1.5 is not.
        boolean[] updated = { false, false, true, false };
        for (int i = 0; i < versions.length; i++) {
            CoreModule module = new CoreModule("Module", versions[i], "1.0", "dev");
            // Each module is compared with the version the previous one stored, so the array order
            // decides the expected results.
            module.onCoreInitialized(app, false, false);
            assertEquals(versions[i], updated[i], module.isModuleUpdated());
        }
    }

    @Test
    public void sessionEventsReachAnalyticsAndAnExpiredPauseStartsANewSession() throws Exception {
        // Read before any activity runs; both first events have to carry this id.
        String firstId = PwCoreSession.getInstance().getSessionId(app);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Runs the queued CoreService work so that the session-start and installed-modules events
        // are posted.
        driver.drain(10000);
        List<String> first = actions(coreEvents(), firstId);
        // Read before the sort, because the index has to point into coreEvents in post order.
        JSONObject modules = coreEvents().get(first.indexOf("INSTALLED_MODULE_REGISTRATION"));
        first.sort(null);
        assertEquals(Arrays.asList("INSTALLED_MODULE_REGISTRATION", "SESSION_START"), first);
        assertEquals(PwCoreSession.getInstance().getSessionData().getDeviceId(), modules.getString("deviceId"));
        assertEquals(2, modules.getJSONArray("modules").length());
        assertTrue(Analytics.isAnalyticsSentInstalledModules(app));

        int seen = coreEvents().size();
        // A pause shorter than the expiry posts SESSION_PAUSE under the same session id and
        // nothing else.
        activity.pause().resume(); // a short pause keeps the session
        driver.drain(10000);
        assertEquals(Arrays.asList("SESSION_PAUSE"), actions(coreEvents().subList(seen, coreEvents().size()), firstId));

        activity.pause();
        driver.drain(10000);
        seen = coreEvents().size();
        // Moving the clock one second past CORE_ANALYTICS_PAUSE_EXPIRATION, read as seconds, makes
        // the next resume end the old session and begin one with a different id.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(Analytics.CORE_ANALYTICS_PAUSE_EXPIRATION + 1));
        activity.resume();
        String secondId = PwCoreSession.getInstance().getSessionId(app);
        assertNotEquals(firstId, secondId);
        driver.drain(10000);
        // Keeps the session id of each action's latest event; SESSION_STOP and SESSION_START have
        // to be the only actions, and the start has to carry the new id.
        Map<String, String> last = new HashMap<String, String>();
        for (JSONObject event : coreEvents().subList(seen, coreEvents().size())) {
            last.put(event.getString("action"), event.getString("sessionId"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("SESSION_STOP", "SESSION_START")), last.keySet());
        assertEquals(secondId, last.get("SESSION_START"));
    }

    @Test
    public void failedPostLeavesSentFlagUnset() throws Exception {
        // Set to true first, so reading false afterwards shows that the failed post leaves the
        // flag unset.
        Utils.getSharedPreferences(app, "com.dorvofen.core.analytics").edit()
                .putBoolean("com.dorvofen.core.analytics.sent", true).commit();
        server.stop();
        // Set to null so that tearDown does not stop the server a second time.
        server = null;
        driver.drain(10000); // the installed-modules post fails
        assertFalse(Analytics.isAnalyticsSentInstalledModules(app));
    }

    @Test
    public void manifestCheckPassesAndNamesMissingCoreService() throws Exception {
        // as an install does, grant what the manifest asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // With every requested permission granted, the core check passes and the core receiver is
        // found in the manifest.
        PwCoreModule.validateManifestCoreSetup(app);
        assertTrue(Utils.isCoreRecieverRegisteredInManifest(app));

        // Removing CoreService from the package makes the check throw an IllegalStateException
        // whose message names it.
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, CoreService.class));
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> PwCoreModule.validateManifestCoreSetup(app));
        assertTrue(e.getMessage().contains("CoreService"));
    }

    private List<JSONObject> coreEvents() throws Exception {
        List<JSONObject> events = new ArrayList<JSONObject>();
        // The same path also carries events of other types, so only MAAS_CORE events are kept.
        for (String body : server.postsTo("/analytics/events")) {
            JSONObject json = new JSONObject(body);
            if ("MAAS_CORE".equals(json.getString("type"))) {
                events.add(json);
            }
        }
        return events;
    }

    /** The actions of the events, checking that each carries the session id. */
    private static List<String> actions(List<JSONObject> events, String sessionId) throws Exception {
        List<String> actions = new ArrayList<String>();
        for (JSONObject event : events) {
            assertEquals(sessionId, event.getString("sessionId"));
            actions.add(event.getString("action"));
        }
        return actions;
    }
}
