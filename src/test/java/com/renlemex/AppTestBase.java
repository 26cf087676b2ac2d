/*
 * Shared Robolectric setup. Each test class gets one ServerStandIn, started before its tests and
 * stopped after them. Before each test it waits for the directory data fetched at app start. It
 * then routes AsyncTasks to a PausedExecutorService, so a test decides when they run by calling
 * runTasks. The helpers open drawer items, start MainActivity and perform a pull-down, and they
 * call runTasks wherever the app's work must finish first.
 */
package com.renlemex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.renlemex.common.App;
import com.renlemex.visual.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.ServerStandIn;

/** Runs each test class against a fresh server stand-in, with the app's tasks run on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static and protected so tests can change its data or restart it. stopServer runs once per
     * class, so a test that stops the server must start a new one.
     */
    protected static ServerStandIn server;
    private PausedExecutorService executor;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pauseTasks() throws Exception {
        // App.onCreate asked the stand-in for the directories on a real thread: wait for them.
        for (int i = 0; i < 400 && App.getContext().getSharedPreferences("DirectoriesData", 0).getString("serviceNumber", "").isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        executor = new PausedExecutorService();
        // From here on, AsyncTasks wait in the queue until runTasks is called.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Runs the queued tasks and what they post, until nothing is left. */
    protected void runTasks() {
        // Loops because results posted to the main looper may queue more tasks. It ends after a
        // pass that leaves the executor empty.
        do {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.hasQueuedTasks());
    }

    /** Opens the drawer entry at this position, as a tap on it does. */
    protected void openDrawerItem(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(null, position, 0);
        // Lets the opened screen finish its loading before the test inspects it.
        runTasks();
    }

    protected MainActivity startMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks();
        return activity;
    }

    /** What a pull-down gesture on this swipe layout does. */
    protected static void pullDown(View swipeLayout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipeLayout, "mListener")).onRefresh();
    }
}
