/*
 * Lets the user order paid views for a Telegram channel: it loads pricing from a server, prices
 * the order from a seek bar and a spinner, and hands the order to LaunchActivity for payment.
 * onCreateView wires the widgets and starts getInfoDb(), whose reply fills the db_ fields and,
 * when VIP ordering is enabled, calls calculate(). The seek bar and spinner listeners call
 * calculate() again, and it rewrites fullPrice and the price texts. Sending looks the channel up
 * through RequestManager, asks for confirmation, and passes the order on only if fullPrice no
 * longer holds its initial value.
 */
package ir.dornerix.jetmember.fragments;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zomorod.jet.R;

import ir.dornerix.jetmember.tghelper.RequestManager;
import ir.dornerix.jetmember.tghelper.TLRPCResponseHandler;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

public class FragmentVipOrderView extends Fragment {

    private View myFragmentView;
    /**
     * Purchase is refused while fullPrice still holds this initial value; calculate() replaces it
     * once the server config has enabled VIP orders.
     */
    int fullPrice = 99999999;
    /**
     * Number of views ordered. It follows the seek bar's progress from its first change on and
     * chooses the price tier in calculate().
     */
    int count = 100;
    private EditText edtChannelId;
    private SeekBar sbViewCount;
    private AppCompatSpinner spnType;
    private TextView txtCount , txtDiscount,txtPrice,txtDiscountPercent;

    /**
     * All prices stay 0 until the server config arrives; calculate() does nothing until then.
     */
    int db_price_one=0, db_price_two=0 , db_price_discount =0;
    /**
     * Set from the server's vip_enable key. Only the value 1 lets calculate() run and keeps this
     * screen open.
     */
    int db_enable=0 ;

