/*
 * Holds one loan record parsed by Gson, with the keys of AuditExamine except loan_phone, plus
 * loaner_idcard, loaner_bankcard, loan_id and opinion. Its phone key is loaner_phone, where
 * AuditExamine, NotExamine and PassExamine use loan_phone, so JSON carrying only loan_phone leaves
 * this field null.
 */
package com.fenronor.bean;

import com.google.gson.annotations.SerializedName;

public class MessageQuery {

	@SerializedName("check_time")
	public String check_time;
	/**
	 * Gson matches the key exactly as written, so this field fills only from a loaner_phone key.
	 */
	@SerializedName("loaner_phone")
	public String loaner_phone;
	@SerializedName("loaner_idcard")
	public String loaner_idcard;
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
	@SerializedName("loaner_bankcard")
	public String loaner_bankcard;
	@SerializedName("loaner_real_name")
	public String loaner_real_name;
	@SerializedName("car_time")
	public String car_time;
	@SerializedName("loan_user")
	public String loan_user;
	@SerializedName("brokers")
	public String brokers;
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
	@SerializedName("loan_id")
	public String loan_id;
	@SerializedName("opinion")
	public String opinion;
}
