package com.norsario.ui.util;

/**
 * An event on the RxBus: a tag naming what happened and its value.
 */
public class EventType<T> {

	private final String tag;
	private final T event;

	public EventType(String tag, T event) {
		this.tag = tag;
		this.event = event;
	}

	public String getTag() {
		return tag;
	}

	public T getEvent() {
		return event;
	}
}
