/*
 * Loads today's four daily offers from a remote endpoint and shows them in four fixed item slots,
 * or falls back to FragmentMember when the offers can't be shown. onCreateView binds every slot
 * view and calls getData, which POSTs the stored phone number on the shared ApplicationLoader
 * queue. The response fills the slots by sku kind and shows daily_lytParent only when all four
 * slots are filled. A parse error, a network error or an incomplete set of offers each replace
 * this fragment through LaunchActivity.ChangeFragment on the current activity's UI thread.
 */
package ir.dornerix.jetmember.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zomorod.jet.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.LaunchActivity;

public class FragmentDaily extends Fragment {
    private View myFragmentView;

    /**
     * Slot views bound in onCreateView: slots one and two take offers whose sku contains mmr, and
     * slots three and four take those whose sku contains view.
     */
    LinearLayout daily_lytParent;
    TextView daily_txtInfo;
    LinearLayout daily_itemOne;
    TextView daily_txtPriceOne;
    TextView daily_txtInfoOne;
    LinearLayout daily_itemTwo;
    TextView daily_txtPriceTwo;
    TextView daily_txtInfoTwo;

    LinearLayout daily_itemThree;
    TextView daily_txtPriceThree;
    TextView daily_txtInfoThree;

    LinearLayout daily_itemFour;
    TextView daily_txtPriceFour;
    TextView daily_txtInfoFour;
    /**
     * Loading indicator, hidden only once all four slots are filled.
     */
    View spinKitView;


    @Override
    public void onResume() {
        super.onResume();
        // The same shared flag that FragmentBuyCoin clears on resume.
        ApplicationLoader.canExit = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.sina_fragment_daily, container, false);
        daily_lytParent = myFragmentView.findViewById(R.id.daily_lytParent);
        daily_txtInfo = myFragmentView.findViewById(R.id.daily_txtInfo);
        daily_itemOne = myFragmentView.findViewById(R.id.daily_itemOne);
        daily_txtPriceOne = myFragmentView.findViewById(R.id.daily_txtPriceOne);
        daily_txtInfoOne = myFragmentView.findViewById(R.id.daily_txtInfoOne);
        daily_itemTwo = myFragmentView.findViewById(R.id.daily_itemTwo);
        daily_txtPriceTwo = myFragmentView.findViewById(R.id.daily_txtPriceTwo);
        daily_txtInfoTwo = myFragmentView.findViewById(R.id.daily_txtInfoTwo);


        daily_itemThree = myFragmentView.findViewById(R.id.daily_itemThree);
        daily_txtPriceThree = myFragmentView.findViewById(R.id.daily_txtPriceThree);
        daily_txtInfoThree = myFragmentView.findViewById(R.id.daily_txtInfoThree);
        daily_itemFour = myFragmentView.findViewById(R.id.daily_itemFour);
        daily_txtPriceFour = myFragmentView.findViewById(R.id.daily_txtPriceFour);
        daily_txtInfoFour = myFragmentView.findViewById(R.id.daily_txtInfoFour);
        spinKitView = myFragmentView.findViewById(R.id.spinKitView);


        // Every view must be bound before getData runs, because its response listener writes to
        // them.
        getData();


        return myFragmentView;
    }

    private void getData() {
        // Sent as a POST, so getParams below supplies the form body.
        StringRequest dailyRequest = new StringRequest(Request.Method.POST, "https://api.example/app-config/new_dailyoffer.php?action=get_offer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jo = new JSONObject(response);
                            // Expects a JSON object with a today string, shown in the header, and
                            // a data array of offers.
                            daily_txtInfo.setText(" تخفیف ویژه " + jo.getString("today") + " ! ");
                            JSONArray ja = jo.getJSONArray("data");
                            // Each counter tracks the free slots for one kind and counts down from
                            // 2 to 0 as offers of that kind arrive.
                            int mmr = 2;
                            int view = 2;
                            // Reads exactly the first four entries; with fewer, getJSONObject
                            // throws and the catch block falls back to FragmentMember, and entries
                            // past the fourth are ignored.
                            for (int i = 0; i < 4; i++) {
                                JSONObject jitem = ja.getJSONObject(i);

                                String id = jitem.getString("id");
                                String sku = jitem.getString("sku");
                                String coin = jitem.getString("coin");
                                String price = jitem.getString("price");

                                // The mmr check runs first, so a sku containing both mmr and view
                                // goes to a coin slot; a third offer of one kind finds its counter
                                // at 0 and is skipped.
                                if (sku.contains("mmr")) {
                                    if (mmr == 2) {
                                        // The tag packs the offer as id_sku_coin_price; for
                                        // example id 7, sku mmr1, coin 100 and price 5000 give
                                        // 7_mmr1_100_5000.
                                        daily_itemOne.setTag(id + "_" + sku + "_" + coin + "_" + price);
                                        daily_txtInfoOne.setText(coin + " سکه");
                                        daily_txtPriceOne.setText(price + " تومان");
                                        mmr--;
                                    } else if (mmr == 1) {
                                        daily_itemTwo.setTag(id + "_" + sku + "_" + coin + "_" + price);
                                        daily_txtInfoTwo.setText(coin + " سکه");
                                        daily_txtPriceTwo.setText(price + " تومان");
                                        mmr--;
                                    }
                                } else if (sku.contains("view")) {
                                    if (view == 2) {
                                        daily_itemThree.setTag(id + "_" + sku + "_" + coin + "_" + price);
                                        daily_txtInfoThree.setText(coin + " الماس");
                                        daily_txtPriceThree.setText(price + " تومان");
                                        view--;
                                    } else if (view == 1) {
                                        daily_itemFour.setTag(id + "_" + sku + "_" + coin + "_" + price);
                                        daily_txtInfoFour.setText(coin + " الماس");
                                        daily_txtPriceFour.setText(price + " تومان");
                                        view--;
                                    }
                                }
                            }
                            // Both counters reach 0 only when the four offers are exactly two mmr
                            // and two view; three mmr and one view, for example, leave view at 1
                            // and switch to FragmentMember.
                            if (mmr != 0 || view != 0) {
                                // Posted through runOnUiThread on
                                // ApplicationLoader.currentActivity, which must be set when the
                                // response arrives.
                                ApplicationLoader.currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LaunchActivity.ChangeFragment(getFragmentManager(), new FragmentMember(), "سکه رایگان");
                                    }
                                });
                            } else {
                                // All four slots are filled, so the spinner is replaced by the
                                // offer layout.
                                spinKitView.setVisibility(View.GONE);
                                daily_lytParent.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            // Any exception from parsing, such as a missing key or a short data
                            // array, falls back the same way as an incomplete set of offers.
                            ApplicationLoader.currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LaunchActivity.ChangeFragment(getFragmentManager(), new FragmentMember(), "سکه رایگان");
                                    }
                                });
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network or server error also replaces this fragment with
                        // FragmentMember, without changing the spinner first.
                        ApplicationLoader.currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LaunchActivity.ChangeFragment(getFragmentManager(), new FragmentMember(), "سکه رایگان");
                                    }
                                });
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the phone_number preference, or an empty string when none was stored.
                params.put("phone", ApplicationLoader.sharedPreferences.getString("phone_number", ""));
                return params;
            }
        };
        // The request runs asynchronously; getData returns once it is queued.
        ApplicationLoader.queue.add(dailyRequest);
    }
}
