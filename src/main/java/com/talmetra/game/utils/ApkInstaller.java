package com.talmetra.game.utils;

/**
 * The speech service installer that IlessonTextPlayer holds a field of; the text player speaks
 * through the speech SDK's cloud engine, so there is nothing to install.
 */
public class ApkInstaller {
}
