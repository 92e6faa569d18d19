/*
 * Holds one shop item: a string id, the price, the discounted price and the coin amount.
 */
package ir.dornerix.jetmember.models;

public class StructShop {

    public String id;
    public int discounted_price;
    public int coin;
    public int price;

}
