package com.weltefen.digital.vwt.dbhandler.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class Milestone {

	public int milestoneId;
	public int continentId;
	public String routeId,routeName;
	public String name;
	public String description;
	public String latitude,longitude;
	public double distance;
	public int played;
	
	/**
	 * Every key is required. One missing key or a wrong type prints the stack trace and returns
	 * null, not a partial object. played is never read here, so it stays 0.
	 */
	public static Milestone fromJSON(JSONObject json){
		try {
			Milestone tmp = new Milestone();
			tmp.milestoneId = json.getInt("id");
			tmp.continentId = json.getInt("continentId");
			tmp.setRouteId(json.getString("routeId"));
			tmp.name = json.getString("nmsName");
			tmp.description = json.getString("nmsDesc");
			// Coordinates are kept as the strings received, with no numeric parsing or range
			// check.
			tmp.latitude = json.getString("nmsLat");
			tmp.longitude = json.getString("nmsLong");
			tmp.setRouteName(json.getString("nmsRouteName"));
			// getDouble also accepts a numeric string such as "12.5". Text that is not a number
			// throws JSONException.
			tmp.distance = json.getDouble("distance");
			
			return tmp;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * @return the id
	 */
	public int getMilestoneId() {
		return milestoneId;
	}

	/**
	 * @param id the id to set
	 */
	public void setMilestoneId(int id) {
		this.milestoneId = id;
	}

	/**
	 * @return the continentId
	 */
	public int getContinentId() {
		return continentId;
	}

	/**
	 * @param continentId the continentId to set
	 */
	public void setContinentId(int continentId) {
		this.continentId = continentId;
	}

	/**
	 * @return the routeId
	 */
	public String getRouteId() {
		return routeId;
	}

	/**
	 * @param string the routeId to set
	 */
	public void setRouteId(String string) {
		this.routeId = string;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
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
	 * @return the distance
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * @return the played
	 */
	public boolean isPlayed() {
		// Only exactly 1 counts as played. 0, 2 and -1 all return false.
		if(played == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * @param played the played to set
	 */
	public void setPlayed(int played) {
		this.played = played;
	}
	
	
	
}
