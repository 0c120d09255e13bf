/*
 * Declares String getters for province and city id and name plus an initial.
 */
package com.fenronor.bean;

public interface ContactItemInterface {
	public String getprov_id();

	public String getprov_name();

	public String getcity_name();

	public String getcity_id();

	public String getinitial();
}
