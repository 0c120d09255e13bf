/*
 * Pairs a bank_name with a url, both read by Gson as Strings.
 */
package com.fenronor.bean;

import com.google.gson.annotations.SerializedName;

public class BankList {
	@SerializedName("url")
	public String url;
	@SerializedName("bank_name")
	public String bank_name;
}
