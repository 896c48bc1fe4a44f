package com.weltefen.digital.vwt.stats;

/**
 * One row of a statistics list: a caption and its formatted value.
 */
public class KeyValuePair {

    public String key;
    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
