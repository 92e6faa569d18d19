package org.telegram.tgnet.helper.extra;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.telegram.tgnet.helper.ProxyService;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction() == null || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            handleNetworkChangeEvent(context);
        }
    }

    public static void handleNetworkChangeEvent(Context context) {
        try {
            if (!isMyServiceRunning(context, ProxyService.class)) {
                Intent serviceIntent = new Intent(context, ProxyService.class);
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            Intent serviceIntent = new Intent(context, ProxyService.class);
            context.startService(serviceIntent);
        }
    }


    private static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (android.os.Process.myPid() == service.pid && serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
