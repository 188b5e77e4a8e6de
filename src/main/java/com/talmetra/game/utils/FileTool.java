package com.talmetra.game.utils;

/**
 * The game's file helper: read and save are those of com.norsario.scanner.utils.FileTool.
 */
public class FileTool extends com.norsario.scanner.utils.FileTool {
}
