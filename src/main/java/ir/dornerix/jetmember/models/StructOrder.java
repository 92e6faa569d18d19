/*
 * Carries a single count value in one public mutable field.
 */
package ir.dornerix.jetmember.models;

public class StructOrder {
    public int count;
}
