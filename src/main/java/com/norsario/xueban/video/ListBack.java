package com.norsario.xueban.video;

/**
 * VideoServlet's answer: the same errorCode-and-datas list as the other list servlets.
 */
public class ListBack<T> extends com.norsario.ui.data.ListBack<T> {
}
