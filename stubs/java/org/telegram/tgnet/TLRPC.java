package org.telegram.tgnet;

import java.util.ArrayList;

/**
 * Stand-in for the messenger client's protocol objects: only the types and fields this app reads.
 */
public class TLRPC {

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    public static class FileLocation extends TLObject {
    }

    public static class ChatPhoto extends TLObject {
        public FileLocation photo_small;
    }

    public static class UserProfilePhoto extends TLObject {
        public FileLocation photo_small;
    }

    public static class Chat extends TLObject {
        public int id;
        public String username;
        /** True while the current user is not a member. */
        public boolean left;
        public ChatPhoto photo;
    }

    public static class User extends TLObject {
        public int id;
        public String username;
        public UserProfilePhoto photo;
    }

    public static class TL_contacts_search extends TLObject {
        public String q;
        public int limit;
    }

    public static class TL_contacts_found extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }
}
