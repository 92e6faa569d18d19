/*
 * Fills order rows with the channel id, how many remain out of the ordered count, and the price in
 * toman.
 */
package ir.dornerix.jetmember.adapters;

import ir.dornerix.jetmember.models.StructVip;

import java.util.ArrayList;

public class AdapterVip extends AdapterRow<StructVip> {

    public AdapterVip(ArrayList<StructVip> orders) {
        super(orders);
    }

    @Override
    String[] getTexts(int position, StructVip order) {
        return new String[]{order.channel_id, order.remain + " مانده از " + order.count, order.price + " تومان"};
    }
}
