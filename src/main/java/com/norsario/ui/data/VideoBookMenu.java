package com.norsario.ui.data;

/**
 * Answer of a video book's contents: errorCode 0 with the chapter titles in datas.
 */
public class VideoBookMenu extends ListBack<String> {
	private static final long serialVersionUID = 1L;
}
