/*
 * Serializable holder for an error code and a list of BookMenu entries.
 */
package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ArgsBookMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until setErrorCode is called, so an instance that is never filled in keeps that
	 * value.
	 */
	private int errorCode = -1;

	private ArrayList<BookMenu> menus;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public ArrayList<BookMenu> getMenus() {
		return menus;
	}

	public void setMenus(ArrayList<BookMenu> menus) {
		this.menus = menus;
	}

	@Override
	public String toString() {
		return "ArgsBookMenu [errorCode=" + errorCode + ", menus=" + menus + "]";
	}

}