    /**
     * Spinner labels. The number inside each label becomes vip_view_posts through extractDigits,
     * and their order must match pathsPrice index for index.
     */
    private final String[] paths = {"بازدید 1 پست آخر", "بازدید 5 پست آخر", "بازدید 10 پست آخر", "بازدید 20 پست آخر"};
    /**
     * Price multiplier for each spinner position, applied after the per-view tier price. For
     * example, position 0 scales 1000 to 900 and position 3 scales it to 4000.
     */
    private final Double[] pathsPrice = {0.9, 1.0, 2.0, 4.0};

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared canExit flag each time this fragment returns to the foreground.
        ApplicationLoader.canExit = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.sina_fragment_view_vip_order, container, false);

        edtChannelId  = myFragmentView.findViewById(R.id.edtChannelId);
        sbViewCount  = myFragmentView.findViewById(R.id.sbViewCount);
        spnType  = myFragmentView.findViewById(R.id.spnType);
        txtCount  = myFragmentView.findViewById(R.id.txtCount);
        txtDiscount  = myFragmentView.findViewById(R.id.txtDiscount);
        txtPrice  = myFragmentView.findViewById(R.id.txtPrice);
        txtDiscountPercent = myFragmentView.findViewById(R.id.txtPercentDiscount);

        // The request is only queued here, and its reply arrives later. Until then calculate(),
        // even when a listener calls it, returns at once because db_enable is still 0.
        getInfoDb();

        // Info dialog, shown until the user confirms it once
        if (!ApplicationLoader.sharedPreferences.getBoolean("is_view_info", false)) {

            final Dialog dialog = new Dialog(ApplicationLoader.currentActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap closes the dialog without setting is_view_info, so it appears
            // again on the next onCreateView.
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog);

            TextView txtDialogMessage = dialog.findViewById(R.id.txtDialogMessage);
            TextView txtDialogOk = dialog.findViewById(R.id.txtDialogOk);
            TextView txtDialogCancel = dialog.findViewById(R.id.txtDialogCancel);

            txtDialogMessage.setText("کاربر عزیز\n" +
                    "این بخش برای شما طراحی شده که اگر نیاز به دریافت ممبر در اسرع وقت دارین از این بخش استفاده کنید\n" +
                    "چرا که این بخش مخصوص دریافت وجه نقد بابت ممبر می باشد و دریافت آنی ممبر با بالاترین سرعت ممکن انجام خواهد شد.\n" +
                    "در صورتی که تمایل به دریافت ممبر رایگان دارین به بخش قبلی برگردید و \"سفارش ممبر \" برگردید تا با قیمت ارزان تر خرید و سرعت اهسته تر دریافت کنید.");

            txtDialogOk.setText("باشه");
            txtDialogCancel.setText("بیخیال");
            // Hidden rather than removed, so OK is the only visible button while the layout keeps
            // its spacing.
            txtDialogCancel.setVisibility(View.INVISIBLE);

            txtDialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the OK button records the flag that stops the automatic dialog. The
                    // order_info button can still show the dialog again.
                    ApplicationLoader.editor.putBoolean("is_view_info", true);
                    ApplicationLoader.editor.apply();
                    dialog.cancel();
                }
            });

            dialog.show();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(ApplicationLoader.currentActivity,
                android.R.layout.simple_spinner_item, paths);

        adapter.setDropDownViewResource(R.layout.spinner_item);
        spnType.setAdapter(adapter);

        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sbViewCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress is used as the view count, with no minimum or step applied
                // here.
                count = progress;
                txtCount.setText(String.valueOf(progress));
                calculate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        myFragmentView.findViewById(R.id.txtSendOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least two characters. The text is passed on exactly as typed.
                if (edtChannelId.getText().toString().length() > 1) {
                    searchChannel(edtChannelId.getText().toString());
                } else {
                    ApplicationLoader.Toast("لطفا آیدی کانال خود را وارد کنید", true);
                }
            }
        });

        myFragmentView.findViewById(R.id.btnSwich).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen with FragmentVipOrderMMr through the launch activity's
                // fragment switcher.
                LaunchActivity.ChangeFragment(FragmentVipOrderView.this.getFragmentManager(), new FragmentVipOrderMMr(), "سفارش ویژه ممبر");
            }
        });

        // Shows the same info dialog on demand, whatever the stored flag says.
        myFragmentView.findViewById(R.id.order_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ApplicationLoader.currentActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog);

                TextView txtDialogMessage = dialog.findViewById(R.id.txtDialogMessage);
                TextView txtDialogOk = dialog.findViewById(R.id.txtDialogOk);
                TextView txtDialogCancel = dialog.findViewById(R.id.txtDialogCancel);

                txtDialogMessage.setText("کاربر عزیز\n" +
                        "این بخش برای شما طراحی شده که اگر نیاز به دریافت ممبر در اسرع وقت دارین از این بخش استفاده کنید\n" +
                        "چرا که این بخش مخصوص دریافت وجه نقد بابت ممبر می باشد و دریافت آنی ممبر با بالاترین سرعت ممکن انجام خواهد شد.\n" +
                        "در صورتی که تمایل به دریافت ممبر رایگان دارین به بخش قبلی برگردید و \"سفارش ممبر \" برگردید تا با قیمت ارزان تر خرید و سرعت اهسته تر دریافت کنید.");

                txtDialogOk.setText("باشه");
                txtDialogCancel.setText("بیخیال");
                txtDialogCancel.setVisibility(View.INVISIBLE);

                txtDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApplicationLoader.editor.putBoolean("is_view_info", true);
                        ApplicationLoader.editor.apply();
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        });

        return myFragmentView;
    }

    /**
     * Computes fullPrice as tier price × count × spinner multiplier, then shows it, and, when the
     * server sent a discount, also shows a struck-through higher price and the percent.
     */
    private void calculate() {
        if (db_enable != 1) {
            return;
        }
        // Counts below 10000 use view_price_one, and counts of 10000 and above use view_price_two.
        // For example, 500 views at price 2 give 1000.
        if (count < 10000) {
            fullPrice = (db_price_one * count);
        } else {
            fullPrice = (db_price_two * count);
        }

        // getSelectedItemPosition() returns -1 when nothing is selected, so that case falls back
        // to index 0. The int cast truncates, so 1001 × 0.9 = 900.9 becomes 900.
        fullPrice = (int) (fullPrice * pathsPrice[(spnType.getSelectedItemPosition()) >= 0 ? spnType.getSelectedItemPosition() : 0]);

        try {
            DecimalFormat formatter = new DecimalFormat("#,###");
            // Replaces the Arabic-script grouping mark that some locales produce with a plain
            // comma, so the amount always shows ASCII separators.
            String sFullPrice = formatter.format(fullPrice).replace("٬",",");
            txtPrice.setText(sFullPrice + " تومان ");

            if (db_price_discount > 0) {
                // The displayed pre-discount price adds the percent on top of the final price
                // using integer division. So 1000 with 10 gives 1000 + 10×10 = 1100, while 150
                // with 10 gives 150 + 1×10 = 160.
                int priceBeforeDiscount = fullPrice +  (fullPrice / 100) * db_price_discount;
                String sPriceBeforeDiscount = formatter.format(priceBeforeDiscount).replace("٬",",");
                txtDiscount.setText(sPriceBeforeDiscount + " تومان ");
                txtDiscountPercent.setText(" شامل " + db_price_discount + " درصد تخفیف ");
                // The paint flag is ORed in, so other paint flags on the view are kept.
                txtDiscount.setPaintFlags(txtDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtDiscount.setVisibility(View.VISIBLE);
                txtDiscountPercent.setVisibility(View.VISIBLE);
            } else {
                txtDiscount.setVisibility(View.GONE);
                txtDiscountPercent.setVisibility(View.GONE);
            }
        } catch (Exception exp) {
            // If formatting or view updates throw, both price texts show an error message and the
            // discount views are hidden. fullPrice keeps the value computed above.
            txtPrice.setText("خطا در محاسبه");
            txtDiscount.setText("خطا در محاسبه");
            txtDiscount.setVisibility(View.GONE);
            txtDiscountPercent.setVisibility(View.GONE);
        }

    }

    /**
     * Confirms that the typed channel exists before asking the user to confirm the purchase.
     */
    private void searchChannel(final String channelName) {

        RequestManager.findChannelInfo(channelName, new TLRPCResponseHandler<TLRPC.Chat>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(TLRPC.TL_error error) {
                // Lookup failures end here with a toast, and no purchase state is touched.
                ApplicationLoader.CancelProgressDialog();
                ApplicationLoader.Toast("کانالی با آی دی وارد شده وجود ندارد !", false);
            }

            @Override
            public void onSuccess(TLRPC.Chat response) {
                final Dialog dialog = new Dialog(ApplicationLoader.currentActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog);

                TextView txtDialogMessage = dialog.findViewById(R.id.txtDialogMessage);
                TextView txtDialogOk = dialog.findViewById(R.id.txtDialogOk);
                TextView txtDialogCancel = dialog.findViewById(R.id.txtDialogCancel);
                txtDialogMessage.setText("از سفارش خود مطمئن هستید ؟");
                txtDialogOk.setText("بلی");
                txtDialogCancel.setText("بیخیال");

                txtDialogOk.setTextSize(16);
                txtDialogMessage.setTextSize(16);
                txtDialogCancel.setTextSize(16);

                // setPadding takes pixels, so this padding does not scale with screen density.
                View messageParent = (View) txtDialogMessage.getParent();
                messageParent.setPadding(20, 20,
                        20, 20);
                txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                txtDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // Guards against buying before a server price was ever computed. If the
                        // config request failed or was refused, fullPrice still holds its initial
                        // value.
                        if (fullPrice != 99999999) {
                            // The order details go into LaunchActivity's static fields before
                            // Purchase is called with the computed price.
                            LaunchActivity.paymentType= 3;
                            LaunchActivity.vip_channelID =  edtChannelId.getText().toString();
                            LaunchActivity.vip_count = count;
                            LaunchActivity.vip_type = 2;
                            // Reads the number out of the selected label. For example, the third
                            // label yields "10", which becomes 10.
                            LaunchActivity.vip_view_posts = Integer.parseInt(extractDigits(spnType.getSelectedItem().toString()));
                            LaunchActivity.Purchase(fullPrice);
                        } else {
                            ApplicationLoader.Toast("لطفا دسترسی اینترنت خود را بررسی کنید", true);
                        }
                    }
                });
                dialog.show();
            }
        });

    }

    private void getInfoDb(){
        // POSTs the stored phone number and expects a JSON object with discount, view_price_one,
        // view_price_two and vip_enable.
        StringRequest infoRequest = new StringRequest(Request.Method.POST, "https://backend.example/app-config/vip.php?action=get_info",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any missing key or non-JSON body throws into the catch below
                            // before db_enable is set, so calculate() still does nothing.
                            JSONObject jo = new JSONObject(response);

                             // The keys are read one by one, so if a later key is missing, the
                             // discount or prices may already be overwritten when the catch runs.
                             db_price_discount = jo.getInt("discount");
                             db_price_one = jo.getInt("view_price_one");
                             db_price_two = jo.getInt("view_price_two");
                             db_enable = jo.getInt("vip_enable");

                             if (db_enable != 1){
                                 ApplicationLoader.Toast("در حال حاضر سفارش وی ای پی غیر فعال می باشد" , true);
                                 // When ordering is disabled, the user is told so and moved to
                                 // FragmentDaily instead of staying on this screen.
                                 LaunchActivity.ChangeFragment(FragmentVipOrderView.this.getFragmentManager(), new FragmentDaily(), "جت ممبر");
                             } else {
                                 calculate();
                             }

                        } catch (Exception error) {
                            Log.e("app-msg" , "Error === " + error.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, so db_enable stays 0 and a later order attempt
                // ends in the internet-check toast.
                Log.e("app-msg" , "Error === " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends an empty string if no phone number has been saved.
                params.put("phone", ApplicationLoader.sharedPreferences.getString("phone_number", ""));
                return params;
            }
        };
        ApplicationLoader.queue.add(infoRequest);
    }

    /**
     * Keeps every character for which Character.isDigit is true, in order. A string with no digits
     * returns "", which Integer.parseInt rejects with NumberFormatException.
     */
    public String extractDigits(String src) {
        StringBuilder builder = new StringBuilder();
        for (int i=0; i<src.length(); i++) {
            char c = src.charAt(i);
            if (Character.isDigit(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
