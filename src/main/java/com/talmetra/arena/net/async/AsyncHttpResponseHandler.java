package com.talmetra.arena.net.async;

/**
 * Response callbacks of the served android-async-http 1.4.4, held until they finish as
 * com.norsario.scanner.net.async.AsyncHttpResponseHandler holds them.
 */
public class AsyncHttpResponseHandler extends com.norsario.scanner.net.async.AsyncHttpResponseHandler {
}
