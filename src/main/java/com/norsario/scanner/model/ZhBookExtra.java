/*
 * Serializable holder for a list of ZhBookExtraListen chapters and a path string. Both are stored
 * as given and stay null until set.
 */
package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ZhBookExtra implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<ZhBookExtraListen> listens;
	private String path;
	public ArrayList<ZhBookExtraListen> getListens() {
		return listens;
	}
	public void setListens(ArrayList<ZhBookExtraListen> listens) {
		this.listens = listens;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
}
