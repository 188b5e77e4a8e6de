/*
 * Static helpers for Android screens: sharing a file, escaping a few URL characters, screen size
 * and dp/px conversion, a color picked from a length, random integers, an installed-package check,
 * resource bitmap decoding, strings, toasts and the version name. The methods keep no shared
 * state, so each can be called alone and in any order. Most need an Activity or Context from the
 * caller.
 */
package com.norsario.xueban.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.norsario.xueban.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 工具类
 */

public class Tools {

	/**
	 * 分享指定文件
	 */
	public static final void shareFile(Activity cx,File file){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);  
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		shareIntent.setType("*/*");  
		cx.startActivity(Intent.createChooser(shareIntent,cx.getResources().getString(R.string.app_name) +"文件分享"));
	}
	
	/**
	 * 处理特殊字符
	 */
	public static final String handerUrl(String url){
		// Spaces are replaced with %20 directly, not through URLEncoder, which would yield +.
		// Worked example: a [1,2] b becomes a%20%5B1%2C2%5D%20b. A percent sign already in the
		// input is left as it is.
		String url_new = url.replaceAll(" ", "%20");
		String sp_1;
		String sp_2;
		try {
			// Each encode call yields the escape for one character: [ gives %5B, ] gives %5D, a
			// comma gives %2C and a quote gives %22. utf-8 is a standard charset, so the catch
			// branch would only print and return the string with its spaces replaced.
			sp_1 = URLEncoder.encode("[","utf-8");
			sp_2 = URLEncoder.encode("]","utf-8");
			String sp_3 =  URLEncoder.encode(",","utf-8");
			String sp_4 =  URLEncoder.encode("\"","utf-8");
			url_new = url_new.replace("[", sp_1);
			url_new = url_new.replace("]", sp_2);
			url_new = url_new.replace(",", sp_3);
			url_new = url_new.replace("\"", sp_4);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		return url_new;
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Activity cx) {
		// Fills the metrics from the activity's default display and returns the pixel width.
		// getScreenHeight repeats this for the height.
		DisplayMetrics dm = new DisplayMetrics();
		cx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(Activity cx) {
		DisplayMetrics dm = new DisplayMetrics();
		cx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	/**
	 * 根据手机的分辨率(使用活动的环境变量)从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context cx,float dipValue) {
	    // Adding 0.5 before the int cast rounds to the nearest value for positive input: 11 dp at
	    // density 1.5 is 16.5, plus 0.5 gives 17. For negative input the cast truncates toward
	    // zero, so -10 dp at 1.5 gives -14.
	    final float scale = cx.getResources().getDisplayMetrics().density;
	    return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * 根据手机的分辨率(使用活动的环境变量)从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context cx,float pxValue) {
	    // Same rounding in reverse: 25 px at density 2 is 12.5, plus 0.5 gives 13.
	    final float scale = cx.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	}
    /** 
     * 根据名称的字符串长度，重新计算颜色 
     * @param length 名称长度
     * @return 颜色值
     */  
    public static int getColorByNameLength(int length) {  
    	// Only the last decimal digit of the length picks the color, so lengths 3 and 13 share
    	// one, and remainders 0 and 8 give the same green. A negative length gives a negative
    	// remainder in Java, for example -3, and falls to the default branch.
    	int color = 0;
    	switch(length % 10){
    	case 0:
    		color = Color.argb(255,38,203,111);
    		break;
    	case 1:
    		color = Color.argb(255,173,61,205);
    		break;
    	case 2:
    		color = Color.argb(255,80,197,230);
    		break;
    	case 3:
    		color = Color.argb(255,138,143,211);
    		break;
    	case 4:
    		color = Color.argb(255,223,143,43);
    		break;
    	case 5:
    		color = Color.argb(255,38,143,111);
    		break;
    	case 6:
    		color = Color.argb(255,182,203,143);
    		break;
    	case 7:
    		color = Color.argb(255,227,43,63);
    		break;
    	case 8:
    		color = Color.argb(255,38,203,111);
    		break;
    	case 9:
    		color = Color.argb(255,198,219,47);
    		break;
    	default:
    		color = Color.argb(255,195,91,31);
    		break;
    	}
    	return color;
    }
	
	/**
	 * 根据输入的整型范围返回指定范围的随机整型数
	 */
	public static final int createRandom(int min, int max) {  
        // Returns a value from min to max inclusive. Math.random lies in [0,1), so for min 3 and
        // max 5 the product lies in [0,3), truncates to 0, 1 or 2, and adding 3 gives 3 to 5. When
        // min equals max, the result is always min.
        return (int) (Math.random() * (max - min + 1)) + min;  
	}
	
	/**
	 * 检测app是否安装
	 */
	public static boolean checkInstall(Activity cx, String namepackage) {
		// Walks the whole installed package list and compares each package name exactly. Returns
		// false when no name matches.
		boolean flag = false;
		PackageManager pm = cx.getPackageManager(); // 获得PackageManager对象
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		for (PackageInfo p : pinfo) {
			String pn = p.packageName;
			if (namepackage.equals(pn)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId){
	    // RGB_565 uses two bytes per pixel and no alpha channel, so any transparency in the image
	    // is dropped when it is decoded.
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.RGB_565; 
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    //获取资源图片
	    InputStream is = context.getResources().openRawResource(resId);
	    try {
	        return BitmapFactory.decodeStream(is,null,opt);
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 *   获取string值
	 */
	public static String getString(Activity cx, int id) {
		return cx.getResources().getString(id);
	}
	
	/**
	 * 显示提示
	 */
	public static void showToastLong(Context cx, String value) {
		// The String overloads show the given text, and the int overloads look up a string
		// resource id. LONG and SHORT set how long the toast stays visible.
		Toast.makeText(cx, value, Toast.LENGTH_LONG).show();
	}
	public static void showToastLong(Context cx, int id) {
		Toast.makeText(cx, id, Toast.LENGTH_LONG).show();
	}
	public static void showToastShort(Context cx, String value) {
		Toast.makeText(cx, value, Toast.LENGTH_SHORT).show();
	}
	public static void showToastShort(Context cx, int id) {
		Toast.makeText(cx, id, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * @param cx
	 * @return
	 * @throws Exception
	 * 获取VersionName
	 */
	public static String getVersionName(Context cx) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = cx.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				cx.getPackageName(), 0);
		// Reads the versionName declared for this app's own package. An unknown package name makes
		// getPackageInfo throw NameNotFoundException, which passes out through the throws clause.
		String version = packInfo.versionName;
		return version;
	}
	
}
