/*
 * Opens each backend-fed screen fresh and checks what it shows: the daily offers, the coin shop,
 * the VIP view order with its pricing and info dialog, the leaderboard with its winners, and the
 * order history. setUp starts BackendServer and stores a phone number in preferences, and the
 * backend picks each screen's data by that phone. Tests switch phones or take the backend down to
 * reach other branches, and tearDown brings it back up. Every check that follows a load waits with
 * Wait.until, because replies arrive asynchronously.
 */
package ir.dornerix.jetmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.BackendServer;
import ir.dornerix.jetmember.activities.ActivityTopUsers;
import ir.dornerix.jetmember.activities.ActivityVipHistory;
import ir.dornerix.jetmember.activities.ActivityWinners;
import ir.dornerix.jetmember.fragments.FragmentBuyCoin;
import ir.dornerix.jetmember.fragments.FragmentDaily;
import ir.dornerix.jetmember.fragments.FragmentMember;
import ir.dornerix.jetmember.fragments.FragmentVipOrderView;
import ir.dornerix.jetmember.models.StructShop;
import ir.dornerix.jetmember.models.StructTopUser;
import ir.dornerix.jetmember.models.StructVip;
import ir.dornerix.jetmember.models.StructWinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.LaunchActivity;

import com.zomorod.jet.R;

