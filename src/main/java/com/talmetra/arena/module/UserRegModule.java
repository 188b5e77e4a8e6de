package com.talmetra.arena.module;

/**
 * The arena's answer to a registration: its backCode, 0 for success.
 */
public class UserRegModule {
	public int backCode;
}
