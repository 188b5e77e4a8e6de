package com.norsario.ui.data;

import java.util.List;

/**
 * Answer of a chapter's videos: errorCode 0 with one string list per video in datas.
 */
public class VideoCourse extends ListBack<List<String>> {
	private static final long serialVersionUID = 1L;
}
