package com.weltefen.digital.vwt.dbhandler.classes;

import java.util.Date;
import java.util.GregorianCalendar;

public class Continent {

	private int id;
	private String continent;
	/**
	 * Months are zero-based, so this default is 1 February 1900 in the device's time zone. It
	 * stays until setCreatedDate is called.
	 */
	private Date createdDate = new GregorianCalendar(1900, 1, 1).getTime();
	
	/**
	 * Returns only the name, so it is null until setContinent is called.
	 */
	public String toString(){
		return continent;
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
	 * @return the continent
	 */
	public String getContinent() {
		return continent;
	}

	/**
	 * @param continent the continent to set
	 */
	public void setContinent(String continent) {
		this.continent = continent;
	}

	/**
	 * @return the createdDate
	 */
	public Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	
	
}
