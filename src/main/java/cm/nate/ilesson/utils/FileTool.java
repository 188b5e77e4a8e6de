package cm.nate.ilesson.utils;

import android.content.Context;

import com.norsario.scanner.utils.Tools;

/**
 * The offline lesson's file helper: getDir, read and save are those of
 * com.norsario.scanner.utils.FileTool; it adds dip2px for the players' popups.
 */
public class FileTool extends com.norsario.scanner.utils.FileTool {

	/** dp to pixels at the screen's density, rounded. */
	public static int dip2px(Context cx, float dipValue) {
		return Tools.dip2px(cx, dipValue);
	}
}
