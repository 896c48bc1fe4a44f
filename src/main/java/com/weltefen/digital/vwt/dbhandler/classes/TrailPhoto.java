/*
 * A mutable record for one trail photo: ids for the photo, its user and its trail, a display name
 * and file name, and when and where it was taken. Every field is public, and each getter and
 * setter only reads or writes its field, so callers may use either.
 */
package com.weltefen.digital.vwt.dbhandler.classes;

import java.util.Date;

/**
 * A photo taken on a real trail; referenceId ties it to the trail cache rows it was taken on.
 */
public class TrailPhoto {

    public int trailPhotoId, userId, trailId;
    public String name, fileName, referenceId;
    /**
     * Stays null until setDate is called.
     */
    public Date date;
    /**
     * Both default to 0.0 when never set, so an unset position reads as 0, 0; no range is checked.
     */
    public double latitude, longitude;

    public int getTrailPhotoId() { return trailPhotoId; }
    public void setTrailPhotoId(int trailPhotoId) { this.trailPhotoId = trailPhotoId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getTrailId() { return trailId; }
    public void setTrailId(int trailId) { this.trailId = trailId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getReferenceId() { return referenceId; }
    public void setReferenceId(String referenceId) { this.referenceId = referenceId; }
}
