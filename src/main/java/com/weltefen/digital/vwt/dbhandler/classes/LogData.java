package com.weltefen.digital.vwt.dbhandler.classes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogData {

	public int logId;
	/**
	 * The timestamp is taken when the object is built, not when it is logged or written.
	 */
	public Date time = Calendar.getInstance().getTime();
	public String className;
	public String methodName;
	public String info;
	
	

	/**
	 * @return the logId
	 */
	public int getLogId() {
		return logId;
	}

	/**
	 * @param logId the logId to set
	 */
	public void setLogId(int logId) {
		this.logId = logId;
	}

	/**
	 * @return the time
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the methodName
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * @param methodName the methodName to set
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * Gives text like "05/03/14 09:07:02.045-Cls-run-started", with a two-digit year. A null field
	 * prints as "null".
	 */
	public String toString(){
		return new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(time) + "-" + className + "-" + methodName + "-" + info;
	}
	
	
	
}
