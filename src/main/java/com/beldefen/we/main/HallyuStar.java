/*
 * Holds the ca_name of one name-list entry, set through its setter.
 */
package com.beldefen.we.main;

/**
 * One entry of the popup's name list, as the server sends it.
 */
public class HallyuStar {

	private String ca_name;

	public void setCa_name(String ca_name) {
		this.ca_name = ca_name;
	}
}
