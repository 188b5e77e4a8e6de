package com.norsario.xueban.entity;

import com.norsario.ui.data.ListBack;

/**
 * Answer of the bear's idle-content request.
 */
public class AutoContentBase extends ListBack<AutoContent> {
	private static final long serialVersionUID = 1L;
}