/**
 * The screens that the backend feeds, each from its start, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Signed in before every test. It gets two coin and two diamond daily offers, the full shop,
     * and a history of two member orders.
     */
    private static final String PHONE = "09121234567";
    /** The backend gives this phone three coin offers and one diamond offer. */
    private static final String OTHER_PHONE = "09350000000";
    /** The backend has VIP orders disabled for this phone. */
    private static final String VIP_OFF_PHONE = "09191112233";

    @Before
    public void setUp() throws IOException {
        BackendServer.start();
        signIn(PHONE);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails partway, so one test's outage cannot carry into the next.
        BackendServer.setDown(false);
    }

    private static void signIn(String phone) {
        // Goes through the shared editor; the screens read the phone from these preferences on
        // each load, which is why switching mid-test changes the next reply.
        ApplicationLoader.editor.putString("phone_number", phone).commit();
    }

    private static LaunchActivity launch() {
        // setup runs create, start and resume, so onResume has already made this activity current
        // and onCreate has added the daily offers.
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private static Fragment shown(LaunchActivity main) {
        // The fragment that ChangeFragment last put in LaunchActivity's container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The address of each request that the app's queue finishes from now on. */
    private static List<String> requestedUrls() {
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        // Registered before the screen under test is built, so its first requests are recorded;
        // the listener is never removed from the queue.
        ApplicationLoader.queue.addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    private static boolean visible(Activity activity, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false; an id missing from the
        // layout makes findViewById return null and this throws.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void dailyOffersShowTwoCoinAndTwoDiamondOffers() {
        LaunchActivity main = launch();
        Wait.until(() -> visible(main, R.id.daily_lytParent));

        assertEquals("جت ممبر", main.getTitle());
        assertEquals(" تخفیف ویژه سه شنبه ! ", text(main, R.id.daily_txtInfo));
        // Each item carries its offer as one underscore-joined tag, compared here as a whole
        // string.
        assertEquals("11_mmr_200_200_15000", main.findViewById(R.id.daily_itemOne).getTag());
        assertEquals("600 سکه", text(main, R.id.daily_txtInfoTwo));
        assertEquals("40000 تومان", text(main, R.id.daily_txtPriceTwo));
        assertEquals("3000 الماس", text(main, R.id.daily_txtInfoThree));
        assertEquals("14_view_9000_9000_24000", main.findViewById(R.id.daily_itemFour).getTag());
        // The loading spinner is hidden once the offers are in.
        assertFalse(visible(main, R.id.spinKitView));
    }

    @Test
    public void dailyOffersOfTheWrongMixSwapInFreeCoins() {
        signIn(OTHER_PHONE);
        LaunchActivity main = launch();
        Wait.until(() -> shown(main) instanceof FragmentMember);
        // The swap also retitles the screen, which shows it went through ChangeFragment.
        assertEquals("سکه رایگان", main.getTitle());
    }

    @Test
    public void dailyOffersSwapInFreeCoinsOnANetworkError() {
        BackendServer.setDown(true);
        LaunchActivity main = launch();
        Wait.until(() -> shown(main) instanceof FragmentMember);
    }

    @Test
    public void shopListsCoinsAndTheSwitchLoadsDiamonds() {
        // The shop's starting type is a static field; 1 opens the coin list, as the coin count and
        // the diamond-switch label below confirm.
        FragmentBuyCoin.type = 1;
        LaunchActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_buy_coin);
        Wait.until(() -> shown(main) instanceof FragmentBuyCoin && visible(main, R.id.lstShop));

        ListView list = main.findViewById(R.id.lstShop);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(100, ((StructShop) list.getAdapter().getItem(0)).coin);
        assertEquals("برای خرید الماس بازدید لمس کنید", text(main, R.id.btnBuySwich));

        // The switch reloads the same ListView with diamond items and flips the label to offer
        // coins instead.
        main.findViewById(R.id.btnBuySwich).performClick();
        Wait.until(() -> visible(main, R.id.lstShop));
        assertEquals("diamond_1000", ((StructShop) list.getAdapter().getItem(0)).id);
        assertEquals(42000, ((StructShop) list.getAdapter().getItem(1)).discounted_price);
        assertEquals("برای خرید سکه ممبر لمس کنید", text(main, R.id.btnBuySwich));
    }

    @Test
    public void shopShowsNoNetworkAndRetriesOnATap() {
        FragmentBuyCoin.type = 1;
        LaunchActivity main = launch();
        // Taken down after launch, so the daily screen loaded normally and only the shop request
        // fails.
        BackendServer.setDown(true);
        shadowOf(main).clickMenuItem(R.id.menu_buy_coin);
        Wait.until(() -> shown(main) instanceof FragmentBuyCoin && visible(main, R.id.layoutNoNet));
        assertFalse(visible(main, R.id.lstShop));

        BackendServer.setDown(false);
        // Tapping the no-network layout retries the load; once it succeeds, that layout hides and
        // the list shows.
        main.findViewById(R.id.layoutNoNet).performClick();
        Wait.until(() -> visible(main, R.id.lstShop));
        assertFalse(visible(main, R.id.layoutNoNet));
        assertEquals(2, ((ListView) main.findViewById(R.id.lstShop)).getAdapter().getCount());
    }

    @Test
    public void vipViewOrderPriceFollowsTheSeekBarAndTheSpinner() {
        LaunchActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_vip_order);
        // Served prices: 2 a view under 10000 views, 1 from 10000 on, 20 percent discount.
        Wait.until(() -> shown(main) instanceof FragmentVipOrderView && text(main, R.id.txtPrice).equals("180 تومان "));

        SeekBar seekBar = main.findViewById(R.id.sbViewCount);
        // The seek bar updates the texts at once, so they are checked without waiting. At 5000
        // views the price is 9,000 and the struck-through figure 10,800, which is 9,000 plus 20
        // percent.
        seekBar.setProgress(5000);
        assertEquals("5000", text(main, R.id.txtCount));
        assertEquals("9,000 تومان ", text(main, R.id.txtPrice));
        assertEquals("10,800 تومان ", text(main, R.id.txtDiscount));
        assertEquals(" شامل 20 درصد تخفیف ", text(main, R.id.txtPercentDiscount));

        // Type index 3 at 20000 views gives 80,000, 4 per view. At 9999, under the 10000 step, it
        // gives 79,992, 8 per view, so one view fewer costs almost the same. Only the spinner's
        // change is awaited.
        seekBar.setProgress(20000);
        ((AppCompatSpinner) main.findViewById(R.id.spnType)).setSelection(3);
        Wait.until(() -> text(main, R.id.txtPrice).equals("80,000 تومان "));

        seekBar.setProgress(9999);
        assertEquals("79,992 تومان ", text(main, R.id.txtPrice));
    }

    @Test
    public void vipViewOrderInfoDialogShowsUntilItsOkIsTapped() {
        // Removing the flag makes the info dialog appear on opening; its OK button stores the
        // flag, so the second visit shows none.
        ApplicationLoader.editor.remove("is_view_info").commit();
        LaunchActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_vip_order);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("باشه", text(dialog.getWindow().getDecorView(), R.id.txtDialogOk));
        dialog.findViewById(R.id.txtDialogOk).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ApplicationLoader.sharedPreferences.getBoolean("is_view_info", false));

        // reset clears Robolectric's record of dialogs, so a null latest dialog means none was
        // shown on the second visit.
        ShadowDialog.reset();
        shadowOf(main).clickMenuItem(R.id.menu_vip_order);
        // Waits for a price, so the screen has finished loading before the missing dialog is
        // checked.
        Wait.until(() -> text(main, R.id.txtPrice).length() > 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disabledVipGoesBackToTheDailyOffers() {
        signIn(VIP_OFF_PHONE);
        ApplicationLoader.editor.putBoolean("is_view_info", true).commit();
        LaunchActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_vip_order);
        // For this phone the order screen toasts that VIP ordering is off and puts the daily
        // offers back, title included; they then load as usual.
        Wait.until(() -> "در حال حاضر سفارش وی ای پی غیر فعال می باشد".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof FragmentDaily);
        assertEquals("جت ممبر", main.getTitle());
        Wait.until(() -> visible(main, R.id.daily_lytParent));
    }

    @Test
    public void topUsersListYourScoreTimerAndWinnersButton() {
        // In Robolectric the menu tap only records the started intent, so the test builds
        // ActivityTopUsers itself.
        shadowOf(launch()).clickMenuItem(R.id.menu_top_users);
        List<String> urls = requestedUrls();
        ActivityTopUsers topUsers = Robolectric.buildActivity(ActivityTopUsers.class).setup().get();
        Wait.until(() -> visible(topUsers, R.id.lstTopUsers));

        ListView list = topUsers.findViewById(R.id.lstTopUsers);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("09350000000", ((StructTopUser) list.getAdapter().getItem(0)).phone_number);
        assertEquals(340, ((StructTopUser) list.getAdapter().getItem(2)).score);
        // The your-score box shows the signed-in phone and its score of 340, the same as the third
        // list entry.
        assertEquals(PHONE, text(topUsers, R.id.txtYourName));
        assertTrue("the phone goes over https", urls.contains("https://app-backend.example/app-config/top_users.php?action=get_top_users"));
        assertEquals("340 امتیاز", text(topUsers, R.id.txtYourScore));
        // The timer is a web page, and Robolectric's shadow records the last address it loaded.
        assertEquals("http://app-backend.example/app-config/timer.php", shadowOf((WebView) topUsers.findViewById(R.id.webView)).getLastLoadedUrl());

        topUsers.findViewById(R.id.imgWinners).performClick();
        // Only the intent is checked; the winners activity is not started here.
        assertEquals(ActivityWinners.class.getName(), shadowOf(topUsers).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void topUsersShowNoNetworkAndRetry() {
        BackendServer.setDown(true);
        ActivityTopUsers topUsers = Robolectric.buildActivity(ActivityTopUsers.class).setup().get();
        Wait.until(() -> visible(topUsers, R.id.layoutNoNet));
        // While offline, the user info box is hidden along with the list; one tap on the
        // no-network layout reloads both.
        assertFalse(visible(topUsers, R.id.lytTopUserInfo));

        BackendServer.setDown(false);
        topUsers.findViewById(R.id.layoutNoNet).performClick();
        Wait.until(() -> visible(topUsers, R.id.lstTopUsers) && visible(topUsers, R.id.lytTopUserInfo));
    }

    @Test
    public void winnersListRetryAndClose() {
        BackendServer.setDown(true);
        ActivityWinners winners = Robolectric.buildActivity(ActivityWinners.class).setup().get();
        Wait.until(() -> visible(winners, R.id.layoutNoNet));

        BackendServer.setDown(false);
        winners.findViewById(R.id.layoutNoNet).performClick();
        Wait.until(() -> visible(winners, R.id.lstWinners));
        ListView list = winners.findViewById(R.id.lstWinners);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("مریم", ((StructWinner) list.getAdapter().getItem(0)).name);

        // The menu image closes the activity rather than opening a menu.
        winners.findViewById(R.id.main_imgMenu).performClick();
        assertTrue(winners.isFinishing());
    }

    @Test
    public void vipHistoryShowsMemberOrdersThenViewOrdersAndRefreshes() {
        shadowOf(launch()).clickMenuItem(R.id.menu_order_history);
        List<String> urls = requestedUrls();
        ActivityVipHistory history = Robolectric.buildActivity(ActivityVipHistory.class).setup().get();
        Wait.until(() -> visible(history, R.id.lstOrders));
        ListView list = history.findViewById(R.id.lstOrders);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("@jetsport", ((StructVip) list.getAdapter().getItem(1)).channel_id);
        assertTrue("the phone goes over https", urls.contains("https://app-backend.example/app-config/vip.php?action=get_history"));

        Button swich = history.findViewById(R.id.btnOrderSwich);
        swich.performClick();
        // The label changes at once to name the orders it would return to, while the view-order
        // list loads.
        assertEquals("برای مشاهده سفارشات ممبر لمس کنید", swich.getText().toString());
        Wait.until(() -> visible(history, R.id.lstOrders));
        list = history.findViewById(R.id.lstOrders);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5000", ((StructVip) list.getAdapter().getItem(0)).count);

        // The floating button hides the list at once and reloads it; the reloaded first view order
        // has 800 remaining.
        history.findViewById(R.id.fabOrderHistory).performClick();
        assertFalse(visible(history, R.id.lstOrders));
        Wait.until(() -> visible(history, R.id.lstOrders));
        assertEquals(800, ((StructVip) ((ListView) history.findViewById(R.id.lstOrders)).getAdapter().getItem(0)).remain);
    }

    @Test
    public void vipHistoryEmptyAndNoNetwork() {
        signIn(OTHER_PHONE);
        ActivityVipHistory history = Robolectric.buildActivity(ActivityVipHistory.class).setup().get();
        // OTHER_PHONE has no orders, so the empty layout shows and the spinner is gone. Offline, a
        // retry shows the no-network layout in place of the empty one. After signing back in as
        // PHONE, a retry lists its two orders, so each reload reads the current phone.
        Wait.until(() -> visible(history, R.id.layoutEmptyHistory));
        assertFalse(visible(history, R.id.spinOrderHistory));

        BackendServer.setDown(true);
        history.findViewById(R.id.layoutNoNet).performClick();
        Wait.until(() -> visible(history, R.id.layoutNoNet));
        assertFalse(visible(history, R.id.layoutEmptyHistory));

        BackendServer.setDown(false);
        signIn(PHONE);
        history.findViewById(R.id.layoutNoNet).performClick();
        Wait.until(() -> visible(history, R.id.lstOrders));
        assertEquals(2, ((ListView) history.findViewById(R.id.lstOrders)).getAdapter().getCount());
    }
}
