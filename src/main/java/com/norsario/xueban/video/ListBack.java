package com.norsario.xueban.video;

/**
 * The video screens' list reply: the same errorCode and datas as com.norsario.ui.data.ListBack.
 */
public class ListBack<T> extends com.norsario.ui.data.ListBack<T> {

	private static final long serialVersionUID = 1L;
}
