/*
 * Checks under Robolectric that a click on the welcome screen's login view starts the messenger's
 * LaunchActivity with the fromIntro extra set to true and finishes the welcome activity.
 */
package ir.dornerix.jetmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ir.dornerix.jetmember.activities.ActivityWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.telegram.ui.LaunchActivity;

import com.zomorod.jet.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void loginOpensTheMainScreenAndClosesTheWelcome() {
        // setup() runs create, start and resume and makes the activity visible, so the login view
        // exists and takes clicks.
        ActivityController<ActivityWelcome> welcome = Robolectric.buildActivity(ActivityWelcome.class).setup();

        welcome.get().findViewById(R.id.lytLogin).performClick();

        // Started activities are only recorded; this pops the newest intent, or null if none was
        // started.
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromIntro", false));
        assertTrue(welcome.get().isFinishing());
    }
}
