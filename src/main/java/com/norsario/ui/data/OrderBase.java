package com.norsario.ui.data;

/**
 * Answer of the order request: code 0 with the order in data.
 */
public class OrderBase extends ErrorBase {
	private Order data;

	public Order getData() {
		return data;
	}
}
