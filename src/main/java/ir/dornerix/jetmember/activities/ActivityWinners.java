/*
 * Shows past winners. On creation and on each retry tap, populateData fetches a JSON array with a
 * GET request and rebuilds a static list, which the adapter attached in onCreate displays. The
 * spinner, the list and the no-network panel are toggled so that only one is visible at a time.
 * volleyError handles both network and parse failures.
 */
package ir.dornerix.jetmember.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.zomorod.jet.R;

import ir.dornerix.jetmember.adapters.AdapterWinners;
import ir.dornerix.jetmember.models.StructWinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityWinners extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationLoader.currentActivity = this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the exit has no animation, matching the
        // zero-transition open from ActivityTopUsers.
        ApplicationLoader.currentActivity.overridePendingTransition(0, 0);
    }

    /**
     * Static, so entries persist across instances. Each response clears the list first, so reloads
     * do not duplicate rows.
     */
    private static ArrayList<StructWinner> winners = new ArrayList<>();
    private static AdapterWinners adapter;
    private ListView lstWinners;
    private SpinKitView spinWinners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winners);

        spinWinners = findViewById(R.id.spinWinners);
        lstWinners = findViewById(R.id.lstWinners);
        // Attached before populateData so that notifyDataSetChanged in the callback reaches this
        // list view.
        adapter = new AdapterWinners(winners);
        lstWinners.setAdapter(adapter);

        populateData();

        findViewById(R.id.main_imgMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.layoutNoNet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateData();
            }
        });

    }

    public void populateData() {
        findViewById(R.id.layoutNoNet).setVisibility(View.GONE);
        lstWinners.setVisibility(View.GONE);
        spinWinners.setVisibility(View.VISIBLE);

        // Unlike the top-users request, this GET carries no parameters tied to the stored phone
        // number.
        String URL = "http://app-backend.example/app-config/top_users.php?action=get_winners";
        StringRequest request = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        winners.clear();

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                StructWinner winner = new StructWinner();

                                winner.id = jsonObject.getInt("id");
                                // rank and date are stored as the strings sent. id and score must
                                // be integers, or getInt throws and the error panel shows.
                                winner.rank = jsonObject.getString("rank");
                                winner.score = jsonObject.getInt("score");
                                winner.name = jsonObject.getString("name");
                                winner.date = jsonObject.getString("date");

                                // Push new info to adapter
                                winners.add(winner);
                            }

                            // Notified once, after the whole array is parsed. An empty array
                            // leaves an empty but visible list.
                            adapter.notifyDataSetChanged();
                            spinWinners.setVisibility(View.GONE);
                            lstWinners.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If parsing fails partway, the list is partly filled, but volleyError
                            // hides it.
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
        );

        ApplicationLoader.queue.add(request);
    }

    /**
     * Shared by the error listener and the parse catch; the no-network panel it reveals reloads
     * when tapped.
     */
    public void volleyError() {
        spinWinners.setVisibility(View.GONE);
        lstWinners.setVisibility(View.GONE);
        findViewById(R.id.layoutNoNet).setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
