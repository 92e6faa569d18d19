/*
 * Gson fills the list from the JSON array named settings; the field stays null when the reply
 * lacks that key.
 */
package org.telegram.tgnet.helper.extra;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The config's data object.
 */
public class SettingAndUpdate {

    @SerializedName("settings")
    private ArrayList<Setting> setting;

    public ArrayList<Setting> getSetting() {
        return setting;
    }
}
