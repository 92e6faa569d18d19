package org.telegram.tgnet.helper.extra;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.Random;

import org.telegram.tgnet.helper.ProxyService;

/**
 * A request to one of the app's servers: relativeUrl goes on one of the addresses stored under
 * settingKey (ConfigDataClass.buildAddressList makes them), or on the default one while none is
 * stored. The answer is the body as text.
 */
public class MotherRequest extends Request<String> {

    private static final String DEFAULT_ADDRESS = "https://config.example/";
    private static final Random random = new Random();

    private final Response.Listener<String> listener;

    public MotherRequest(int method, String relativeUrl, Response.Listener<String> listener, Response.ErrorListener errorListener, String settingKey) {
        super(method, getAddress(settingKey) + relativeUrl, errorListener);
        this.listener = listener;
    }

    private static String getAddress(String settingKey) {
        String addresses = ProxySharedPresences.newInstance(ProxyService.getMyApplicationContext()).getString(settingKey);
        if (addresses == null || addresses.isEmpty()) {
            return DEFAULT_ADDRESS;
        }
        String[] list = addresses.split(",");
        return list[random.nextInt(list.length)];
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)));
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
