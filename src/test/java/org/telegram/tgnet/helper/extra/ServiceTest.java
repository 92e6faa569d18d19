/*
 * Holds four independent Robolectric tests of the background side. The first covers a scheduled
 * job whose service, once its job starts, reacts to connectivity broadcasts by starting
 * ProxyService unless the ActivityManager already lists it as running. The second covers
 * ProxyService storing the settings from BackendServer into ProxySharedPresences and retrying
 * after a failed answer. The last two cover the proxy preference setters and getters, and a
 * CipherTool round trip together with a wrong key.
 */
package org.telegram.tgnet.helper.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import backend.BackendServer;
import ir.dornerix.jetmember.Wait;

import java.io.IOException;
import java.util.Collections;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.tgnet.helper.ProxyService;

/**
 * The service side: network start, config sync, proxy settings and the cipher.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Broadcasts are delivered through the main looper, so idle() runs the receivers before the
     * test checks what was started.
     */
    private static void connectivityChanges() {
        ApplicationLoader.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangeStartsProxyServiceWhenItIsNotRunning() {
        // A job for NetworkSchedulerService must already be pending from app start; get(0) throws
        // if no job is pending.
        JobInfo job = ((JobScheduler) ApplicationLoader.context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(NetworkSchedulerService.class.getName(), job.getService().getClassName());
        // onStartJob is called directly with null parameters, and the rest of the test relies on
        // it making the service listen for connectivity changes.
        Robolectric.setupService(NetworkSchedulerService.class).onStartJob(null);

        connectivityChanges();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ProxyService.class.getName(), started.getComponent().getClassName());

        // Listing ProxyService as running in this process should stop the next broadcast from
        // starting it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.pid = android.os.Process.myPid();
        running.service = new ComponentName(ApplicationLoader.context, ProxyService.class);
        shadowOf((ActivityManager) ApplicationLoader.context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        connectivityChanges();
        // Null here means no second start was requested.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void proxyServiceStartStoresTheSettingsAndRetriesAFailedAnswer() throws IOException {
        BackendServer.start();
        // The backend is down from the start, so the first settings request fails.
        BackendServer.setDown(true);
        ProxySharedPresences presences = ProxySharedPresences.newInstance(ApplicationLoader.context);
        // The preferences are emptied first, so a null set-1066 below can only mean that nothing
        // has been stored yet.
        presences.editor.clear().commit();

        // Arguments are flags 0 and start id 1.
        Robolectric.buildService(ProxyService.class).create().startCommand(0, 1);
        Wait.during(1500);
        assertNull(presences.getString("set-1066"));

        BackendServer.setDown(false);
        // No new start command is sent after recovery, so the stored values prove the service
        // retried by itself.
        Wait.until(() -> presences.getString("set-1066") != null);
        // These values mirror the settings BackendServer reads from backend.json; each key is
        // expected to be stored as sent.
        assertEquals("http://lh3.alpha.example/,http://lh4.gamma.example/", presences.getString("set-1066"));
        assertEquals("http://lh1.alpha.example/,http://lh2.beta.example/", presences.getString("set-1065"));
        assertEquals("http://lh5.beta.example/", presences.getString("set-1067"));
        assertEquals("on", presences.getString("set-1055"));
        assertEquals("https://health.example/", presences.getString("set-1057"));
    }

    @Test
    public void proxyDataIsStoredAndReadBack() {
        Context context = ApplicationLoader.context;
        ProxySharedPresences.newInstance(context).editor.clear().commit();
        assertEquals("", ProxySharedPresences.getProxyAddress(context));
        // With empty preferences, health reads as true, so a missing value counts as healthy.
        assertTrue(ProxySharedPresences.isProxyHealth(context));
        assertEquals(0, ProxySharedPresences.getProxyExpire(context));

        // The expiry value exceeds the int range, so it checks that a long is stored and read back
        // whole.
        ProxySharedPresences.setProxyData(context, "proxy.example", "1080", "jet", "secret", false, 1767225600000L);
        assertEquals("proxy.example", ProxySharedPresences.getProxyAddress(context));
        assertEquals("1080", ProxySharedPresences.getProxyPort(context));
        assertEquals("jet", ProxySharedPresences.getProxyUserName(context));
        assertEquals("secret", ProxySharedPresences.getProxyPassword(context));
        assertFalse(ProxySharedPresences.isProxyHealth(context));
        assertEquals(1767225600000L, ProxySharedPresences.getProxyExpire(context));
    }

    @Test
    public void cipherDecryptsWhatItEncryptedAndAWrongKeyFails() throws Exception {
        // decrypt takes Base64 text, so the encrypted bytes are encoded first; the non-Latin text
        // checks that multi-byte UTF-8 characters survive the round trip.
        String encrypted = Base64.encodeToString(new CipherTool("0123456789abcdef", "salt", "key").encrypt("سلام jet"), Base64.DEFAULT);
        assertEquals("سلام jet", new CipherTool("0123456789abcdef", "salt", "key").decrypt(encrypted));
        // With another key, the test expects the padding check to fail with BadPaddingException
        // rather than return wrong text.
        assertThrows(BadPaddingException.class, () -> new CipherTool("0123456789abcdef", "salt", "other key").decrypt(encrypted));
    }
}
