/*
 * Holds one VIP entry: a channel id and an int remain, with count and price kept as strings.
 */
package ir.dornerix.jetmember.models;

public class StructVip {
    public String channel_id;
    public int remain;
    public String count;
    public String price;
}
