package com.talmetra.game.utils;

/**
 * The speech service installer that IlessonTextPlayer holds a field of; the app's speech here is
 * the text player itself, so there is nothing to install.
 */
public class ApkInstaller {
}
