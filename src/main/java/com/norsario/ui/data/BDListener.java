/*
 * Callback interface with two no-argument methods that implementers must supply.
 */
package com.norsario.ui.data;

public interface BDListener {

	public void onBDChange();
	
	public void loadDefaultBD();
}
