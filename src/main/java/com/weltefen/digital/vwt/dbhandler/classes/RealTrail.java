package com.weltefen.digital.vwt.dbhandler.classes;

import android.location.Location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTrail {
	public int realTrailId;
	public int travelMode;
	public String trailName = "";
	public int userId;
	
	public int userRouteId; //corresponds to the route session
	public String routeName;
	public String routeId;
	public String date;
	public String distCovered;
	public String legs;
	public String time;
	public long duration;
	public int photoCount;
	public int feelings;	
	
	/**
	 * duration is not read, so it stays 0. Any missing key or a wrong type gives null.
	 */
	public static RealTrail fromJSON(JSONObject json){
		try {
			RealTrail tmp = new RealTrail();
			tmp.realTrailId = json.getInt("id");
			tmp.trailName = json.getString("trailName");
			tmp.travelMode = json.getInt("travelMode");
			tmp.userId = json.getInt("uid");
			tmp.userRouteId = json.getInt("userTravelRouteId");
			tmp.routeName = json.getString("routeName");
			tmp.routeId = json.getString("routeId");
			tmp.date = json.getString("date");
			tmp.distCovered = json.getString("distCovered");
			tmp.legs = json.getString("legs");
			tmp.time = json.getString("time");
			tmp.photoCount = json.getInt("photoCount");
			tmp.feelings = json.getInt("feelings");
			
			return tmp;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return the realTrailId
	 */
	public int getRealTrailId() {
		return realTrailId;
	}

	/**
	 * @param realTrailId the realTrailId to set
	 */
	public void setRealTrailId(int realTrailId) {
		this.realTrailId = realTrailId;
	}

	/**
	 * @return the travelMode
	 */
	public int getTravelMode() {
		return travelMode;
	}

	/**
	 * @param travelMode the travelMode to set
	 */
	public void setTravelMode(int travelMode) {
		this.travelMode = travelMode;
	}

	/**
	 * @return the trailName
	 */
	public String getTrailName() {
		return trailName;
	}

	/**
	 * @param trailName the trailName to set
	 */
	public void setTrailName(String trailName) {
		this.trailName = trailName;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the userRouteId
	 */
	public int getUserRouteId() {
		return userRouteId;
	}

	/**
	 * @param userRouteId the userRouteId to set
	 */
	public void setUserRouteId(int userRouteId) {
		this.userRouteId = userRouteId;
	}

	/**
	 * @return the routeName
	 */
	public String getRouteName() {
		return routeName;
	}

	/**
	 * @param routeName the routeName to set
	 */
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	/**
	 * @return the routeId
	 */
	public String getRouteId() {
		return routeId;
	}

	/**
	 * @param routeId the routeId to set
	 */
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the distCovered
	 */
	public String getDistCovered() {
		return distCovered;
	}

	/**
	 * @param distCovered the distCovered to set
	 */
	public void setDistCovered(String distCovered) {
		this.distCovered = distCovered;
	}

	/**
	 * @return the legs
	 */
	public String getLegs() {
		return legs;
	}

	/**
	 * @param legs the legs to set
	 */
	public void setLegs(String legs) {
		this.legs = legs;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * @return the photoCount
	 */
	public int getPhotoCount() {
		return photoCount;
	}

	/**
	 * @param photoCount the photoCount to set
	 */
	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	/**
	 * @return the feelings
	 */
	public int getFeelings() {
		return feelings;
	}

	/**
	 * @param feelings the feelings to set
	 */
	public void setFeelings(int feelings) {
		this.feelings = feelings;
	}
	
	/**
	 * legs must be JSON object text whose "uniqueArrays" holds "lat;lng" strings. For example,
	 * "12.97;77.59" becomes a Location with latitude 12.97 and longitude 77.59. If the array is
	 * missing, or legs is not valid JSON, an empty list is returned.
	 */
	public ArrayList<Location> getLocations(){
		ArrayList<Location> tmp = new ArrayList<Location>();
		// get the unique Arrays
		ArrayList<String> traveledLocs = new ArrayList<String>();
		try {
			JSONObject temp = new JSONObject(this.legs);
			JSONArray js = temp.optJSONArray("uniqueArrays");
			if (js != null) {
				for (int i = 0; i < js.length(); i++) {
					traveledLocs.add(js.get(i).toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return tmp;
		}

		// An entry with no ";" throws ArrayIndexOutOfBoundsException. Non-numeric text throws
		// NumberFormatException. Neither is caught here. Parts after the second are ignored.
		for(int i=0;i<traveledLocs.size();i++){
			String[] locs = traveledLocs.get(i).split(";");
			// The provider name is just "Loc" plus the index, for example "Loc0".
			Location tmpLoc = new Location("Loc"+String.valueOf(i));
			tmpLoc.setLatitude(Double.parseDouble(locs[0]));
			tmpLoc.setLongitude(Double.parseDouble(locs[1]));
			tmp.add(tmpLoc);
		}
		return tmp;
	}
	
}
