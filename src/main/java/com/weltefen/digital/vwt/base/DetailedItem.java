/*
 * Abstract row data with an id, a title and a subtitle for list display.
 */
package com.weltefen.digital.vwt.base;

public abstract class DetailedItem {

    public abstract int getId();

    public abstract String getTitle();

    public abstract String getSubtitle();
}
