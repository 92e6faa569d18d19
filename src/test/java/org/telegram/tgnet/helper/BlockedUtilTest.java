/*
 * Each test opens a chat through BlockedUtil.startBlockProcess on a plain BaseFragment and then
 * drives the main looper with Wait until a blocking dialog or the BlockedConfig preferences show
 * the outcome, where each channel id maps to whether it is filtered. The tests cover three paths:
 * the list fetch, which must retry by itself after BackendServer fails; a filtered flag already
 * stored in the BlockedConfig3 preferences, which blocks without a fetch; and a per-channel query
 * for an id missing from the list. setUp clears the static fetched flag by reflection so each test
 * starts with no list fetched.
 */
package org.telegram.tgnet.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import backend.BackendServer;
import com.android.volley.NetworkDispatcher;
import ir.dornerix.jetmember.Wait;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The channel filter check that the messenger's chat screen starts, against the backend
 * stand-in, whose list filters channels 1001 and 1003 and not 1002.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedUtilTest {

    private BaseFragment chatScreen;
    private SharedPreferences cache;

    @Before
    public void setUp() throws Exception {
        // start() also turns the down switch off, so a test that left BackendServer down does not
        // leak into the next one.
        BackendServer.start();
        // A new process: the filter list has not been fetched yet.
        Field fetched = BlockedUtil.class.getDeclaredField("doesGetFilterChannelsList");
        fetched.setAccessible(true);
        // The field is static, so setBoolean takes null as its instance.
        fetched.setBoolean(null, false);
        // A bare Activity is enough as host: the tests only read chatScreen.isFinished() to tell
        // whether the chat was closed.
        chatScreen = new BaseFragment(Robolectric.buildActivity(Activity.class).setup().get());
        cache = ApplicationLoader.context.getSharedPreferences("BlockedConfig", Context.MODE_PRIVATE);
    }

    private void openChat(int chatId) {
        TLRPC.Chat chat = new TLRPC.Chat();
        // A chat_id of 0 still gives the Chat object the listed id 1001, so the bundle and the
        // object disagree; the last test expects no dialog from such a call.
        chat.id = chatId == 0 ? 1001 : chatId;
        openChat(chatId, chat);
    }

    private void openChat(int chatId, TLRPC.Chat chat) {
        Bundle arguments = new Bundle();
        arguments.putInt("chat_id", chatId);
        BlockedUtil.startBlockProcess(arguments, chatScreen, chat);
    }

    /**
     * Volley starts NetworkDispatcher threads for each RequestQueue it starts, so an unchanged
     * count means no new queue was created.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    private static AlertDialog blockingDialog() {
        // The latest dialog may already be dismissed; only one that is still showing counts as
        // blocking.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void aListedFilteredChannelShowsTheBlockingDialogWhoseOkClosesTheChat() throws IOException {
        // With the backend down, the list fetch fails and 1.5 s of looper time must pass with no
        // dialog.
        BackendServer.setDown(true);
        openChat(1001);
        Wait.during(1500);
        assertNull(blockingDialog());

        // The chat is not reopened after recovery, so the dialog can only come from a retry that
        // BlockedUtil makes by itself.
        BackendServer.setDown(false);
        Wait.until(() -> blockingDialog() != null);
        AlertDialog dialog = blockingDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("This channel is blocked"));
        assertTrue(cache.getBoolean("1001", false));
        // The default true would hide a missing key, so this proves 1002 was stored as false: the
        // whole list is cached, not only the opened channel.
        assertFalse(cache.getBoolean("1002", true));
        assertTrue(cache.getBoolean("1003", false));

        // The positive button must both dismiss the dialog and finish the chat screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> !dialog.isShowing());
        assertTrue(chatScreen.isFinished());
    }

    @Test
    public void aCachedFilteredChannelBlocksAndBackClosesTheChat() {
        // commit() writes the flag synchronously, before the chat opens, and into BlockedConfig3
        // rather than the BlockedConfig file the list is cached in.
        ApplicationLoader.context.getSharedPreferences("BlockedConfig3", Context.MODE_PRIVATE).edit().putBoolean("2001", true).commit();
        openChat(2001);
        Wait.until(() -> blockingDialog() != null);
        AlertDialog dialog = blockingDialog();
        // Here the back key, not a button, must close both the dialog and the chat.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(chatScreen.isFinished());
        // BlockedConfig has no 1001 entry, so the cached flag blocked the chat without any list
        // being fetched into it.
        assertFalse(cache.contains("1001"));
    }

    @Test
    public void aChannelMissingFromTheListIsAskedAboutAloneAndCached() {
        long dispatchers = volleyDispatchers();
        openChat(1002);
        // Waiting for 1003 rather than 1002 shows that the whole fetched list has been stored.
        Wait.until(() -> cache.contains("1003"));
        cache.edit().putBoolean("5555", false).commit();

        // 1004 is not in the list, so its flag comes from a per-channel query, which BackendServer
        // answers as not filtered.
        openChat(1004);
        Wait.until(() -> cache.contains("1004"));
        assertFalse(cache.getBoolean("1004", true));
        assertTrue("the list is fetched once a process", cache.contains("5555"));

        assertEquals("the chat screens share the app's queue", dispatchers, volleyDispatchers());

        // Both a chat_id of 0 and a null Chat must show nothing and leave the chat open.
        openChat(0);
        openChat(1005, null);
        Wait.during(500);
        assertNull(blockingDialog());
        assertEquals(false, chatScreen.isFinished());
        // A zero duration here means the main looper holds no delayed task, so no retry is still
        // scheduled.
        assertEquals("nothing is left polling", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
