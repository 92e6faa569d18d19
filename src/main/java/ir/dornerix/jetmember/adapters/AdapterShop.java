/*
 * Fills shop rows with the coin count and coin word, then the list price and the discounted price,
 * each followed by the toman unit.
 */
package ir.dornerix.jetmember.adapters;

import ir.dornerix.jetmember.models.StructShop;

import java.util.ArrayList;

public class AdapterShop extends AdapterRow<StructShop> {

    public AdapterShop(ArrayList<StructShop> items) {
        super(items);
    }

    @Override
    String[] getTexts(int position, StructShop item) {
        return new String[]{item.coin + " سکه", item.price + " تومان", item.discounted_price + " تومان"};
    }
}
