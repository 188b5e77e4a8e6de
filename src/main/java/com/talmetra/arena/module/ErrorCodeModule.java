package com.talmetra.arena.module;

/**
 * A bare arena answer: only its backCode, 0 for success.
 */
public class ErrorCodeModule {
	public int backCode;
}
