package com.norsario.xueban.entity;

import com.norsario.ui.data.ListBack;

import java.util.HashMap;

/**
 * Answer of the encyclopedia search: one key-value map per entry found.
 */
public class WhyBack extends ListBack<HashMap<String, String>> {
	private static final long serialVersionUID = 1L;
}
