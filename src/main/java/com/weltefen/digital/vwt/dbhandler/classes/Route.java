package com.weltefen.digital.vwt.dbhandler.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class Route {

	public int id;
	public int continentId;
	public double routeTotalDistance;
	public String legs,routename;
	public String routeId;
	private int completionStatus;
	
	/**
	 * continentId and completionStatus are not read, so they stay 0 and isCompleted returns false.
	 * A missing key gives null.
	 */
	public static Route fromJSON(JSONObject json){
		try {
			Route tmp = new Route();
			tmp.id = json.getInt("id");
			tmp.routeId = json.getString("routeId");
			tmp.routename = json.getString("routename");
			tmp.legs = json.getString("legs");
			// getString takes a number or a string. Text that is not numeric throws
			// NumberFormatException, which is not caught. It propagates instead of returning null.
			tmp.routeTotalDistance = Double.parseDouble(""+json.getString("routeTotalDistance"));
			return tmp;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}
	
	
	public String toString(){
		return this.routename;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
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
	 * @return the routename
	 */
	public String getRoutename() {
		return routename;
	}

	/**
	 * @param routename the routename to set
	 */
	public void setRoutename(String routename) {
		this.routename = routename;
	}

	/**
	 * @return the routeTotalDistance
	 */
	public double getRouteTotalDistance() {
		return routeTotalDistance;
	}

	/**
	 * @param routeTotalDistance the routeTotalDistance to set
	 */
	public void setRouteTotalDistance(double routeTotalDistance) {
		this.routeTotalDistance = routeTotalDistance;
	}

	/**
	 * Only a status of exactly 1 counts as completed.
	 */
	public boolean isCompleted() {
		if(completionStatus == 1){
			return true;
		}
		return false;
	}

	public int getCompletionStatus() {
		return completionStatus;
	}

	public void setCompletionStatus(int completionStatus) {
		this.completionStatus = completionStatus;
	}
	
	
}
