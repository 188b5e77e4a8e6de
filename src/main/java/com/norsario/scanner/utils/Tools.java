/*
 * Static helpers with no shared state between them. They cover deep copying lists through Java
 * serialization, random picks, query-string parsing, URL character escaping, screen size and dp/px
 * conversion, checking and launching packages, low-memory bitmap decoding and toast shortcuts.
 * Each method stands alone. The only coordination is in playInThread, which locks on the class so
 * that background play calls run one at a time.
 */
package com.norsario.scanner.utils;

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

import com.talmetra.game.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Tools {
	
	
	/**
	 * Copies by writing the whole list to an in-memory object stream and reading it back, so every
	 * element and everything it references must be serializable. Any failure, such as a
	 * non-serializable element, is printed and the method returns null rather than a partial copy.
	 */
	@SuppressWarnings("unchecked")
	public static List<? extends Serializable> deepCopy(List<? extends Serializable> src){  
	    try{  
	        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();  
	        ObjectOutputStream out = new ObjectOutputStream(byteOut);  
	        out.writeObject(src);  
	          
	        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());  
	        ObjectInputStream in = new ObjectInputStream(byteIn);  
	        return (List<? extends Serializable>)in.readObject();
	    }
	    catch(Exception e){  
	        e.printStackTrace();  
	    }
	    
	    return null;      
	}  

	
	
	
	public static boolean isEmpty(String str)
	{
		// Only null and the zero-length string count as empty; a string of spaces does not.
		if (str == null || "".equals(str))
		{
			return true;
		}
		return false;
	}

	/**
	 * Each call starts a new thread. The lock on Tools.class makes concurrent calls wait, so only
	 * one play call runs at a time, in no guaranteed order.
	 */
	public static void playInThread(final String path) {
		new Thread(new Runnable() {
			
			public void run() {
				synchronized (Tools.class) {
					Player.newInstance().play(path);
				}
			}
		}).start();
	}
	/**
	 * min
	 * ~
	 * max中,随机取出n个相异的数
	 */
	public static int[] randomCommon(int min, int max, int n){
	       // Returns null when the inclusive range holds fewer than n distinct values or when the
	       // range is reversed.
	       if (n > (max - min + 1) || max < min) { 
	           return null; 
	       } 
	       int[] result = new int[n]; 
	       int count = 0; 
	       int len = max - min + 1;

	       // source holds every candidate, and its first len slots are always the values not yet
	       // picked.
	       int[] source = new int[len]; 
	       for (int i = min; i < min + len; i++) {
	          source[i - min] = i; 
	       } 

	       Random rd = new Random(); 
	       while(count < result.length){ 
	         // The index is drawn before len-- shrinks the pool. The remainder lies in
	         // -(len-1)..len-1, and abs maps it to a valid index 0..len-1.
	         int num = Math.abs(rd.nextInt() % len--);
	         result[count] = source[num]; 
	         // Moving the last unpicked value into the slot just taken keeps the picks distinct.
	         // Example: with min 1, max 5 and a first num of 1, the result gets 2 and source
	         // becomes 1,5,3,4 for the next draw.
	         source[num] = source[len];
	         count++; 
	       } 
	      return result; 
	  }

	public static int random(int min_value,int max_value)
    {    
      // A reversed range returns 0 instead of a random value.
      if(max_value<min_value)
    	  return 0;
      
      Random random= new Random();
      // nextInt needs max_value greater than zero and gives a value in 0..max_value-1.
      int random_int = random.nextInt(max_value);
      int range = max_value-min_value+1;
      // Example: min 3 and max 5 give a range of 3, so a draw of 4 becomes 4%3+3 = 4. Results stay
      // in 3..5 whenever min is non-negative.
      random_int = random_int%range+min_value;
      return random_int;
    }
	
	/** URL must look like this:  listview.php?cat_id=7&p=2 */
	private static Map<String, String> toMap(String url) {
		// The map stays null when url is null or contains no '='.
		Map<String, String> map = null;
		if (url != null && url.indexOf("=") > -1) {
			map = new HashMap<String, String>();
			// Everything after the first '?' is split on '&'. With no '?', indexOf gives -1 and
			// the whole string is parsed. Example: listview.php?cat_id=7&p=2 gives cat_id→7 and
			// p→2.
			String[] arrTemp = url.substring(url.indexOf("?") + 1).split("&");
			for (String str : arrTemp) {
				String[] qs = str.split("=");
				// A key without '=' maps to the empty string, and a repeated key keeps its last
				// value. Only the text up to a second '=' is kept as the value.
				map.put(qs[0], qs.length > 1 ? qs[1] : "");
			}
		}
		return map;
	}

	/** URL must look like this:  listview.php?cat_id=7&p=2 */
	public static String getQueryString(String url, String name) {
		// Returns null both when the url has no parameters and when the name is absent.
		Map<String, String> map = toMap(url);
		if (map == null) {
			return null;
		}
		return map.get(name);
	}

	public static final void shareFile(Activity cx, File file)
	{
		// Sends the file as a stream extra with a wildcard type. It then shows a chooser titled
		// with the app name, so the user picks the receiving app.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		share.setType("*/*");
		cx.startActivity(Intent.createChooser(share, cx.getResources().getString(R.string.app_name)+"文件分享"));
	}
	/**
	 * 处理URL中空格、方括号、逗号、引号等字符。
	 * 
	 * @param url
	 * @return 处理后的url.
	 */
	public static final String handerUrl(String url) {
		// Spaces are replaced first and by hand because URLEncoder would turn them into '+'. The
		// later replacements never produce or touch a space, so their order does not matter.
		// Example: a b,[1] becomes a%20b%2C%5B1%5D.
		String s = url.replaceAll(" ", "%20");
		try
		{
			String sp_1 = URLEncoder.encode("[", "utf-8");
			String sp_2 = URLEncoder.encode("]", "utf-8");
			String sp_3 = URLEncoder.encode(",", "utf-8");
			String sp_4 = URLEncoder.encode("\"", "utf-8");
			
			s = s.replace("[", sp_1);
			s = s.replace("]", sp_2);
			s = s.replace(",", sp_3);
			s = s.replace("\"", sp_4);
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 support is required on every Java platform. If this path ever ran, the string
			// would come back with only its spaces replaced.
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * 获取屏幕的宽度
	 */
	public static int getScreenWidth(Activity cx)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// Fills the metrics in pixels from the activity's default display.
		cx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	/**
	 * 获取屏幕的高度
	 */
	public static int getScreenHeight(Activity cx)
	{
		DisplayMetrics dm = new DisplayMetrics();
		cx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public static int dip2px(Context cx,float dipValue){  
	         // Adding 0.5 before the int cast rounds positive values to the nearest whole pixel.
	         // Example: density 2.0 and 10.3 dp give 20.6+0.5 = 21.1, so 21 px.
	         final float scale = cx.getResources().getDisplayMetrics().density;  
	         return (int) (dipValue * scale + 0.5f);  
	 } 

	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */  
	public static int px2dip(Context cx,float pxValue){  
	         final float scale = cx.getResources().getDisplayMetrics().density;  
	         // Example: 45 px at density 3.0 gives 15.0+0.5, so 15 dp.
	         return (int) (pxValue / scale + 0.5f);  
	 } 
	
	public static int getColorByNameLength(int length)
	{
		int color;
		// A negative length leaves a negative remainder and falls to default. Lengths ending in 0
		// and 8 share one green. Example: length 13 picks case 3.
		switch (length % 10)
		{
		case 0:
			color = Color.argb(255, 38, 203, 111);
			break;
		case 1:
			color = Color.argb(255, 173, 61, 205);
			break;
		case 2:
			color = Color.argb(255, 80, 197, 230);
			break;
		case 3:
			color = Color.argb(255, 138, 143, 211);
			break;
		case 4:
			color = Color.argb(255, 223, 143, 43);
			break;
		case 5:
			color = Color.argb(255, 38, 143, 111);
			break;
		case 6:
			color = Color.argb(255, 182, 203, 143);
			break;
		case 7:
			color = Color.argb(255, 227, 43, 63);
			break;
		case 8:
			color = Color.argb(255, 38, 203, 111);
			break;
		case 9:
			color = Color.argb(255, 198, 219, 47);
			break;
		default:
			color = Color.argb(255, 195, 91, 31);
			break;

		}
		return color;
	}
	public static final int createRandom(int min, int max) {
		
		// Math.random is in [0,1), so the truncated product lies in 0..max-min. Example: min 2 and
		// max 4 give 2, 3 or 4.
		return (int) (Math.random() * (max - min + 1)) + min;
	}
	/**
	 * 根据包名判断应用是否安装
	 * 
	 * @param packageName
	 */

	public static boolean checkInstall(Activity cx, String packageName)
	{
		PackageInfo packageInfo = null;
		try
		{
			// Flag 0 asks for no extra package details, since only whether the lookup succeeds
			// matters.
			packageInfo = cx.getPackageManager().getPackageInfo(packageName, 0);

		} catch (PackageManager.NameNotFoundException e)
		{
			packageInfo = null;
			e.printStackTrace();
		}

		if (packageInfo == null)
		{
			return false;
		} else
		{
			return true;
		}
	}
	public static void startByPackage(Activity cx, String packageName)
	{

		try
		{
			Intent intent = new Intent();

			// getLaunchIntentForPackage gives null when the package is missing or has no launcher
			// activity. The NullPointerException that follows is caught below and reported with
			// the toast.
			intent = cx.getPackageManager().getLaunchIntentForPackage(packageName);
			// NEW_TASK starts the other app in its own task rather than inside this activity's
			// task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			cx.startActivity(intent);
		} catch (Exception e)
		{
			showToastLong(cx, "未检测到包名为: 『" + packageName + "』 的应用安装！");
		}
	}
	   /**
     * 以最省内存的方式读取本地资源的图片
     * @param context
     * @param resId
     */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha channel, half of ARGB_8888, so any
		// transparency in the resource is lost.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static  String getString(Activity cx, int resource_id)
	{
		return cx.getResources().getString(resource_id);
	}
	public static  void showToastLong(Activity cx, String msg)
	{
		Toast.makeText(cx, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The int overloads look the text up in string resources, while the String forms show the text
	 * as given.
	 */
	public static  void showToastLong(Activity cx, int resource_msg_id)
	{
		Toast.makeText(cx, resource_msg_id, Toast.LENGTH_LONG).show();
	}
	public static  void showToastShort(Activity cx, String msg)
	{
		Toast.makeText(cx, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static  void showToastShort(Activity cx, int resource_msg_id)
	{
		Toast.makeText(cx, resource_msg_id, Toast.LENGTH_SHORT).show();
	}
}
