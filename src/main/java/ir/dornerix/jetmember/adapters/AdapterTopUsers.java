/*
 * Fills leaderboard rows with a rank made from the list position (position 0 shows "1."), then the
 * phone number, then the score with its points word.
 */
package ir.dornerix.jetmember.adapters;

import ir.dornerix.jetmember.models.StructTopUser;

import java.util.ArrayList;

public class AdapterTopUsers extends AdapterRow<StructTopUser> {

    public AdapterTopUsers(ArrayList<StructTopUser> topUsers) {
        super(topUsers);
    }

    @Override
    String[] getTexts(int position, StructTopUser topUser) {
        return new String[]{(position + 1) + ".", topUser.phone_number, topUser.score + " امتیاز"};
    }
}
