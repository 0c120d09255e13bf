/*
 * Holds one city for the sorted city list. PinyinComparator and CarCityAdapter both read
 * sortLetters, and the adapter uses its first character as the section.
 */
package com.fenronor.bean;

/** One city of the city list, with the first letter of its pinyin ("#" when it has none). */
public class CarCity {

	private String city_id;
	private String name;
	/**
	 * Must be set and non-empty before sorting or display, because both readers use it directly.
	 */
	private String sortLetters;

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
