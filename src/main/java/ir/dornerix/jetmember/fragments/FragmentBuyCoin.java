/*
 * Shows a list of shop packs loaded from a remote endpoint and switches between two pack types
 * kept in the static type field. onCreateView binds the views, attaches an adapter over shopItems
 * and calls populateData. populateData shows a spinner, sends a GET request on the shared
 * ApplicationLoader queue and, on success, refills shopItems and notifies the adapter. A failed
 * request shows the no-network layout, and clicking that layout runs populateData again. The
 * switch button flips type and reloads the list.
 */
package ir.dornerix.jetmember.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.zomorod.jet.R;

import ir.dornerix.jetmember.adapters.AdapterShop;
import ir.dornerix.jetmember.models.StructShop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;

public class FragmentBuyCoin extends Fragment {

    /**
     * Static, so the chosen type is shared by every instance and kept when the fragment is
     * recreated; it is sent as the type query parameter.
     */
    public static int type = 1;//1 -> getCoin 2 -> getDiamond

    private View myFragmentView;

    private static ViewGroup layoutFakePack;
    private ArrayList<StructShop> shopItems = new ArrayList<StructShop>();
    /**
     * Static, but each onCreateView replaces it with an adapter bound to this instance's shopItems
     * list.
     */
    private static AdapterShop adapter;
    private SpinKitView spinShop;
    private ListView lstShop;
    private Button btnSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so the shared flag is false while this screen is showing.
        ApplicationLoader.canExit = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.sina_fragment_buy_coin, container, false);
        layoutFakePack = myFragmentView.findViewById(R.id.layoutFakePack);
        spinShop = myFragmentView.findViewById(R.id.spinShop);
        lstShop = myFragmentView.findViewById(R.id.lstShop);
        btnSwitch = myFragmentView.findViewById(R.id.btnBuySwich);
        // Built over this instance's shopItems; populateData changes that list and then calls
        // notifyDataSetChanged on this adapter.
        adapter = new AdapterShop(shopItems);
        lstShop.setAdapter(adapter);
        populateData();
        myFragmentView.findViewById(R.id.layoutNoNet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateData();
            }
        });
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 1 becomes 1, so after a click type is always 1 or 2.
                if (type == 1) {
                    type = 2;
                } else {
                    type = 1;
                }
                populateData();
            }
        });
        return myFragmentView;
    }

    public void populateData() {
        // The label names the other type, the one that a click on btnSwitch would switch to.
        if (type == 2) {
            btnSwitch.setText("برای خرید سکه ممبر لمس کنید");
        } else {
            btnSwitch.setText("برای خرید الماس بازدید لمس کنید");
        }
        // Resets to the loading state first, so a retry from the no-network layout hides that
        // layout again before the request starts.
        myFragmentView.findViewById(R.id.layoutNoNet).setVisibility(View.GONE);
        lstShop.setVisibility(View.GONE);
        spinShop.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.example/app-config/shop.php?action=get_shop&type=" + type,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing before parsing makes each response replace the previous list
                        // instead of adding to it; an empty JSON array ends with an empty but
                        // visible list.
                        shopItems.clear();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                StructShop shopItem = new StructShop();
                                shopItem.id = jsonObject.getString("id");
                                // getString and getInt throw JSONException when a key is missing
                                // or not numeric, which ends the loop and jumps to the catch
                                // block.
                                shopItem.price = jsonObject.getInt("price");
                                shopItem.coin = jsonObject.getInt("coin");
                                shopItem.discounted_price = jsonObject.getInt("discounted_price");

                                shopItems.add(shopItem);
                            }

                            // Volley delivers this listener on the main thread, so the views can
                            // be changed here directly.
                            adapter.notifyDataSetChanged();
                            spinShop.setVisibility(View.GONE);
                            lstShop.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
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
        // The callbacks run later; populateData returns as soon as the request is queued.
        ApplicationLoader.queue.add(request);
    }

    /**
     * Called only from the request's error listener; it hides the spinner and the list and shows
     * the no-network layout, whose click listener retries.
     */
    public void volleyError() {
        spinShop.setVisibility(View.GONE);
        lstShop.setVisibility(View.GONE);
        myFragmentView.findViewById(R.id.layoutNoNet).setVisibility(View.VISIBLE);
    }

}
