/*
 * Holds an error code and message, both Strings, so comparing the code with an int needs parsing
 * first.
 */
package com.fenronor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Status implements Serializable {
	@SerializedName("error_code")
	public String error_code;
	@SerializedName("error_message")
	public String error_message;
}
