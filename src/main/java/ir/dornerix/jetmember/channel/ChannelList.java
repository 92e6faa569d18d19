/*
 * Holds one channel username that Gson maps from the JSON key channel_username, read and written
 * through a plain getter and setter.
 */
package ir.dornerix.jetmember.channel;

import com.google.gson.annotations.SerializedName;

public class ChannelList {

    @SerializedName("channel_username")
    private String mChannelUsername;

    public String getChannelUsername() {
        return mChannelUsername;
    }

    public void setChannelUsername(String channelUsername) {
        mChannelUsername = channelUsername;
    }

}
