/*
 * Holds one winner entry: id, name, rank, score and date, with rank and date as strings.
 */
package ir.dornerix.jetmember.models;

public class StructWinner {

    public int id;
    public String name;
    public String rank;
    public int score;
    public String date;

}
