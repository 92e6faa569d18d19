/*
 * Hosts one screen at a time in the container view and swaps fragments through ChangeFragment. The
 * menu opens the leaderboard and the order history as separate activities. The activity keeps
 * itself in a static field so static callers can set the title, and it registers itself as
 * ApplicationLoader's current activity on each resume. The order screens set paymentType and the
 * vip_ statics before Purchase is called, as ChannelTest checks.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zomorod.jet.R;

import billing.PaymentGateway;
import ir.dornerix.jetmember.activities.ActivityTopUsers;
import ir.dornerix.jetmember.activities.ActivityVipHistory;
import ir.dornerix.jetmember.fragments.FragmentBuyCoin;
import ir.dornerix.jetmember.fragments.FragmentDaily;
import ir.dornerix.jetmember.fragments.FragmentVipOrderView;

import java.text.DecimalFormat;

import org.telegram.messenger.ApplicationLoader;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The main screen: it holds one fragment at a time, the daily offers first, and its menu opens the
 * other screens.
 */
public class LaunchActivity extends AppCompatActivity {

    /**
     * The order that the next Purchase pays for; FragmentVipOrderView fills them.
     */
    public static int paymentType;
    public static String vip_channelID;
    public static int vip_count;
    public static int vip_type;
    public static int vip_view_posts;

    /**
     * Set in each onCreate. ChangeFragment reads it for the title, so calling that method before
     * any LaunchActivity exists throws a NullPointerException.
     */
    private static LaunchActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        instance = this;
        // Only on a fresh start: after a recreate the fragment manager restores the shown fragment
        // itself, and adding the daily offers again would replace it.
        if (savedInstanceState == null) {
            ChangeFragment(getSupportFragmentManager(), new FragmentDaily(), "جت ممبر");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume rather than on create, so coming back from another activity makes
        // this one current again.
        ApplicationLoader.currentActivity = this;
        ApplicationLoader.currentCompatActivity = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.launch, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_buy_coin:
                ChangeFragment(getSupportFragmentManager(), new FragmentBuyCoin(), "خرید سکه");
                return true;
            case R.id.menu_vip_order:
                ChangeFragment(getSupportFragmentManager(), new FragmentVipOrderView(), "سفارش ویژه بازدید");
                return true;
            case R.id.menu_top_users:
                startActivity(new Intent(this, ActivityTopUsers.class));
                return true;
            case R.id.menu_order_history:
                startActivity(new Intent(this, ActivityVipHistory.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows fragment in the main screen under the given title.
     */
    public static void ChangeFragment(FragmentManager fragmentManager, Fragment fragment, String title) {
        // commitAllowingStateLoss lets a swap requested after the state was saved go through
        // instead of throwing, at the cost of that swap not being restored.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        instance.setTitle(title);
    }

    /**
     * Pays price (toman) for the order in the vip_ fields through the payment gateway and tells the
     * user how it went.
     */
    public static void Purchase(int price) {
        // DecimalFormat follows the default locale, which may group with the Arabic thousands
        // separator. That separator is replaced by a comma, so 9000 becomes "9,000", as
        // ChannelTest expects.
        String amount = new DecimalFormat("#,###").format(price).replace("٬", ",") + " تومان";
        // Both outcomes only show a toast; the gateway's answer is not stored anywhere.
        if (PaymentGateway.pay(price)) {
            ApplicationLoader.Toast("پرداخت " + amount + " انجام شد", true);
        } else {
            ApplicationLoader.Toast("پرداخت " + amount + " انجام نشد", true);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
