/*
 * Holds one loan record parsed by Gson, with the same nineteen keys as AuditExamine and
 * PassExamine, so one JSON reply fills any of the three alike. Unlike those two it is not
 * Serializable, so it cannot pass through Java serialization; each value is a String and a key
 * missing from the reply leaves its field null.
 */
package com.fenronor.bean;

import com.google.gson.annotations.SerializedName;

public class NotExamine {

	@SerializedName("check_time")
	public String check_time;
	@SerializedName("deadline")
	public String deadline;
	@SerializedName("car_mileage")
	public String car_mileage;
	@SerializedName("loan_money")
	public String loan_money;
	@SerializedName("yearly_inspection")
	public String yearly_inspection;
	@SerializedName("car_models")
	public String car_models;
	@SerializedName("city")
	public String city;
	@SerializedName("id")
	public String id;
	@SerializedName("loaner_real_name")
	public String loaner_real_name;
	@SerializedName("car_time")
	public String car_time;
	@SerializedName("loan_user")
	public String loan_user;
	@SerializedName("brokers")
	public String brokers;
	@SerializedName("loan_phone")
	public String loan_phone;
	@SerializedName("car_series")
	public String car_series;
	@SerializedName("loan_status")
	public String loan_status;
	@SerializedName("car_brand")
	public String car_brand;
	@SerializedName("staging_type")
	public String staging_type;
	@SerializedName("license_plate")
	public String license_plate;
	@SerializedName("add_time")
	public String add_time;

}
