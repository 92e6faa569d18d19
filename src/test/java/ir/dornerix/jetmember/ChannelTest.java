/*
 * Exercises RequestManager's join and avatar calls, and the VIP view order flow from the menu to
 * payment. setUp makes user 7 the current account and caches three chats marked as left. This lets
 * a join be seen turning left to false, and a repeat join report that the user already has the
 * channel. Recorder captures each callback and Wait.until polls for it, since answers arrive
 * asynchronously. The order tests also start BackendServer and drive LaunchActivity through its
 * menu, the channel field, the send button and the confirm dialog.
 */
package ir.dornerix.jetmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.BackendServer;
import ir.dornerix.jetmember.channel.ChannelList;
import ir.dornerix.jetmember.fragments.FragmentMember;
import ir.dornerix.jetmember.fragments.FragmentVipOrderMMr;
import ir.dornerix.jetmember.tghelper.RequestManager;
import ir.dornerix.jetmember.tghelper.TLRPCResponseChannelHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.LaunchActivity;

import com.zomorod.jet.R;

/**
 * The channel calls that go through the messenger client (the VIP order confirm, joining and avatars), on chats
 * and users that the run makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    private TLRPC.User me;

    @Before
    public void setUp() {
        me = user(7, "me");
        UserConfig.getInstance(UserConfig.selectedAccount).setCurrentUser(me);
        // Chats 1001 to 1003 go into the account's cache under the usernames the tests look up.
        // jetnone is not among them, so lookups for it fail as not found.
        MessagesController.getInstance(UserConfig.selectedAccount).putChats(new ArrayList<>(Arrays.asList(
                chat(1001, "jetnews"), chat(1002, "jetnews_daily"), chat(1003, "jetsport"))), false);
    }

    private static TLRPC.User user(int id, String username) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.username = username;
        return user;
    }

    private static TLRPC.Chat chat(int id, String username) {
        TLRPC.Chat chat = new TLRPC.Chat();
        chat.id = id;
        chat.username = username;
        // Every chat starts as left, so the join test can see the flag turn false.
        chat.left = true;
        return chat;
    }

    /** Records the callbacks it gets, in order. */
    private static class Recorder extends TLRPCResponseChannelHandler<TLObject> {
        /**
         * Callback names in arrival order, such as start then success; tests wait on the list's
         * size, then compare it whole.
         */
        final List<String> calls = new ArrayList<>();
        TLObject response;

        @Override
        public void onSuccess(TLObject response) {
            this.response = response;
            calls.add("success");
        }

        @Override
        public void onFailed(TLRPC.TL_error error) {
            calls.add("failed " + error.text);
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onUserHasChannel() {
            calls.add("has");
        }
    }

    private static ChannelList channel(String username) {
        // Builds the entry through Gson, as from a server reply, with only channel_username set.
        // The name is spliced in unescaped, so it must contain no quotes.
        return new Gson().fromJson("{\"channel_username\":\"" + username + "\"}", ChannelList.class);
    }

    @Test
    public void joinsAChannelThenSaysTheUserHasIt() {
        Recorder first = new Recorder();
        RequestManager.joinToChannelWithUsername(channel("jetnews"), first);
        // Two entries mean start plus one outcome; waiting on the count avoids racing the
        // asynchronous reply.
        Wait.until(() -> first.calls.size() == 2);
        assertEquals(Arrays.asList("start", "success"), first.calls);
        assertEquals(1001, ((TLRPC.Chat) first.response).id);
        assertFalse(MessagesController.getInstance(UserConfig.selectedAccount).chats.get(1001).left);

        Recorder second = new Recorder();
        RequestManager.joinToChannelWithUsername(channel("jetnews"), second);
        Wait.until(() -> second.calls.size() == 2);
        // With left now false, the same join ends in has instead of success.
        assertEquals(Arrays.asList("start", "has"), second.calls);
    }

    @Test
    public void joinReportsErrorsAndDropsAnOlderCall() {
        Recorder invalid = new Recorder();
        // A name with a space and punctuation fails as an invalid query, while a well-formed name
        // that no chat has fails as not found.
        RequestManager.joinToChannelWithUsername(channel("no such!"), invalid);
        Wait.until(() -> invalid.calls.size() == 2);
        assertEquals(Arrays.asList("start", "failed QUERY_INVALID"), invalid.calls);
        Recorder missing = new Recorder();
        RequestManager.joinToChannelWithUsername(channel("jetnone"), missing);
        Wait.until(() -> missing.calls.size() == 2);
        assertEquals(Arrays.asList("start", "failed Channel Not Found"), missing.calls);

        Recorder older = new Recorder();
        Recorder newer = new Recorder();
        // older is followed at once by newer, and only the newer join completes. older stays at
        // start and its chat jetsport stays left, so the wait is on newer alone.
        RequestManager.joinToChannelWithUsername(channel("jetsport"), older);
        RequestManager.joinToChannelWithUsername(channel("jetnews_daily"), newer);
        Wait.until(() -> newer.calls.size() == 2);
        Recorder empty = new Recorder();
        // An empty name is checked right away, without waiting, and has only start.
        RequestManager.joinToChannelWithUsername(channel(""), empty);

        assertEquals(Arrays.asList("start"), older.calls);
        assertEquals(1002, ((TLRPC.Chat) newer.response).id);
        assertTrue(MessagesController.getInstance(UserConfig.selectedAccount).chats.get(1003).left);
        assertEquals(Arrays.asList("start"), empty.calls);
    }

    private LaunchActivity openVipOrder() throws IOException {
        BackendServer.start();
        // Setting is_view_info to true keeps the first-visit info dialog away; ScreensTest shows
        // that dialog when the key is missing. The phone number identifies the account to the
        // backend.
        ApplicationLoader.editor.putString("phone_number", "09121234567").putBoolean("is_view_info", true).commit();
        LaunchActivity main = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_vip_order);
        // Waits until the order screen is built and on screen before the test touches its views.
        Wait.until(() -> main.findViewById(R.id.txtDiscount) != null && main.findViewById(R.id.txtDiscount).isShown());
        return main;
    }

    private static void order(LaunchActivity main, String channelId) {
        ((EditText) main.findViewById(R.id.edtChannelId)).setText(channelId);
        // Taps send after typing the id; the outcome arrives as a toast or a confirm dialog.
        main.findViewById(R.id.txtSendOrder).performClick();
    }

    @Test
    public void vipOrderChecksTheChannelIdThenConfirmsAndPurchases() throws IOException {
        LaunchActivity main = openVipOrder();
        ((SeekBar) main.findViewById(R.id.sbViewCount)).setProgress(5000);

        // A one-letter id is refused with a toast asking for the channel id. It is checked without
        // waiting, so the refusal comes before any lookup.
        order(main, "j");
        assertEquals("لطفا آیدی کانال خود را وارد کنید", ShadowToast.getTextOfLatestToast());

        order(main, "jetnone");
        // An unknown channel is refused only after the asynchronous lookup, so the toast is
        // awaited.
        Wait.until(() -> "کانالی با آی دی وارد شده وجود ندارد !".equals(ShadowToast.getTextOfLatestToast()));

        order(main, "jetsport");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txtDialogOk).performClick();

        // Confirming closes the dialog and fills LaunchActivity's order statics: paymentType 3,
        // the channel, 5000 views, type 2 and view_posts 1. Purchase then gets 9000, the price the
        // screen shows for 5000 views. The gateway reports failure here, hence the not-done toast.
        assertFalse(confirm.isShowing());
        assertEquals(3, LaunchActivity.paymentType);
        assertEquals("jetsport", LaunchActivity.vip_channelID);
        assertEquals(5000, LaunchActivity.vip_count);
        assertEquals(2, LaunchActivity.vip_type);
        assertEquals(1, LaunchActivity.vip_view_posts);
        assertEquals("پرداخت 9,000 تومان انجام نشد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipOrderIsRefusedWhileItsPricesHaveNotLoaded() throws IOException {
        BackendServer.start();
        // Taken down before the activity is built, so every load on these screens fails.
        BackendServer.setDown(true);
        // Cleared first, so the last check shows that the refused order stored nothing.
        LaunchActivity.paymentType = 0;
        ApplicationLoader.editor.putBoolean("is_view_info", true).commit();
        LaunchActivity main = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // With the backend down, the daily offers give way to the member screen. Waiting for that
        // swap keeps it from replacing the order screen opened next.
        Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentMember);
        shadowOf(main).clickMenuItem(R.id.menu_vip_order);
        // Nothing signals a failed price load, so the test waits a fixed half second.
        Wait.during(500);
        ((SeekBar) main.findViewById(R.id.sbViewCount)).setProgress(5000);
        assertEquals("", ((TextView) main.findViewById(R.id.txtPrice)).getText().toString());

        order(main, "jetsport");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogOk).performClick();
        // Confirming still opens the dialog, but OK ends in the internet-check toast instead of a
        // purchase.
        assertEquals("لطفا دسترسی اینترنت خود را بررسی کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(0, LaunchActivity.paymentType);
        // Brought back up by hand, since this class has no tearDown.
        BackendServer.setDown(false);
    }

    @Test
    public void vipOrderSwitchOpensTheMemberOrder() throws IOException {
        LaunchActivity main = openVipOrder();
        main.findViewById(R.id.btnSwich).performClick();
        Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentVipOrderMMr);
        // The switch goes through ChangeFragment, which also sets the member order title.
        assertEquals("سفارش ویژه ممبر", main.getTitle());
    }

    private static Bitmap shown(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarsAreCopiedAndBlurredOnRequest() {
        ImageView userImage = new ImageView(ApplicationLoader.context);
        ImageView channelImage = new ImageView(ApplicationLoader.context);
        ImageView blurredImage = new ImageView(ApplicationLoader.context);
        ImageView noUserImage = new ImageView(ApplicationLoader.context);
        TLRPC.Chat chat = MessagesController.getInstance(UserConfig.selectedAccount).chats.get(1001);

        RequestManager.getUserImage(me, userImage);
        // Each image arrives asynchronously, so every fetch waits for its drawable before the next
        // one starts.
        Wait.until(() -> userImage.getDrawable() != null);
        RequestManager.getChannelImage(chat, channelImage, false);
        Wait.until(() -> channelImage.getDrawable() != null);
        RequestManager.getChannelImage(chat, blurredImage, true);
        Wait.until(() -> blurredImage.getDrawable() != null);
        // A null user is checked without waiting and leaves its view empty.
        RequestManager.getUserImage(null, noUserImage);

        Bitmap avatar = shown(channelImage);
        // Avatars are 50 pixels a side. The user, who has no photo, is filled with the theme's
        // profile blue, and the channel avatar's corner pixel is 0, fully transparent.
        assertEquals(50, avatar.getWidth());
        assertEquals(Theme.getColor("avatar_backgroundInProfileBlue"), shown(userImage).getPixel(25, 25));
        assertEquals(0, avatar.getPixel(0, 0));
        Bitmap blurred = shown(blurredImage);
        // The blurred copy has colour in that transparent corner and differs inside, so the blur
        // really ran on the channel avatar.
        assertEquals(50, blurred.getHeight());
        assertNotEquals(0, blurred.getPixel(0, 0));
        assertNotEquals(avatar.getPixel(10, 10), blurred.getPixel(10, 10));
        assertNull(noUserImage.getDrawable());
    }
}
