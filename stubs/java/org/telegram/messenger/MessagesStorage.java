package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the messenger client's on-disk store (the host program is not rebuilt here; see
 * README): it keeps what it is given in memory.
 */
public class MessagesStorage {

    private static final ConcurrentHashMap<Integer, MessagesStorage> instances = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>();

    public static MessagesStorage getInstance(int account) {
        return instances.computeIfAbsent(account, key -> new MessagesStorage());
    }

    public void putUsersAndChats(ArrayList<TLRPC.User> userList, ArrayList<TLRPC.Chat> chatList, boolean withTransaction, boolean useQueue) {
        for (TLRPC.User user : userList) {
            users.put(user.id, user);
        }
        for (TLRPC.Chat chat : chatList) {
            chats.put(chat.id, chat);
        }
    }
}
