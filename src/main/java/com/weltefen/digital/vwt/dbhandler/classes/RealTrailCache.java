/*
 * RealTrailCache extends RealTrail with a completion flag and an optional photo reference, and
 * turns a trail into a string map or JSON for sending. Its map keys are snake_case names such as
 * "session_id", not the camelCase keys that RealTrail.fromJSON reads. toJSON is built from
 * toParams, so the two always hold the same keys.
 */
package com.weltefen.digital.vwt.dbhandler.classes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealTrailCache extends RealTrail {
	public int complete; // flag to check whether the route is complete
	public String photoReferenceId;
	
	public String toString() {
        // The value labelled Duration is the time string, not the duration field.
        return "UserId:" + userId + ", SessionId:" + userRouteId + ", RouteName:" + routeName + ", RouteId:" + routeId + ", DistCovered:" + distCovered
        + ", Legs:" + legs + ", Date:" + date + ", Duration:" + time;
    }
	
	/**
	 * @return the photoReferenceId
	 */
	public String getPhotoReferenceId() {
		return photoReferenceId;
	}

	/**
	 * @param photoReferenceId the photoReferenceId to set
	 */
	public void setPhotoReferenceId(String photoReferenceId) {
		this.photoReferenceId = photoReferenceId;
	}

	/**
	 * @return the complete
	 */
	public boolean isComplete() {
		// Only the value 1 counts as complete; 0, 2 or any other value reads as incomplete.
		if(complete == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * @param complete the complete to set
	 */
	public void setComplete(int complete) {
		this.complete = complete;
	}

	public Map<String, String> toParams(){
		Map<String, String> tmp = new HashMap<String, String>();
		// The trail id is sent under "reference_code". Numbers become strings, for example
		// travelMode 2 becomes "2".
		tmp.put("reference_code", String.valueOf(realTrailId));
		tmp.put("trail_name", trailName);
		tmp.put("travel_mode", String.valueOf(travelMode));
		tmp.put("uid", String.valueOf(userId));
		tmp.put("session_id", String.valueOf(userRouteId));
		tmp.put("route_name", routeName);
		tmp.put("route_id", routeId);
		tmp.put("date", date);
		tmp.put("dist_covered", distCovered);
		tmp.put("legs", legs);
		tmp.put("time", time);
		tmp.put("duration", String.valueOf(duration));
		tmp.put("photo_count", String.valueOf(photoCount));
		tmp.put("feelings", String.valueOf(feelings));
		// The photo key is added only when a reference exists, so a trail without photos sends no
		// such key instead of a null value.
		if(photoReferenceId != null){
			tmp.put("photo_referece_id", photoReferenceId);
		}
		return tmp;	
	}
	
	public JSONObject toJSON(){
		return new JSONObject( toParams() );		
	}


}
