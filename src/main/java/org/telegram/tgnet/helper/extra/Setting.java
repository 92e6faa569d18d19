package org.telegram.tgnet.helper.extra;

/**
 * One entry of the config's settings.
 */
public class Setting {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
