/*
 * Entry screen that applies the "Blue" theme and, when the login area is tapped, opens
 * LaunchActivity with a fromIntro flag.
 */
package ir.dornerix.jetmember.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zomorod.jet.R;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.LaunchActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityWelcome extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationLoader.currentActivity = this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the closing transition has no animation.
        // currentActivity is this screen because onResume set it.
        ApplicationLoader.currentActivity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        Theme.ThemeInfo themeInfo = Theme.themesDict.get("Blue");
        // Applied on creation, before the user reaches the login flow.
        Theme.applyTheme(themeInfo);

        findViewById(R.id.lytLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityWelcome.this, LaunchActivity.class);
                intent.putExtra("fromIntro", true);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back from
                // LaunchActivity does not return here.
                finish();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
