/*
 * Extends ErrorBase with a single VipDate value behind plain accessors.
 */
package com.norsario.ui.data;

public class VipDateBase extends ErrorBase {
	private VipDate data;

	public VipDate getData() {
		return data;
	}

	public void setData(VipDate data) {
		this.data = data;
	}
}
