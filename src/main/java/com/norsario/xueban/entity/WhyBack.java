package com.norsario.xueban.entity;

import com.norsario.scanner.model.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answer of the encyclopedia search: one key-value map per entry found.
 */
public class WhyBack extends ErrorCode {
	private static final long serialVersionUID = 1L;
	private ArrayList<HashMap<String, String>> datas;

	public ArrayList<HashMap<String, String>> getDatas() {
		return datas;
	}
}
