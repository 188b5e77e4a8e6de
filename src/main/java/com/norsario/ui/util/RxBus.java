package com.norsario.ui.util;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * An app-wide event bus: post hands an event to every consumer registered for its class, on the
 * thread that posts it.
 */
public class RxBus {

	private static final RxBus INSTANCE = new RxBus();

	private final Subject<Object> bus = PublishSubject.create().toSerialized();

	public static RxBus get() {
		return INSTANCE;
	}

	public void post(Object event) {
		bus.onNext(event);
	}

	/** Calls onNext with each later event of type eventType until the returned handle is unregistered. */
	public <T> Disposable register(Class<T> eventType, Consumer<T> onNext) {
		return bus.ofType(eventType).subscribe(onNext);
	}

	public void unregister(Disposable disposable) {
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
	}
}
