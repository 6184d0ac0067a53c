/*
 * Holds two five-entry integer tables as shared constants.
 */
package app.tables;

public interface ScoreTable {
    /**
     * Interface fields are implicitly public, static and final.
     */
    int[] shopStock = new int[]{50, 50, 50, 50, 50};
    int[] bonusCharges = new int[]{100, 150, 300, 200, 300};
}
