/*
 * Profile holds a user's address, demographic and body-measurement fields and converts them to and
 * from three forms: a JSON object read by fromJSON, a string map or JSON written by toParams and
 * toJSON, and an Android Parcel. The date of birth is the only field that changes form between
 * these. It is parsed from and written as "yyyy-MM-dd" text for JSON, but written to a Parcel with
 * a time of day. The Parcel constructor and writeToParcel must read and write the fields in
 * exactly the same order.
 */
package com.weltefen.digital.vwt.dbhandler.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile implements Parcelable {
	public int userId;
	public String addresslineOne;
	public String addresslineTwo;
	public String city;
	public String state;
	public int countryId;
	public String pincode;
	public int gender;
	public Date dateOfBirth;
	public String picture;
	public double height;
	public double weight;
	
	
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
	 * @return the addresslineOne
	 */
	public String getAddresslineOne() {
		return addresslineOne;
	}


	/**
	 * @param addresslineOne the addresslineOne to set
	 */
	public void setAddresslineOne(String addresslineOne) {
		this.addresslineOne = addresslineOne;
	}


	/**
	 * @return the addresslineTwo
	 */
	public String getAddresslineTwo() {
		return addresslineTwo;
	}


	/**
	 * @param addresslineTwo the addresslineTwo to set
	 */
	public void setAddresslineTwo(String addresslineTwo) {
		this.addresslineTwo = addresslineTwo;
	}


	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}


	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}


	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}


	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}


	/**
	 * @return the countryId
	 */
	public int getCountryId() {
		return countryId;
	}


	/**
	 * @param countryId the countryId to set
	 */
	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}


	/**
	 * @return the pincode
	 */
	public String getPincode() {
		return pincode;
	}


	/**
	 * @param pincode the pincode to set
	 */
	public void setPincode(String pincode) {
		this.pincode = pincode;
	}


	/**
	 * @return the gender
	 */
	public int getGender() {
		return gender;
	}


	/**
	 * @param gender the gender to set
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}


	/**
	 * @return the dateOfBirth
	 */
	public Date getDateOfBirth() {
		return dateOfBirth;
	}


	/**
	 * @param dateOfBirth the dateOfBirth to set
	 */
	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}


	/**
	 * @return the height
	 */
	public double getHeight() {
		return height;
	}


	/**
	 * @param height the height to set
	 */
	public void setHeight(double height) {
		this.height = height;
	}


	/**
	 * @return the weight
	 */
	public double getWeight() {
		return weight;
	}


	/**
	 * @param weight the weight to set
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}


	/**
	 * @return the picture
	 */
	public String getPicture() {
		return picture;
	}


	/**
	 * @param picture the picture to set
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}


	/**
	 * Any missing or wrongly typed key throws a JSONException, which is printed and turns the
	 * whole result into null. A bad or absent dateOfBirth is the exception: it is caught on its
	 * own and leaves the field null.
	 */
	public static Profile fromJSON(JSONObject json) {
		try {
			Profile tmp = new Profile();
			tmp.userId = json.getInt("userId");
			tmp.addresslineOne = json.getString("addresslineOne");
			tmp.addresslineTwo = json.getString("addresslineTwo");
			tmp.city = json.getString("city");
			tmp.state = json.getString("state");
			tmp.countryId = json.getInt("countryId");
			tmp.pincode = json.getString("pincode");
			tmp.gender = json.getInt("gender");
			try{
				tmp.dateOfBirth = new SimpleDateFormat("yyyy-MM-dd").parse(json
						.getString("dateOfBirth"));
			}catch(Exception ex){
				
			}
			tmp.height = json.getDouble("height");
			tmp.weight = json.getDouble("weight");
			tmp.picture = json.getString("picture");
			return tmp;
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return null;
    }
	
	/**
	 * Built from toParams, so every value in the JSON is a string, for example userId 7 becomes
	 * "7", not the number 7.
	 */
	public JSONObject toJSON(){
		return new JSONObject( toParams() );		
	}
	
	/**
	 * Numbers are turned into strings with String.valueOf, so a height of 180 becomes "180.0". The
	 * dateOfBirth key is left out entirely when no date is set.
	 */
	public Map<String, String> toParams(){
		Map<String, String> tmp = new HashMap<String, String>();
		tmp.put("userId", String.valueOf(userId));
		tmp.put("addresslineOne", addresslineOne);
		tmp.put("addresslineTwo", addresslineTwo);
		tmp.put("city", city);
		tmp.put("state", state);
		tmp.put("countryId", String.valueOf(countryId));
		tmp.put("pincode", pincode);
		tmp.put("gender", String.valueOf(gender));
		if(dateOfBirth != null){		
			tmp.put("dateOfBirth",  new SimpleDateFormat("yyyy-MM-dd").format(dateOfBirth));
		}
		tmp.put("height", String.valueOf(height));
		tmp.put("weight", String.valueOf(weight));
		tmp.put("picture", picture);
		return tmp;
	}


	/**
	 * Android uses this static CREATOR to rebuild Profile objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Profile createFromParcel(Parcel parcel) {
			return new Profile(parcel);
		}

		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};

	/**
	 * Reads must keep the same sequence as writeToParcel.
	 */
	public Profile(Parcel parcel) {
		userId = parcel.readInt();
		addresslineOne = parcel.readString();
		addresslineTwo = parcel.readString();
		city = parcel.readString();
		state = parcel.readString();
		countryId = parcel.readInt();
		pincode = parcel.readString();
		gender =  parcel.readInt();	
		try{
			// The written value carries a time, such as "1990-05-03 14:20:00". Parsing with
			// "yyyy-MM-dd" reads only the leading date and ignores the rest, so the result is
			// midnight of 1990-05-03. A null string makes parse throw, which is caught and leaves
			// dateOfBirth null.
			dateOfBirth = new SimpleDateFormat("yyyy-MM-dd").parse(parcel.readString());
		}catch(Exception ex){
		}
		height =  parcel.readDouble();
		weight =  parcel.readDouble();
		picture = parcel.readString();
	}

	/**
	 * Needed by fromJSON, because declaring the Parcel constructor removes the implicit
	 * no-argument one.
	 */
	public Profile() {
	}

	/**
	 * Returns 0 because no file descriptors are written into the Parcel.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(userId);
		parcel.writeString(addresslineOne);
		parcel.writeString(addresslineTwo);
		parcel.writeString(city);
		parcel.writeString(state);
		parcel.writeInt(countryId);
		parcel.writeString(pincode);
		parcel.writeInt(gender);
		// A null date is written as a null string so that the reader can still keep its position
		// in the sequence.
		parcel.writeString(dateOfBirth != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dateOfBirth) : null);
		parcel.writeDouble(height);
		parcel.writeDouble(weight);
		parcel.writeString(picture);
	}

}
