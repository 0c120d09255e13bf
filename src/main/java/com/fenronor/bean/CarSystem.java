/*
 * Holds one series entry from Gson-parsed JSON, with its id, name and series_group_name.
 */
package com.fenronor.bean;

import com.google.gson.annotations.SerializedName;

public class CarSystem {

	@SerializedName("series_id")
	public String series_id;
	@SerializedName("series_name")
	public String series_name;
	@SerializedName("series_group_name")
	public String series_group_name;

	/**
	 * Builds a bracketed text of all three fields; null fields appear as null.
	 */
	@Override
	public String toString() {
		return "CarSystem [series_id=" + series_id + ", series_name="
				+ series_name + ", series_group_name=" + series_group_name
				+ "]";
	}

}
