/*
 * Holds a car valuation reply parsed by Gson: price fields, a title, two URLs and a status, all
 * Strings, so any price must be parsed before arithmetic.
 */
package com.fenronor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable without a serialVersionUID, so changing the field set makes older serialized copies
 * unreadable.
 */
public class CarMessage  implements Serializable{
	 
	@SerializedName("discharge_standard")
	public String discharge_standard;
	@SerializedName("dealer_price")
	public String dealer_price;
	@SerializedName("dealer_buy_price")
	public String dealer_buy_price;
	@SerializedName("car_logo_url")
	public String car_logo_url;
	@SerializedName("good_price")
	public String good_price;
	@SerializedName("individual_price")
	public String individual_price;
	@SerializedName("title")
	public String title;
	@SerializedName("url")
	public String url;
	@SerializedName("low_price")
	public String low_price;
	@SerializedName("high_price")
	public String high_price;
	@SerializedName("eval_price")
	public String eval_price;
	@SerializedName("status")
	public String status;

}
