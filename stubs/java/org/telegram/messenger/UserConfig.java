package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the messenger client's account settings and its sign-in (the host program and its
 * sign-in are not rebuilt here; see README): it holds the signed-in user that a run sets.
 */
public class UserConfig {

    public static int selectedAccount = 0;
    private static final ConcurrentHashMap<Integer, UserConfig> instances = new ConcurrentHashMap<>();

    private volatile TLRPC.User currentUser;

    public static UserConfig getInstance(int account) {
        return instances.computeIfAbsent(account, key -> new UserConfig());
    }

    public TLRPC.User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(TLRPC.User user) {
        currentUser = user;
    }

    public int getClientUserId() {
        TLRPC.User user = currentUser;
        return user != null ? user.id : 0;
    }
}
