/*
 * Checks whether an opened chat is flagged as filtered and, if it is, covers the screen with a
 * notice that closes the chat. startBlockProcess schedules processFilterStatus on a fresh
 * instance, which answers from SharedPreferences when the chat id is already stored there. Until a
 * settings list download succeeds, each unknown id clears the BlockedConfig store, downloads the
 * list of channel flags and runs the check again. After that, unknown ids go to a per-channel
 * endpoint and its answers are cached. True flags are also kept in BlockedConfig3, which is never
 * cleared here, and network or parse failures retry every 1000 ms without limit.
 */
package org.telegram.tgnet.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.helper.extra.MotherRequest;
import org.telegram.ui.ActionBar.BaseFragment;

public class BlockedUtil {

    /**
     * The screen the notice is shown over. It must be a BaseFragment, otherwise
     * handleChannelIsFilter catches the failed cast and shows nothing.
     */
    private Object bFragment;
    /**
     * Process-wide flag, set once a settings list response has been parsed. Before that, unknown
     * ids trigger a store clear and a list download; after that, they go to the per-channel
     * endpoint.
     */
    private static boolean doesGetFilterChannelsList = false;
    /**
     * The editor and store for BlockedConfig, which holds both true and false flags keyed by the
     * lowercased channel id.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences shPreferences;
    private RequestQueue queue;


    /**
     * startBlockProcess creates a new instance each time; every instance sends through the app's
     * one Volley queue.
     */
    public BlockedUtil(Object bFragment) {
        this.bFragment = bFragment;
        this.shPreferences = ProxyService.getMyApplicationContext().getSharedPreferences("BlockedConfig", Context.MODE_PRIVATE);
        this.editor = shPreferences.edit();
        this.queue = ApplicationLoader.queue;
    }


    private static BlockedUtil getNewInstance(Object bFragment) {
        return new BlockedUtil(bFragment);
    }

