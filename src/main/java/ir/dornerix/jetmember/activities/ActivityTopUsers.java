/*
 * Shows a leaderboard: it posts the stored phone number to the backend and fills a shared list of
 * users from the JSON array that comes back. populateData and volleyError switch between the
 * spinner, the list with the user's info, and the no-network panel by toggling visibility. Tapping
 * the no-network panel calls populateData again. A transparent WebView loads a remote timer page,
 * and two buttons either close the screen or open ActivityWinners.
 */
package ir.dornerix.jetmember.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.zomorod.jet.R;

import ir.dornerix.jetmember.adapters.AdapterTopUsers;
import ir.dornerix.jetmember.models.StructTopUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityTopUsers extends AppCompatActivity {
    private boolean showCompleteDialog = false;
    private boolean rewarded = false;
    private boolean completed = false;

    private TextView txtYourName, txtYourScore;
    /**
     * Static, so the list outlives one instance; onCreate builds a new adapter over the same list
     * each time.
     */
    private static ArrayList<StructTopUser> topUsers = new ArrayList<>();
    private static AdapterTopUsers adapter;
    private ListView lstTopUsers;
    private SpinKitView spinTopUsers;
    private LinearLayout lytTopUserInfo;

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so code that uses ApplicationLoader.currentActivity refers to this
        // screen while it is in front.
        ApplicationLoader.currentActivity = this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_users);

        lytTopUserInfo = findViewById(R.id.lytTopUserInfo);
        txtYourName = findViewById(R.id.txtYourName);
        txtYourScore = findViewById(R.id.txtYourScore);
        // Falls back to the literal "You" when no phone number has been saved.
        txtYourName.setText(ApplicationLoader.sharedPreferences.getString("phone_number", "You"));

        spinTopUsers = findViewById(R.id.spinTopUsers);
        lstTopUsers = findViewById(R.id.lstTopUsers);
        // The adapter must be attached before populateData runs, because the response handler only
        // calls notifyDataSetChanged on it.
        adapter = new AdapterTopUsers(topUsers);
        lstTopUsers.setAdapter(adapter);

        populateData();

        /***** Timer Web View *****/
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, links on the timer page load inside this WebView and are
        // not handed to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://app-backend.example/app-config/timer.php");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        findViewById(R.id.main_imgMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.imgWinners).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityTopUsers.this, ActivityWinners.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        findViewById(R.id.layoutNoNet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateData();
            }
        });

    }

    /**
     * Hides every result panel, shows only the spinner, then queues an asynchronous POST. The
     * response or error callback decides which panel becomes visible, so this can be called
     * repeatedly, as the retry tap does.
     */
    public void populateData() {
        findViewById(R.id.layoutNoNet).setVisibility(View.GONE);
        lytTopUserInfo.setVisibility(View.GONE);
        lstTopUsers.setVisibility(View.GONE);
        spinTopUsers.setVisibility(View.VISIBLE);

        String URL = "https://app-backend.example/app-config/top_users.php?action=get_top_users";
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is cleared before parsing so that a reload replaces rows
                        // instead of appending to them.
                        topUsers.clear();

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                StructTopUser topUser = new StructTopUser();

                                topUser.id = jsonObject.getInt("id");
                                topUser.score = jsonObject.getInt("score");
                                topUser.phone_number = jsonObject.getString("phone_number");

                                // user_score is read from every element and overwrites the text
                                // each time, so the last element's value is the one shown. With an
                                // empty array the text keeps its earlier value.
                                txtYourScore.setText(jsonObject.getString("user_score") + " امتیاز");

                                topUsers.add(topUser);
                            }

                            // Push new info to adapter
                            adapter.notifyDataSetChanged();

                            // An empty array also reaches this point and shows an empty list
                            // together with the user's info panel.
                            spinTopUsers.setVisibility(View.GONE);
                            lstTopUsers.setVisibility(View.VISIBLE);
                            lytTopUserInfo.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body, or an element missing id, score, phone_number or
                            // user_score, is handled the same way as a network failure.
                            volleyError();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        volleyError();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends this as a form field of the POST body. An empty string is sent if
                // no phone number has been stored.
                params.put("phone_number", ApplicationLoader.sharedPreferences.getString("phone_number", ""));
                return params;
            }
        };

        ApplicationLoader.queue.add(postRequest);
    }

    /**
     * Leaves only the no-network panel visible, and tapping that panel retries the request.
     */
    public void volleyError() {
        lytTopUserInfo.setVisibility(View.GONE);
        spinTopUsers.setVisibility(View.GONE);
        lstTopUsers.setVisibility(View.GONE);
        findViewById(R.id.layoutNoNet).setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
