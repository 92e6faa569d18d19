package org.telegram.tgnet.helper.extra;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.telegram.tgnet.helper.ProxyService;

public class ConfigDataClass {



    public static void getConfigData() {
        Context context = ProxyService.getMyApplicationContext();

        RequestQueue queue = Volley.newRequestQueue(context);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Runnable retry = this;
                String url = "v3/config?appId=3&appVer=142&apiVer=12";

                // Request a string response from the provided URL.
                queue.add(new MotherRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    Gson gson = new Gson();

                                    SettingAndUpdate settingAndUpdate = gson.fromJson(responseObj.getJSONObject("data").toString(), SettingAndUpdate.class);


                                    ConfigDataClass.applySettings(settingAndUpdate.getSetting(), context);
                                } catch (Exception e) {
                                    handler.postDelayed(retry, 1000);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.postDelayed(retry, 1000);
                    }
                }, "set-1066"));
            }
        }, 50);


    }

    public static void applySettings(ArrayList<Setting> settings, Context context) {
        for (Setting setting : settings) {
            String key = setting.getKey();
            switch (key) {
                case "set-1055":
                    ProxySharedPresences.newInstance(context).putString(setting.getValue(), key);
                    break;
                case "set-1057":
                    ProxySharedPresences.newInstance(context).putString(setting.getValue(), key);
                    break;
                case "set-1065":
                    ProxySharedPresences.newInstance(context).putString(buildAddressList(setting.getValue()), key);
                    break;
                case "set-1066":
                    ProxySharedPresences.newInstance(context).putString(buildAddressList(setting.getValue()), key);
                    break;
                case "set-1067":
                    ProxySharedPresences.newInstance(context).putString(buildAddressList(setting.getValue()), key);
                    break;
            }
        }
    }

    public static String buildAddressList(String addressCodes) {
        List<String> codes = Arrays.asList(addressCodes.split(","));
        ArrayList<String> addresses = new ArrayList<String>();
        if (codes.size() > 0) {
            for (String item : codes) {

                String domain = "";

                if (item.startsWith("h")) {
                    domain = "alpha.example/";
                    item = item.replace("h", "");

                } else if (item.startsWith("s")) {
                    domain = "beta.example/";
                    item = item.replace("s", "");
                } else if (item.startsWith("t")) {
                    domain = "gamma.example/";
                    item = item.replace("t", "");
                }
                item = "http://lh" + item + "." + domain;
                addresses.add(item);
            }
        }
        return addresses.size() > 0 ? TextUtils.join(",", addresses) : "";
    }

}
