/*
 * The single test walks the screens in a fixed order, because each step reuses the activity or the
 * started intent of the step before. show() prints the text of every visible text view in the
 * window and renders the decor view into a PNG. Rendering needs Robolectric's native graphics
 * mode, and @Config fixes the screen size.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import ir.dornerix.jetmember.Wait;
import ir.dornerix.jetmember.activities.ActivityTopUsers;
import ir.dornerix.jetmember.activities.ActivityVipHistory;
import ir.dornerix.jetmember.activities.ActivityWelcome;
import ir.dornerix.jetmember.activities.ActivityWinners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.LaunchActivity;

import com.zomorod.jet.R;

/**
 * Starts the app as a new user would, against the backend stand-in: the welcome screen, its login
 * button, the main screen and the screens of its menu. It prints the texts each screen shows and
 * saves a screenshot of each in target/screenshots. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws IOException {
        BackendServer.start();
        // commit() writes the number synchronously, before any screen is built.
        ApplicationLoader.editor.putString("phone_number", "09121234567").commit();

        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        show("welcome", welcome);
        welcome.findViewById(R.id.lytLogin).performClick();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The intent the welcome screen started is fed into a real LaunchActivity, so its extras,
        // fromIntro among them, reach the main screen.
        LaunchActivity main = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        // The view is looked up again on each poll, since it can be null until the screen's
        // content is added; isShown then also waits for every parent to be visible.
        Wait.until(() -> main.findViewById(R.id.daily_lytParent) != null && main.findViewById(R.id.daily_lytParent).isShown());
        show("main", main);

        // clickMenuItem hands the item to the activity's menu handling, as a tap in its menu
        // would.
        shadowOf(main).clickMenuItem(R.id.menu_buy_coin);
        Wait.until(() -> main.findViewById(R.id.lstShop) != null && main.findViewById(R.id.lstShop).isShown());
        show("shop", main);

        // The flag is stored synchronously before the click, so it is already in place when the
        // VIP order screen opens.
        ApplicationLoader.editor.putBoolean("is_view_info", true).commit();
        shadowOf(main).clickMenuItem(R.id.menu_vip_order);
        Wait.until(() -> main.findViewById(R.id.txtDiscount) != null && main.findViewById(R.id.txtDiscount).isShown());
        show("vip_order", main);

        shadowOf(main).clickMenuItem(R.id.menu_top_users);
        // Robolectric only records the started intent, so the top-users activity is built from it
        // by hand.
        Activity topUsers = Robolectric.buildActivity(ActivityTopUsers.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Wait.until(() -> topUsers.findViewById(R.id.lstTopUsers).isShown());
        show("top_users", topUsers);

        topUsers.findViewById(R.id.imgWinners).performClick();
        // The winners screen is opened from the top-users screen, so its intent is read from that
        // activity, not from main.
        Activity winners = Robolectric.buildActivity(ActivityWinners.class, shadowOf(topUsers).getNextStartedActivity()).setup().get();
        Wait.until(() -> winners.findViewById(R.id.lstWinners).isShown());
        show("winners", winners);

        // The last screen is again reached from main's menu, so its intent is read from main.
        shadowOf(main).clickMenuItem(R.id.menu_order_history);
        Activity history = Robolectric.buildActivity(ActivityVipHistory.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Wait.until(() -> history.findViewById(R.id.lstOrders).isShown());
        show("order_history", history);
    }

    /** Prints the texts that activity shows and saves a screenshot of it. */
    private static void show(String name, Activity activity) throws IOException {
        // The decor view is the whole window, so the texts and the screenshot include everything
        // on screen.
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getTitle() + ")");
        printTexts(root);
        // createBitmap throws on a zero width or height, so show() only works once the window is
        // laid out; the qualifiers give a 720 by 1280 pixel screen (360 and 640 dp at the xhdpi
        // factor of 2).
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory the test runs in.
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any parent is hidden, so a hidden branch is skipped as
        // a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty text views are skipped so the output lists only texts that are actually shown.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
