/*
 * A plain record for one country: a numeric id, a code and a name, held in public fields whose
 * getters and setters only read or write them.
 */
package com.weltefen.digital.vwt.dbhandler.classes;

public class Country {

    public int countryId;
    public String countryCode, countryName;

    public int getCountryId() { return countryId; }
    public void setCountryId(int countryId) { this.countryId = countryId; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
}
