/*
 * Describes one model entry parsed by Gson, with its id, name, min and max registration years,
 * price, liter, gear type and discharge standard; every value is a String, so numeric checks need
 * parsing first.
 */
package com.fenronor.bean;

import com.google.gson.annotations.SerializedName;

public class CarModels {

	@SerializedName("discharge_standard")
	public String discharge_standard;
	@SerializedName("model_name")
	public String model_name;
	@SerializedName("max_reg_year")
	public String max_reg_year;
	@SerializedName("min_reg_year")
	public String min_reg_year;
	@SerializedName("model_id")
	public String model_id;
	@SerializedName("model_price")
	public String model_price;
	@SerializedName("model_year")
	public String model_year;
	@SerializedName("liter")
	public String liter;
	@SerializedName("gear_type")
	public String gear_type;
}
