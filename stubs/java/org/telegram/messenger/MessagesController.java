package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the messenger client's in-memory store of chats and users (the host program is not
 * rebuilt here; see README). The chats put here are the public chats that ConnectionsManager's
 * search finds.
 */
public class MessagesController {

    private static final ConcurrentHashMap<Integer, MessagesController> instances = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();

    public static MessagesController getInstance(int account) {
        return instances.computeIfAbsent(account, key -> new MessagesController());
    }

    public void putChats(ArrayList<TLRPC.Chat> list, boolean fromCache) {
        for (TLRPC.Chat chat : list) {
            chats.put(chat.id, chat);
        }
    }

    public void putUsers(ArrayList<TLRPC.User> list, boolean fromCache) {
        for (TLRPC.User user : list) {
            users.put(user.id, user);
        }
    }

    /** Joining: the current user becomes a member of the chat. */
    public void addUserToChat(int chatId, TLRPC.User user, Object info, int forwardCount, String botHash, BaseFragment fragment) {
        TLRPC.Chat chat = chats.get(chatId);
        if (chat != null && user != null && user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
            chat.left = false;
        }
    }
}
