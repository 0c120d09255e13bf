/*
 * Holds the same four keys as Franchisee plus uid, and is Serializable without a serialVersionUID,
 * so changing its fields breaks older serialized copies.
 */
package com.fenronor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Franchiseid implements Serializable{
	 
	@SerializedName("uid")
	public String uid;
	@SerializedName("city")
	public String city;
	@SerializedName("id")
	public String id;
	@SerializedName("status")
	public String status;
	@SerializedName("province")
	public String province;
}
