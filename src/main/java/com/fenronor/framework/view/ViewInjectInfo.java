/*
 * Value object pairing a parent id with an arbitrary value; equals and hashCode both use the two
 * fields, so equal instances have equal hashes.
 */
package com.fenronor.framework.view;

public class ViewInjectInfo {
	public int parentId;
	public Object value;

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ViewInjectInfo)) {
			return false;
		}
		ViewInjectInfo obj = (ViewInjectInfo) o;
		if (this.parentId != obj.parentId) {
			return false;
		} else {
			if (value == null) {
				return obj.value == null;
			} else {
				return value.equals(obj.value);
			}
		}
	}

	public int hashCode() {
		// For example, a null value with parentId 5 gives 0 * 31 + 5 = 5.
		return (value == null ? 0 : value.hashCode()) * 31 + parentId;
	}
}
