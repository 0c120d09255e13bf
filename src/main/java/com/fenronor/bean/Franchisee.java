/*
 * Holds one entry of a Gson-parsed list: id, city, province and status, all as Strings.
 */
package com.fenronor.bean;

import com.google.gson.annotations.SerializedName;

public class Franchisee {

	@SerializedName("city")
	public String city;
	@SerializedName("id")
	public String id;
	@SerializedName("province")
	public String province;
	@SerializedName("status")
	public String status;
}
