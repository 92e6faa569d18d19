/*
 * Holds one view order for a channel with its requested and received view counts.
 */
package ir.dornerix.jetmember.models;

public class StructViewOrders {

    public int id;
    public String channel_id;
    public String channel_desc;
    public int requested_view;
    public int received_view;

}