    /**
     * Posts the check after 40 ms to a Handler on the calling thread, which must have a Looper.
     * The channel is identified by currentChat.id, not by the chat_id argument.
     */
    public static void startBlockProcess(final Bundle arguments, final Object bFragment, final TLRPC.Chat currentChat) {

            // arguments must not be null. Only screens opened with a nonzero chat_id and their chat
            // are checked.
            if (arguments.getInt("chat_id", 0) != 0 && currentChat != null) {

                final Handler antiFilterHandler = new Handler();
                antiFilterHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BlockedUtil.getNewInstance(bFragment).processFilterStatus(currentChat.id);

                            }
                        }
                        , 40);
            }
    }


    /**
     * Picks the source for the flag in this order: the saved flag, then the list download if none
     * has succeeded yet, otherwise the per-channel endpoint. A zero id does nothing, and a saved
     * false flag ends the check quietly.
     */
    private void processFilterStatus(int channelIdNum) {
        String channelId = null;
        if (channelIdNum != 0)
            channelId = String.valueOf(channelIdNum);

        if (channelId != null) {
            if (hasSavedFilterStatus(channelId)) {
                if (getFilterStatus(channelId)) {
                    handleChannelIsFilter();
                }
            } else {

                if (!doesGetFilterChannelsList) {
                    // clear SharedPreferences
                    this.shPreferences.edit().clear().commit();

                    // Only BlockedConfig was cleared above, so true flags in BlockedConfig3
                    // survive. The list refills BlockedConfig, and the check then runs again.
                    getFilterChannelsListIfNeeded(channelId);
                } else {
                    checkFilterStatusWithServer(channelId);
                }
            }
        }
    }


    /**
     * Checks the stores again, because the list download may have filled them. Otherwise it asks
     * the per-channel endpoint after 20 ms.
     */
    private void checkFilterStatusWithServer(String channelId) {
        if (channelId == null)
            return;

        if (hasSavedFilterStatus(channelId)) {
            if (getFilterStatus(channelId)) {
                handleChannelIsFilter();
            }
        } else {

            // check with api
            final String url = "v12/Health/cif?u=#1&c=#2".replace("#1", String.valueOf(ProxyService.getCurrentUserClientID())).replace("#2", channelId);
            // This Handler binds to the calling thread's Looper, and every retry of this request
            // is posted to it.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The same runnable is reposted on failure, so each retry builds and
                            // sends an identical request.
                            final Runnable retryTask = this;
                            queue.add(new MotherRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                JSONObject jo = new JSONObject(response);
                                                if (jo.has("data")) {
                                                    JSONObject data = jo.getJSONObject("data");
                                                    if (data.has("channelId")) {
                                                        String answeredChannelId = String.valueOf(data.getInt("channelId"));
                                                        // An answer for a different id is ignored, with
                                                        // neither caching nor retry. Ids are compared as
                                                        // decimal strings, so channel 1234 matches only
                                                        // 1234.
                                                        if (answeredChannelId.equalsIgnoreCase(channelId)) {
                                                            if (data.has("isFilter")) {


                                                                boolean isFilter = data.getBoolean("isFilter");
                                                                // Both true and false answers are cached, so later
                                                                // openings of this channel skip the network.
                                                                setFilterStatus(channelId, isFilter);
                                                                if (isFilter) {
                                                                    handleChannelIsFilter();
                                                                }

                                                            }
                                                        }
                                                    }
                                                }

                                            } catch (Exception e) {
                                                // Malformed JSON or a wrong field type retries after
                                                // 1000 ms with no limit. A well-formed response that
                                                // lacks the expected fields is not retried.
                                                handler.postDelayed(retryTask, 1000);
                                                return;
                                            }
                                        }
                                    }
                                    , new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Any network error also retries after 1000 ms, with no limit.
                                    handler.postDelayed(retryTask, 1000);

                                }
                            }, "set-1057"));


                        }
                    }
                    , 20);

        }

    }

    /**
     * Shows the notice only while the fragment still has a parent activity. Closing it with OK or
     * Back also finishes the fragment, so the user leaves the chat.
     */
    private void handleChannelIsFilter() {

        if (bFragment != null) {
            try {
                BaseFragment baseFragment = (BaseFragment) bFragment;

                if (baseFragment.getParentActivity() != null) {


                    AlertDialog.Builder builder = new AlertDialog.Builder(baseFragment.getParentActivity());
                    // A one-element array lets the listeners, which are built before the dialog
                    // exists, reach it after create().
                    final AlertDialog[] alertDialog = new AlertDialog[1];

                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back closes the dialog and leaves the chat; every key is consumed
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                alertDialog[0].dismiss();
                                baseFragment.finishFragment();
                            }
                            return true;
                        }
                    });

                    builder.setTitle("");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog[0].dismiss();
                            baseFragment.finishFragment();

                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });


                    // The message is fixed text, the same for every channel, and the channel id is
                    // not shown.
                    builder.setMessage("\u0628\u0647 \u0639\u0644\u062a \u0627\u0646\u062a\u0634\u0627\u0631 \u0645\u062d\u062a\u0648\u064a\u0627\u062a \u063a\u06cc\u0631 \u0642\u0627\u0646\u0648\u0646\u06cc \u06cc\u0627 \u063a\u064a\u0631 \u0627\u062e\u0644\u0627\u0642\u0649\u060c \u0627\u064a\u0646 \u0643\u0627\u0646\u0627\u0644 \u0645\u0633\u062f\u0648\u062f \u0634\u062f\u0647 \u0627\u0633\u062a. " +
                            "\n\n\n\n" +" This channel is blocked because it was used to spread pornographic or illegal  content." +
                            "\n\n\n\n\n\n\n\n\n\n" +
                            "\n\n\n\n\n\n\n\n\n\n");
                    // The dialog is not cancelable, so only OK, or Back through the key listener
                    // above, closes it.
                    builder.setCancelable(false);
                    alertDialog[0] = builder.create();
                    alertDialog[0].show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the config after 20 ms and stores every channelId and isFilter pair found in the
     * setting whose key equals set-1046.
     */
    private void getFilterChannelsListIfNeeded(final String channelId) {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Runnable retryTask = this;
                        queue.add(new MotherRequest(Request.Method.GET, "v3/config?appId=3&appVer=142&apiVer=12", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject responseJson = new JSONObject(response);
                                            if (responseJson.has("data")) {
                                                JSONObject dataObj = responseJson.getJSONObject("data");
                                                if (dataObj.has("settings")) {

                                                    JSONArray jsonArray = dataObj.getJSONArray("settings");
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject object = jsonArray.getJSONObject(i);

                                                        String key = object.getString("key");
                                                        if (key.equals("set-1046")) {
                                                            // The setting's value is a JSON array held as a
                                                            // string, so it is parsed a second time. Entries
                                                            // missing channelId or isFilter are skipped.
                                                            JSONArray channelsJsonArray = new JSONArray(object.getString("value"));

                                                            for (int j = 0; j < channelsJsonArray.length(); j++) {
                                                                JSONObject jo = channelsJsonArray.getJSONObject(j);
                                                                if (jo.has("channelId")) {
                                                                    if (jo.has("isFilter")) {

                                                                        setFilterStatus(String.valueOf(jo.getInt("channelId")), jo.getBoolean("isFilter"));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }


                                            // Set even when that setting is absent, so no further
                                            // list downloads are started once any response parses.
                                            BlockedUtil.doesGetFilterChannelsList = true;
                                            // Runs the check again; the id is now found in the
                                            // store or, failing that, sent to the per-channel
                                            // endpoint.
                                            processFilterStatus(channelId != null?Integer.valueOf(channelId):0);



                                        } catch (Exception e) {

                                            // Any exception, whether from parsing or from the
                                            // check run above, sends the whole request again after
                                            // 1000 ms.
                                            handler.postDelayed(retryTask, 1000);
                                            return;

                                        }

                                    }
                                }
                                , new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network error also retries after 1000 ms, with no limit.
                                handler.postDelayed(retryTask, 1000);
                            }
                        }, "set-1066") {
                            @Override
                            public byte[] getBody() {
                                try {
                                    return super.getBody();
                                } catch (AuthFailureError authFailureError) {
                                    return null;
                                }
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                try {
                                    return super.getParams();
                                } catch (AuthFailureError authFailureError) {
                                    return null;
                                }
                            }
                        });

                    }
                }
                , 20);


    }


    /**
     * Every flag goes to BlockedConfig, and true flags also go to BlockedConfig3. Ids are
     * lowercased the same way the readers lowercase them, so the keys match.
     */
    private void setFilterStatus(String channelId, boolean isFilter) {

        channelId = channelId.toLowerCase();
        // set filter status
        this.editor.putBoolean(channelId, isFilter).commit();
        if (isFilter)
            ProxyService.getMyApplicationContext().getSharedPreferences("BlockedConfig3", Context.MODE_PRIVATE).edit().putBoolean(channelId, isFilter).commit();
    }

    /**
     * Returns true if either store holds true, so a false in BlockedConfig cannot override a true
     * kept in BlockedConfig3.
     */
    private boolean getFilterStatus(String channelId) {
        channelId = channelId.toLowerCase();
        return shPreferences.getBoolean(channelId, false) ||
                ProxyService.getMyApplicationContext().getSharedPreferences("BlockedConfig3", Context.MODE_PRIVATE).getBoolean(channelId, false);
    }

    /**
     * Returns true if either store has the key, whatever its value, so a saved false counts as
     * known and skips the network lookup.
     */
    private boolean hasSavedFilterStatus(String channelId) {
        channelId = channelId.toLowerCase();
        return shPreferences.contains(channelId) || ProxyService.getMyApplicationContext().getSharedPreferences("BlockedConfig3", Context.MODE_PRIVATE).contains(channelId);
    }
}
