/*
 * Fills winner rows with the rank joined to the name, the date, and the score with its points
 * word; the rank comes from the item, not from the position.
 */
package ir.dornerix.jetmember.adapters;

import ir.dornerix.jetmember.models.StructWinner;

import java.util.ArrayList;

public class AdapterWinners extends AdapterRow<StructWinner> {

    public AdapterWinners(ArrayList<StructWinner> winners) {
        super(winners);
    }

    @Override
    String[] getTexts(int position, StructWinner winner) {
        return new String[]{winner.rank + ". " + winner.name, winner.date, winner.score + " امتیاز"};
    }
}
