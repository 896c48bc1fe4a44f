/*
 * Pairs a date with a distance in metres for the weekly report.
 */
package com.weltefen.digital.vwt.report;

import java.util.Date;

public class Report {
    public Date date;
    public double distance;
}
