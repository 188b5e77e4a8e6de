/*
 * Measures the window's display to size a drawing area and to convert between real dimensions and
 * that area. getXscale and getYscale divide a real width or height by the area from getShowWidth
 * and getShowHeight, so each call reads the display metrics afresh.
 */
package cm.nate.ilesson.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ImageTools {
	
	/**
	 * Real units per displayed pixel, e.g. realWidth 1080 on a 732-pixel-wide display: 1080 / (732
	 * - 12) = 1.5.
	 */
	public static float getXscale(float realWidth, Activity cx){
		float scale_x = realWidth / getShowWidth(cx);
		return scale_x;
	}
	
	public static float getYscale(float realHeight, Activity cx){
		float scale_y = realHeight / getShowHeight(cx);
		return scale_y;
	}
	
	/**
	 * 获取屏幕宽度
	 * @param cx
	 * @return
	 */
	public static int getScreenWidth(Activity cx){
		DisplayMetrics dm = new DisplayMetrics(); 
		cx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}
	
	public static int getScreenHeight(Activity cx){
		DisplayMetrics dm = new DisplayMetrics(); 
		cx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		return screenHeight;
	}
	
	public static float getShowWidth(Activity cx){
		DisplayMetrics dm = new DisplayMetrics(); 
		cx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float showWidth = dm.widthPixels - 12;
		return showWidth;
	}
	
	public static float getShowHeight(Activity cx){
		DisplayMetrics dm = new DisplayMetrics(); 
		cx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float showHeight = dm.heightPixels;
		// E.g. 820 pixels tall: 820 × 0.926829… = 760, minus 12 gives 748.
		showHeight *= 0.926829268292683;
		showHeight -= 12;
		return showHeight;
	}
	
}
