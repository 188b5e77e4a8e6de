package com.talmetra.model;

/**
 * The talmetra models' reply base: the same errorCode and errorString as
 * com.norsario.scanner.model.ErrorCode.
 */
public class ErrorCode extends com.norsario.scanner.model.ErrorCode {

	private static final long serialVersionUID = 1L;
}
