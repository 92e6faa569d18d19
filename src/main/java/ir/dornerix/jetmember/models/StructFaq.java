/*
 * Holds one question-and-answer entry with its numeric id, as plain public fields.
 */
package ir.dornerix.jetmember.models;

public class StructFaq {

    public int id;
    public String question;
    public String answer;

}
