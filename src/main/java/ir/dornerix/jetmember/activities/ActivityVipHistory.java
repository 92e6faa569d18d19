/*
 * Lists the user's order history by posting the stored phone number and an order type to the
 * backend. The type starts at 1, and a switch button flips it between 1 and 2, relabels itself and
 * reloads. The retry panel and the floating button reload the current type. populateData shows the
 * spinner, rebuilds the adapter over the shared static list and queues the request. Its callbacks
 * then show the list, an empty-history panel or the no-network panel.
 */
package ir.dornerix.jetmember.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.zomorod.jet.R;

import ir.dornerix.jetmember.adapters.AdapterVip;
import ir.dornerix.jetmember.models.StructVip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;

public class ActivityVipHistory extends AppCompatActivity {
    private static FloatingActionButton fabOrderHistory;
    private SpinKitView spinOrderHistory;
    /**
     * Sent as the "type" parameter; the code only ever assigns 1 or 2.
     */
    private int type = 1;
    private Button btnSwitch;

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationLoader.currentActivity = this;
        // Both shared references point at this screen while it is in front.
        ApplicationLoader.currentCompatActivity = this;
    }

    private ListView lstOrders;
    /**
     * Static, so the rows behind the adapter are shared by every instance of this screen.
     */
    private static ArrayList<StructVip> vipOrder = new ArrayList<StructVip>();
    private static AdapterVip vipAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_history);

        findViewById(R.id.main_imgMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spinOrderHistory = findViewById(R.id.spinOrderHistory);
        btnSwitch = findViewById(R.id.btnOrderSwich);

        fabOrderHistory = findViewById(R.id.fabOrderHistory);

        // the adapter for the list view...
        lstOrders = findViewById(R.id.lstOrders);
        vipAdapter = new AdapterVip(vipOrder);
        lstOrders.setAdapter(vipAdapter);

        // populate data into the order history...
        populateData(type);

        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: from type 1, a tap sets type 2 and loads with 2, and the next tap
                // returns to 1. The field changes before the request, so later retries use the new
                // type.
                if (type == 1) {
                    type = 2;
                    btnSwitch.setText("برای مشاهده سفارشات ممبر لمس کنید");
                    populateData(2);

                } else {
                    type = 1;
                    btnSwitch.setText("برای مشاهده سفارشات بازدید لمس کنید");
                    populateData(1);
                }

            }
        });

        findViewById(R.id.layoutNoNet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateData(type);
            }
        });

        fabOrderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateData(type);
            }
        });

        // Even an empty listener makes the panel clickable, so taps on it are consumed and do not
        // reach views beneath.
        findViewById(R.id.layoutEmptyHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * The parameter shadows the field, and getParams sends the value passed in. The list is hidden
     * until a response arrives.
     */
    public void populateData(final int type) {
        findViewById(R.id.layoutNoNet).setVisibility(View.GONE);
        findViewById(R.id.layoutEmptyHistory).setVisibility(View.GONE);
        spinOrderHistory.setVisibility(View.VISIBLE);
        lstOrders.setVisibility(View.GONE);
        vipAdapter = new AdapterVip(vipOrder);
        lstOrders.setAdapter(vipAdapter);

        String URL = "https://app-backend.example/app-config/vip.php?action=get_history";
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        vipAdapter.clear();
                        JSONArray jsonArray = null;

                        try {
                            // A body that is not an array is parsed as one object and wrapped in a
                            // one-element array, so both shapes go through the same loop. If the
                            // body is neither, the object parse throws a JSONException, which the
                            // outer catch turns into the no-network panel.
                            try {
                                jsonArray = new JSONArray(response);
                            } catch (Exception e) {
                                // The response may be a single object instead of an array
                                jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject(response);
                                jsonArray.put(jsonObject);
                            }

                            // show alert if order history is empty
                            if (jsonArray.length() == 0) {
                                findViewById(R.id.layoutEmptyHistory).setVisibility(View.VISIBLE);
                                spinOrderHistory.setVisibility(View.GONE);
                                return;
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                StructVip order = new StructVip();

                                // count and price are kept as strings and remain as an int. A
                                // missing key or a non-numeric remain throws and ends in
                                // volleyError.
                                order.channel_id = jsonObject.getString("channel_id");
                                order.count = jsonObject.getString("count");
                                order.remain = jsonObject.getInt("remain");
                                order.price = jsonObject.getString("price");

                                vipAdapter.add(order);

                            }

                            // Push new info to adapter
                            vipAdapter.notifyDataSetChanged();

                            spinOrderHistory.setVisibility(View.GONE);
                            lstOrders.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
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
                Map<String, String> params = new HashMap<>();
                // tell carries the stored phone number, or an empty string, and type is sent as
                // "1" or "2".
                params.put("tell", ApplicationLoader.sharedPreferences.getString("phone_number", ""));
                params.put("type", String.valueOf(type));
                return params;
            }
        };

        ApplicationLoader.queue.add(postRequest);
    }

    /**
     * Leaves only the no-network panel visible; tapping it reloads the current type.
     */
    public void volleyError() {
        spinOrderHistory.setVisibility(View.GONE);
        lstOrders.setVisibility(View.GONE);
        findViewById(R.id.layoutNoNet).setVisibility(View.VISIBLE);
    }
}
