/*
 * Unlike the real client, which sends each request to the server, this answers locally after 50 ms
 * from MessagesController's chats and users, supports only contacts.search and ignores the flags
 * argument.
 */
package org.telegram.tgnet;

import org.telegram.messenger.MessagesController;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the messenger client's connection to its server (the host program is not rebuilt
 * here; see README). It answers contacts.search on its own thread from the public chats and users
 * that MessagesController knows, and cancelRequest drops an answer that is still pending.
 */
public class ConnectionsManager {

    public static final int RequestFlagFailOnServerErrors = 2;
    private static final long ANSWER_DELAY_MS = 50;

    private static final ConcurrentHashMap<Integer, ConnectionsManager> instances = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService server = Executors.newSingleThreadScheduledExecutor();

    private final int account;
    private final AtomicInteger lastToken = new AtomicInteger();
    private final Set<Integer> pending = ConcurrentHashMap.newKeySet();

    private ConnectionsManager(int account) {
        this.account = account;
    }

    public static ConnectionsManager getInstance(int account) {
        return instances.computeIfAbsent(account, ConnectionsManager::new);
    }

    public int sendRequest(final TLObject request, final RequestDelegate delegate, int flags) {
        final int token = lastToken.incrementAndGet();
        pending.add(token);
        server.schedule(new Runnable() {
            @Override
            public void run() {
                if (!pending.remove(token)) {
                    return;
                }
                TLRPC.TL_error error = new TLRPC.TL_error();
                error.code = 400;
                TLObject answer = null;
                if (request instanceof TLRPC.TL_contacts_search) {
                    TLRPC.TL_contacts_search search = (TLRPC.TL_contacts_search) request;
                    if (search.q == null || !search.q.matches("\\w+")) {
                        error.text = "QUERY_INVALID";
                    } else {
                        answer = search(search.q.toLowerCase(), search.limit);
                    }
                } else {
                    error.text = "METHOD_NOT_SUPPORTED";
                }
                delegate.run(answer, answer == null ? error : null);
            }
        }, ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
        return token;
    }

    /**
     * notifyServer is ignored here, whereas the real client tells the server of the cancel when it
     * is true; here cancelling only stops a pending local answer.
     */
    public void cancelRequest(int token, boolean notifyServer) {
        pending.remove(token);
    }

    /** The closest usernames first: an exact match is the shortest one that holds the query. */
    private TLRPC.TL_contacts_found search(String query, int limit) {
        MessagesController controller = MessagesController.getInstance(account);
        TLRPC.TL_contacts_found found = new TLRPC.TL_contacts_found();
        for (TLRPC.Chat chat : controller.chats.values()) {
            if (chat.username != null && chat.username.toLowerCase().contains(query)) {
                found.chats.add(chat);
            }
        }
        for (TLRPC.User user : controller.users.values()) {
            if (user.username != null && user.username.toLowerCase().contains(query)) {
                found.users.add(user);
            }
        }
        found.chats.sort(Comparator.comparingInt(chat -> chat.username.length()));
        found.users.sort(Comparator.comparingInt(user -> user.username.length()));
        found.chats = new ArrayList<>(found.chats.subList(0, Math.min(limit, found.chats.size())));
        found.users = new ArrayList<>(found.users.subList(0, Math.min(limit, found.users.size())));
        return found;
    }
}
