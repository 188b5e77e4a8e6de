package com.norsario.xueban.lib.model;

import com.norsario.scanner.model.ErrorCode;

/**
 * Answer of the membership check: errorCode 0 means a member. It carries nothing beyond the
 * error code.
 */
public class RegisterInfo extends ErrorCode {
	private static final long serialVersionUID = 1L;
}
