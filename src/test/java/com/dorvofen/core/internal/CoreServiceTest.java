/*
 * Exercises CoreService's stored task queue against a local stub server, using CoreServiceDriver
 * to run queued work until the queue is done or a timeout passes. Tests add tasks through
 * CoreServiceManager, or write rows straight into the CoreProvider database, then check what
 * reached the server's analytics endpoint and which rows remain. The installed-modules task queued
 * at app start is present in every test, and the assertions count one analytics post per test. The
 * stub server is started before and stopped after each test, so the requests it logs belong to one
 * test only.
 */
package com.dorvofen.core.internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.dorvofen.core.exceptions.EncryptionException;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

/**
 * The task queue of CoreService. The app's start has queued the installed-modules task
 * (a fresh install) before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    /**
     * Action given to every task these tests create; they pair it with the module id "no.module",
     * which the first test expects to fail and stay queued.
     */
    private static final String ACTION_THREAD = "com.dorvofen.core.internal.CoreServiceTask.ACTION_THREAD";
    private StubServer server;
    private Application app;
    private CoreServiceDriver driver;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps postsTo counts from carrying over between tests.
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        driver = new CoreServiceDriver(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tasksRunThroughTheirModuleAndOnlySuccessfulOnesAreRemoved() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        // No module answers "no.module", so this task is expected to fail, while its extras must
        // survive storage.
        CoreServiceManager.createCoreServiceManager(app).addTask(new CoreServiceTask(ACTION_THREAD, "no.module", extras), true);
        // drain runs the service for up to 10000 ms; the installed-modules task succeeds and posts
        // once, and the no.module task fails.
        driver.drain(10000);

        assertEquals(1, server.postsTo("/analytics/events").size()); // by PwCoreModule
        // Only the failed task's row is left, and the CoreServiceTask(Cursor) constructor rebuilds
        // it with its id and extras intact.
        Cursor rows = new CoreProvider(app).getAllCoreServiceTasks();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        CoreServiceTask left = new CoreServiceTask(rows);
        assertEquals("no.module", left.getId());
        assertEquals("v", left.getExtras().getString("k"));
        assertNull(driver.service()); // stopped once the queue was done

        // a new instance started with no task loads the stored one, tries it and stops
        CoreService.startService(app);
        // The stored task fails again, so the row count stays at 1 rather than growing or
        // shrinking.
        driver.drain(10000);
        assertNull(driver.service());
        assertEquals(1, new CoreProvider(app).getAllCoreServiceTasks().getCount());
    }

    @Test
    public void pastOneHundredTasksTheOldestSessionIsDropped() throws Exception {
        // Rows are written through the helper, bypassing the manager, so all 100 are in place
        // before the service runs.
        SQLiteDatabase db = new CoreProvider.DatabaseHelper(app).getWritableDatabase();
        for (int i = 0; i < 100; i++) {
            ContentValues row = new CoreServiceTask(ACTION_THREAD, "no.module", null).toContentValues();
            // The first 60 rows get session "old" and the last 40 "newer", so dropping one whole
            // session leaves exactly the 40 newer rows.
            row.put(Contracts.CoreServiceTaskEntry.C_SESSION_ID, i < 60 ? "old" : "newer");
            db.insert(Contracts.CoreServiceTaskEntry.TABLE_NAME, null, row);
        }
        db.close();
        // With the installed-modules task the queue holds 101 tasks, one past 100, which should
        // remove every row of the oldest session; 30000 ms gives the larger queue more time.
        driver.drain(30000); // the 101st task

        SQLiteDatabase check = new CoreProvider.DatabaseHelper(app).getReadableDatabase();
        // The 40 "newer" rows survive even though their no.module tasks fail, as in the first
        // test.
        assertEquals(40, count(check, "newer"));
        assertEquals(0, count(check, "old"));
        assertEquals(1, server.postsTo("/analytics/events").size());
        check.close();
    }

    @Test
    public void offlineServiceStopsAndConnectivityRestartsIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the service is expected to stop without running anything: the installed-modules
        // task stays queued and isRunning reports false.
        driver.drain(10000);
        assertNull(driver.service());
        assertFalse(CoreService.isRunning());
        assertEquals(1, new CoreProvider(app).getAllCoreServiceTasks().getCount());

        // Restoring a connected Wi-Fi network and broadcasting CONNECTIVITY_ACTION should make the
        // app start CoreService again with ARG_ON_CONNECT set; idling the main looper delivers the
        // broadcast.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getBooleanExtra(CoreService.ARG_ON_CONNECT, false)));
        // Online now, the task runs, posts once and its row is removed, leaving the table empty.
        driver.drain(10000);
        assertEquals(0, new CoreProvider(app).getAllCoreServiceTasks().getCount());
        assertEquals(1, server.postsTo("/analytics/events").size());
    }

    @Test
    public void serverErrorsAndFailedEncryptionAreExceptions() throws Exception {
        // A served feed returns its body; a path the stub does not serve must surface as
        // IOException.
        assertTrue(ServerUtilities.get(StubServer.BASE_URL + "/feeds/empty.json").contains("items"));
        assertThrows(IOException.class, () -> ServerUtilities.get(StubServer.BASE_URL + "/missing.json"));
        // no encryption key in the PRAISE config
        assertThrows(EncryptionException.class, () -> ServerUtilities.post(StubServer.BASE_URL + "/x", "{}", true));
        // Nothing reached /x, so the encryption failure is thrown before any request is sent.
        assertTrue(server.postsTo("/x").isEmpty());
    }

    /**
     * Counts task rows for one session with a bound parameter; COUNT(*) with no grouping returns
     * one row, so moveToFirst always finds it.
     */
    private static int count(SQLiteDatabase db, String session) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + Contracts.CoreServiceTaskEntry.TABLE_NAME
                + " WHERE " + Contracts.CoreServiceTaskEntry.C_SESSION_ID + " = ?", new String[] { session });
        c.moveToFirst();
        return c.getInt(0);
    }
}
