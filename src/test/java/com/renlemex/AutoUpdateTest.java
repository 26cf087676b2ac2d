/*
 * Tests ProposalsUpdateService timing against the test server, and a boot broadcast that depends
 * on a saved interval. The first test counts stored proposals through the database helper while it
 * removes proposals on the server and advances the main looper clock. The second test checks which
 * service the application was asked to start after each boot broadcast.
 */
package com.renlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renlemex.db.Contract;
import com.renlemex.filters.ProposalsFilter;
import com.renlemex.service.update.ProposalsUpdateService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Auto update: the service and the boot receiver. */
public class AutoUpdateTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private void saveInterval(int milliseconds) {
        // commit writes synchronously, so the value is saved before the service or the receiver
        // reads it.
        app.getSharedPreferences("Settings", 0).edit().putInt("autoUpdateInterval", milliseconds).commit();
    }

    @Test
    public void serviceReloadsTheListEveryIntervalUntilDestroyed() {
        saveInterval(60000);
        Contract.ProposalsReaderDbHelper db = new Contract().new ProposalsReaderDbHelper(app);
        // startCommand runs onStartCommand, which posts the first reload at once; runTasks then
        // runs that reload's AsyncTask.
        ServiceController<ProposalsUpdateService> service = Robolectric.buildService(ProposalsUpdateService.class).create().startCommand(0, 1);
        runTasks();
        // Five stored proposals match the default filter after the first reload.
        assertEquals(5, db.selectCountProposalsByFilter(new ProposalsFilter()));

        server.getProposals().remove(0);
        // At 59 seconds of the 60-second interval the next reload has not run, so the removed
        // proposal still counts. One more second triggers the reload and the count drops to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        runTasks();
        assertEquals(5, db.selectCountProposalsByFilter(new ProposalsFilter()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        runTasks();
        assertEquals(4, db.selectCountProposalsByFilter(new ProposalsFilter()));

        // Two minutes then pass with the count unchanged at 4, which shows that destroy removed
        // the pending run.
        service.destroy();
        server.getProposals().remove(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        runTasks();
        assertEquals(4, db.selectCountProposalsByFilter(new ProposalsFilter()));
    }

    @Test
    public void bootStartsTheServiceOnlyWithASavedInterval() {
        // With no saved interval, no service start is recorded. After 300000 ms is saved, the same
        // broadcast records a start of ProposalsUpdateService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runTasks();
        assertNull(shadowOf(app).getNextStartedService());

        saveInterval(300000);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runTasks();
        assertEquals(ProposalsUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
