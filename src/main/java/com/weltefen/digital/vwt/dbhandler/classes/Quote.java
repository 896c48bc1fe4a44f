/*
 * Quote stores a quote's id, text, author and last-update date, and converts it to and from a JSON
 * object, a string map and an Android Parcel. The update date always starts from a fixed default,
 * which stays in place whenever parsing a date from JSON or a Parcel fails. Dates move through
 * JSON as "yyyy-MM-dd" text.
 */
package com.weltefen.digital.vwt.dbhandler.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Quote implements Parcelable {

	public int quoteId;
	public String text;
	public String author;
	/**
	 * GregorianCalendar months start at 0, so month 1 makes this default 1 February 1900, not
	 * January.
	 */
	public Date updatedOn = new GregorianCalendar(1900, 1, 1).getTime();
	
	
	/**
	 * @return the quoteId
	 */
	public int getQuoteId() {
		return quoteId;
	}


	/**
	 * @param quoteId the quoteId to set
	 */
	public void setQuoteId(int quoteId) {
		this.quoteId = quoteId;
	}


	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}


	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}


	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}


	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}


	/**
	 * @return the updatedOn
	 */
	public Date getUpdatedOn() {
		return updatedOn;
	}


	/**
	 * @param updatedOn the updatedOn to set
	 */
	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}


	/**
	 * A missing quoteId, text or author makes the method return null. A missing or badly formatted
	 * updatedOn is caught on its own and keeps the 1900 default.
	 */
	public static Quote fromJSON(JSONObject json) {
		try {
			Quote tmp = new Quote();
			// process the quote
			tmp.quoteId = json.getInt("quoteId");
			tmp.text = json.getString("text");
			tmp.author = json.getString("author");
			try{
				tmp.updatedOn = new SimpleDateFormat("yyyy-MM-dd").parse(json
						.getString("updatedOn"));
			}catch(Exception ex){
				
			}
			return tmp;
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return null;
    }
	
	public JSONObject toJSON(){
		return new JSONObject( toParams() );		
	}
	
	/**
	 * Unlike Profile, updatedOn is always formatted, so this needs a non-null updatedOn. A Quote
	 * built here always has one unless setUpdatedOn(null) was called.
	 */
	public Map<String, String> toParams(){
		Map<String, String> tmp = new HashMap<String, String>();
		tmp.put("quoteId", String.valueOf(quoteId));
		tmp.put("text", text);
		tmp.put("author", author);
		tmp.put("updatedOn",  new SimpleDateFormat("yyyy-MM-dd").format(updatedOn));
		return tmp;
	}


	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Quote createFromParcel(Parcel parcel) {
			return new Quote(parcel);
		}

		public Quote[] newArray(int size) {
			return new Quote[size];
		}
	};

	/**
	 * Field initializers run before this body, so a failed date parse leaves updatedOn at the 1900
	 * default. The time of day written by writeToParcel is dropped when this parses with
	 * "yyyy-MM-dd".
	 */
	public Quote(Parcel parcel) {
		quoteId = parcel.readInt();
		text = parcel.readString();
		author = parcel.readString();
		try{
			updatedOn = new SimpleDateFormat("yyyy-MM-dd").parse(parcel.readString());
		}catch(Exception ex){
		}
	}

	public Quote() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(quoteId);
		parcel.writeString(text);
		parcel.writeString(author);
		parcel.writeString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(updatedOn));
	}

}
