/*
 * Holds one ranked user entry: an id, a phone number and a score.
 */
package ir.dornerix.jetmember.models;

public class StructTopUser {

    public int id;
    public String phone_number;
    public int score;

}
