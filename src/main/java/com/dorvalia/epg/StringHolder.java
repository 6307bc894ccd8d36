/*
 * Wraps one String that is fixed at construction and exposed read-only.
 */
package com.dorvalia.epg;

public class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
