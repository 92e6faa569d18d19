package org.telegram.tgnet.helper.extra;

import android.content.Context;
import android.content.SharedPreferences;

public class ProxySharedPresences {


    private SharedPreferences sharedPreferences;

    private static ProxySharedPresences instance;

    public SharedPreferences.Editor editor;


    private ProxySharedPresences(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);

        editor = sharedPreferences.edit();
    }

    public static ProxySharedPresences newInstance(Context context) {
        if (instance == null) {
            instance = new ProxySharedPresences(context, "SP_MAIN");
        }
        return instance;
    }

    public static String getProxyAddress(Context context) {
        return newInstance(context).sharedPreferences.getString("SP_PROXY_ADDRESS", "");
    }

    public static String getProxyPort(Context context) {
        return newInstance(context).sharedPreferences.getString("SP_PROXY_PORT", "");
    }

    public static String getProxyUserName(Context context) {
        return newInstance(context).sharedPreferences.getString("SP_PROXY_USERNAME", "");
    }

    public static String getProxyPassword(Context context) {
        return newInstance(context).sharedPreferences.getString("SP_PROXY_PASSWORD", "");
    }

    public static boolean isProxyHealth(Context context) {
        return newInstance(context).sharedPreferences.getBoolean("SP_PROXY_HEALTH", true);
    }

    public static long getProxyExpire(Context context) {
        return newInstance(context).sharedPreferences.getLong("SP_PROXY_EXPIRE", 0);
    }

    public static void setProxyData(Context context, String proxyAddress, String proxyPort, String proxyUserName, String proxyPassword, boolean proxyHealth, long proxyExpire) {
        setProxyAddress(context, proxyAddress);
        setProxyPort(context, proxyPort);
        setProxyUserName(context, proxyUserName);
        setProxyPassword(context, proxyPassword);
        setProxyHealth(context, proxyHealth);
        setProxyExpire(context, proxyExpire);
    }

    private static void setProxyExpire(Context context, long proxyExpire) {
        newInstance(context).putLong(proxyExpire, "SP_PROXY_EXPIRE");
    }

    private static void setProxyAddress(Context context, String proxyAddress) {
        newInstance(context).putString(proxyAddress, "SP_PROXY_ADDRESS");
    }

    private static void setProxyPort(Context context, String proxyPort) {
        newInstance(context).putString(proxyPort, "SP_PROXY_PORT");
    }

    private static void setProxyUserName(Context context, String proxyUserName) {
        newInstance(context).putString(proxyUserName, "SP_PROXY_USERNAME");
    }

    private static void setProxyPassword(Context context, String proxyPassword) {
        newInstance(context).putString(proxyPassword, "SP_PROXY_PASSWORD");
    }

    private static void setProxyHealth(Context context, boolean proxyHealth) {
        newInstance(context).putBoolean(proxyHealth, "SP_PROXY_HEALTH");
    }

    public void putString(String data, String key) {
        editor.putString(key, data);
        editor.commit();
    }

    public void putLong(long data, String key) {
        editor.putLong(key, data);
        editor.commit();
    }

    public void putBoolean(boolean data, String key) {
        editor.putBoolean(key, data);
        editor.commit();
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }


}
