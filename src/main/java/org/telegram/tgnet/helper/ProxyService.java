/*
 * Every start command, which ApplicationLoader's network job leads to, calls
 * ConfigDataClass.getConfigData. It returns START_STICKY, so the system recreates the service if
 * it is killed. onBind returns null, so the service cannot be bound. The static helpers hand out
 * ApplicationLoader's context and the selected account's client user id.
 */
package org.telegram.tgnet.helper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.helper.extra.ConfigDataClass;

/**
 * Keeps the app's config in step with the server: each start fetches it again.
 */
public class ProxyService extends Service {

    public static Context getMyApplicationContext() {
        return ApplicationLoader.context;
    }

    public static int getCurrentUserClientID() {
        return UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ConfigDataClass.getConfigData();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
