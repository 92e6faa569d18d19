package ir.dornerix.jetmember.classes;

/**
 * A channel by its username and id.
 */
public class Channel {

    public String username;
    public long id;

    public Channel(String username, long id) {
        this.username = username;
        this.id = id;
    }
}
