package com.talmetra.game.net;

/**
 * The game's name for the app's one shared async client: client() and clearHttpClient() are those of
 * com.norsario.scanner.net.BaseHttp (same 60-second timeout, same instance).
 */
public class BaseHttp extends com.norsario.scanner.net.BaseHttp {
}
