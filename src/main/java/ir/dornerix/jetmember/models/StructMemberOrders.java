/*
 * Holds one member order for a channel: the requested member count, the received member count and
 * the int lefts.
 */
package ir.dornerix.jetmember.models;

public class StructMemberOrders {

    public int id;
    public String channel_id;
    public String channel_desc;
    public int requested_members;
    public int received_members;
    public int lefts;

}
