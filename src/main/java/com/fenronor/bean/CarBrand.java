/*
 * Holds one brand entry from a Gson-parsed list: its id, name and initial, all Strings.
 */
package com.fenronor.bean;

import com.google.gson.annotations.SerializedName;

public class CarBrand {

	@SerializedName("brand_id")
	public String brand_id;
	@SerializedName("brand_name")
	public String brand_name;
	@SerializedName("initial")
	public String initial;

	/**
	 * Null fields print as the text null.
	 */
	@Override
	public String toString() {
		return "CarBrand [brand_id=" + brand_id + ", brand_name=" + brand_name
				+ ", initial=" + initial + "]";
	}

}
