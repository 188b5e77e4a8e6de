/*
 * Static helpers for an Android app: copying an APK from assets and opening the system installer,
 * sharing or opening files through intents, per-item counters in SharedPreferences, screen and
 * dp/px measures, item-id lookups, a color chosen from a length, a registration check, package
 * checks and launches, bitmap decoding and toasts. plus, minus and update each map an item id to a
 * preference key through getItemConfigNameByItemId and read or write it through ConfigTool, so
 * that table decides which counter changes. install does its work on a background thread.
 */
package cm.nate.ilesson.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.talmetra.diandu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Tools {
	
	/**
	 * 从assets复制apk并安装
	 * @param context
	 */
	public static void install(final Context context, final String name){
		// The asset copy and the launch run on a new thread, off the caller's thread; the copied
		// file keeps the asset's name in the app's private files directory.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String apkPath = context.getFilesDir().getAbsolutePath() + "/" + name;
				if(copyApkFromAssets(context, name, apkPath)){
					File apkFile = new File(apkPath);
					// Readable by every user, not just the owner, so the system installer can open
					// a file in this app's private directory.
					apkFile.setReadable(true, false);
					//安装apk
					Intent intent = new Intent(Intent.ACTION_VIEW);  
				    // NEW_TASK lets startActivity be called with a non-Activity context.
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				    intent.setDataAndType(
				    		Uri.fromFile(apkFile),   
				            "application/vnd.android.package-archive");   
				    context.startActivity(intent);    
				}
			}
		}).start();
	}
	
	/**
	 * Returns true once the whole asset has been written to fileAddress and false on any
	 * IOException, such as a missing asset; an existing file there is deleted and recreated before
	 * writing.
	 */
	public static boolean copyApkFromAssets(Context context, String name, String fileAddress){

		boolean copyIsFinish = false;
		try {
			InputStream is = context.getAssets().open(name);
			File file = new File(fileAddress);
			if(file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);

			byte[] temp = new byte[1024];
			int i = 0;
			// Copies in 1 KB chunks until read reports end of stream.
			while((i = is.read(temp))>0) {
				fos.write(temp,0,i);
			}

			fos.close();
			is.close();
			return true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}
	
	/**
	 * 分享文件
	 * @param cx
	 * @param file
	 */
	public static final void shareFile(Activity cx, File file){
		// Sends the file as EXTRA_STREAM with a wildcard MIME type so any app that accepts sends
		// can appear in the chooser, titled with the app name plus a fixed suffix.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
		share.setType("*/*");
		cx.startActivity(Intent.createChooser(share, cx.getResources().getString(R.string.app_name)+"文件分享"));
	}
	
	/**
	 * Escapes only spaces and the four characters [ ] , and a double quote, using their UTF-8
	 * percent forms; every other character, including an existing %, is left as is. Example: a
	 * b[1] becomes a%20b%5B1%5D.
	 */
	public static final String handerUrl(String url){
		String s = url.replaceAll(" ", "%20");
		try {
			String sp_1 = URLEncoder.encode("[", "utf-8");
			String sp_2 = URLEncoder.encode("]", "utf-8");
			String sp_3 = URLEncoder.encode(",", "utf-8");
			String sp_4 = URLEncoder.encode("\"", "utf-8");
			s = s.replace("[", sp_1);
			s = s.replace("]", sp_2);
			s = s.replace(",", sp_3);
			s = s.replace("\"", sp_4);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	
	/**
	 * 计数增加
	 * @param item
	 */
	public static final void plus(SharedPreferences shared, int item){
		String itemName = getItemConfigNameByItemId(item);
		// A missing key reads as 0, so the first plus for an item stores 1.
		int count = ConfigTool.getInt(shared,itemName, 0);
		count++;
		ConfigTool.putInt(shared, itemName, count);
	}
	
	/**
	 * 计数减少
	 * @param item
	 */
	public static final void minus(SharedPreferences shared, int item){
		String itemName = getItemConfigNameByItemId(item);
		int count = ConfigTool.getInt(shared,itemName, 0);
		// Clamps at zero: a stored 0 or a missing key stays 0, and a negative stored value is
		// reset to 0.
		if((count -1) < 0) count = 0;
		else count--;
		ConfigTool.putInt(shared, itemName, count);
	}
	
	/**
	 * 计数更新
	 * @param item
	 */
	public static final void update(SharedPreferences shared, int item, int count){
		String itemName = getItemConfigNameByItemId(item);
		// Stores count as given, with no clamping.
		ConfigTool.putInt(shared, itemName, count);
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
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public static int dip2px(Context cx, float dipValue) {  
		// density scales dp to px, and adding 0.5 before the int cast rounds to nearest, e.g. 11
		// dp at density 1.5: 16.5 + 0.5 = 17 px.
		final float scale = cx.getResources().getDisplayMetrics().density;  
		return (int) (dipValue * scale + 0.5f);  
	} 
	
	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */  
	public static int px2dip(Context cx, float pxValue) {  
		final float scale = cx.getResources().getDisplayMetrics().density;  
		// Same rounding the other way: 17 px / 1.5 = 11.33, plus 0.5, truncates to 11 dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 根据item_id获取item_name
	 * @param item
	 * @return
	 */
	public static int getItemNameByItemId(int item){
		int itemName;
		switch (item) {
		case 0:
			itemName = R.string.main_item_tch;
			break;
		case 1:
			itemName = R.string.main_item_listen;
			break;
		case 2:
			itemName = R.string.main_item_onlineclass;
			break;
		case 5:
			itemName = R.string.main_item_reader;
			break;
		case 7:
			itemName = R.string.main_item_reader_voice;
			break;
		case 8:
			itemName = R.string.main_item_questionlib;
			break;
		case 10:
			itemName = R.string.main_item_quickreader;
			break;		
		default:
			itemName = R.string.main_item_tch;
			break;
		}
		return itemName;
	}
	
	/**
	 * 根据item_id获取item_name在config.xml中对应数量存储的名称
	 * @param item
	 * @return
	 */
	public static String getItemConfigNameByItemId(int item){
		String itemName = "";
		switch (item) {
		case 0:
			itemName = "count_tch";
			break;
		case 1:
			itemName = "count_listen";
			break;
		case 2:
			itemName = "count_onlineclass";
			break;
		case 5:
			itemName = "count_reader";
			break;
		case 7:
			itemName = "count_reader_voice";
			break;
		case 8:
			itemName = "count_questionlib";
			break;
		case 10:
			itemName = "count_quickreader";
			break;	
		case 9:
			itemName = "count_onlinejob";
			break;
		case 11:
			itemName = "count_message";
			break;
		case 12:
			itemName = "count_teacher";
			break;
		default:
			itemName = "count_tch";
			break;
		}
		return itemName;
	}
	
	
	/**
	 * 根据name长度，获取颜色代码
	 * @param length
	 * @return
	 */
	public static int getColorByNameLength(int length){
		int color;
		// Only the last digit of length matters, e.g. 3 and 13 give the same color, and 0 and 8
		// share one; a negative length leaves a negative remainder and gets the default color.
		switch (length%10) {
		case 0:
			color =  Color.argb(255, 38, 203, 111);
			break;
		case 1:
			color =  Color.argb(255, 173, 61, 205);
			break;
		case 2:
			color =  Color.argb(255, 80, 197, 230);
			break;
		case 3:
			color =  Color.argb(255, 138, 143, 211);
			break;
		case 4:
			color =  Color.argb(255, 223, 143, 43);
			break;
		case 5:
			color =  Color.argb(255, 38, 143, 111);
			break;
		case 6:
			color =  Color.argb(255, 182, 203, 143);
			break;
		case 7:
			color =  Color.argb(255, 227, 43, 63);
			break;
		case 8:
			color =  Color.argb(255, 38, 203, 111);
			break;
		case 9:
			color =  Color.argb(255, 198, 219, 47);
			break;
		default:
			color =  Color.argb(255, 195, 91, 31);
			break;
		}
		return color;
	}
	
	/**
	 * 生成随机数，左右均包含！
	 * @param left
	 * @param right
	 * @return
	 */
	public final static int createRandom(int left, int right){
		// Math.random is in [0, 1), so multiplying by the span right - left + 1 and truncating
		// yields 0 to span - 1; e.g. left 3, right 5: span 3 gives 0, 1 or 2, then 3 to 5.
		return (int)(Math.random() * (right - left +1)) + left;
	}
	
	/**
	 * 用UC打开HTML文件
	 * @param cx
	 * @param path
	 */
	public static void openInUc(Activity cx, String path) {
		Intent intent = new Intent();   
		PackageManager packageManager = cx.getPackageManager();   
		// The launch intent of the package named here is turned into a VIEW of path/client.html,
		// so path is a directory holding that page; the transition animation applies right after
		// the start.
		intent = packageManager.getLaunchIntentForPackage("com.UCMobile"); 
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.parse("file://" + path + "/client.html");
		intent.setData(uri);
		cx.startActivity(intent);
		cx.overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
	}
	
	/**
	 * 注册与否
	 * @param cx
	 * @return
	 */
	public static boolean isRegistered(Context cx){
		// Registered only when a non-empty register_number is stored and register_imei equals what
		// DevTool.getIMEI returns now; MODE_MULTI_PROCESS makes the preferences reload, so values
		// written by another process are seen.
		SharedPreferences shared = cx.getSharedPreferences("config",
		           Context.MODE_MULTI_PROCESS);
		String register_number = ConfigTool.getString(shared,"register_number", "");
		String register_imei = ConfigTool.getString(shared,"register_imei", "");
		boolean registered = !"".equals(register_number) && DevTool.getIMEI(cx).equals(register_imei);
		return registered;
	}

	/**
	 * 用UC打开swf文件
	 * 
	 * 1、首先将swf替换到Index.html里面替换到swf_src关键词，生成资源文件夹并且在里面创建一个index.html的文件
	 * 2、运行程序并且使用new Uri路径替换原有的路径
	 * 
	 * @param cx
	 * @param path
	 * @throws IOException 
	 */
	public static void openInUcSwf(Activity cx, String path) throws IOException {
		Intent intent = new Intent();   
		PackageManager packageManager = cx.getPackageManager();   
		intent = packageManager.getLaunchIntentForPackage("com.UCMobile"); 
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		//获取asset目录下的index.html，并且替换swf_src
		String html = StreamUtils.readTextFile(cx.getAssets().open("index.html"));
		String tmp = html.replace("swf_src", "file://" + path);
		
		//生成资源文件夹，并且将文件存起来
		String dir = FileTool.getDir(cx, "/.resource_not_delete");
		// The page is saved under a fixed name, so each call overwrites the previous index.html in
		// that folder before it is opened.
		FileTool.save(dir, "index.html", tmp);
		
		Uri uri = Uri.parse("file://" + dir + "/index.html");
		intent.setData(uri);
		
		cx.startActivity(intent);
		cx.overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
	}

	
	/**
	 * 检查包是不是安装
	 * @param cx
	 * @param packageName
	 * @return
	 */
	public static boolean checkInstall(Activity cx, String packageName){
		boolean install = false;
		PackageManager pm = cx.getPackageManager();
		// Scans the whole installed-package list for an exact name match; false when none matches.
		List<PackageInfo> infoList = pm.getInstalledPackages(0);
		for(PackageInfo info : infoList) {
		    if(packageName.equals(info.packageName)) {
		        install = true;
		        break;
		    }
		}
		return install;
	}
	
	/**
	 * 打开对应应用程序
	 * @param cx
	 * @param packageName
	 * @throws Exception
	 */
	public static void startByPackage(Activity cx, String packageName) throws Exception{
		Intent intent = new Intent();   
		PackageManager packageManager = cx.getPackageManager();   
		// Launches the package's own launcher entry; any exception from the lookup or the start
		// reaches the caller.
		intent = packageManager.getLaunchIntentForPackage(packageName); 		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		cx.startActivity(intent);
		cx.overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
	}
	
	public static Bitmap readBitMap(Context context, int resId){
	
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888; the purgeable and
		// shareable flags let platforms that honour them reclaim the pixel memory.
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
	 * 读取string资源值
	 * @param cx
	 * @param stringId
	 * @return
	 */
	public static String getString(Activity cx, int stringId){
		return cx.getResources().getString(stringId);
	}
	
	/**
	 * 短提示
	 * @param cx
	 * @param content
	 */
	public static void showToastLong(Context cx, String content){
		Toast.makeText(cx, content, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToastLong(Context cx, int stringId){
		Toast.makeText(cx, stringId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 短提示
	 * @param cx
	 * @param content
	 */
	public static void showToastShort(Context cx, String content){
		Toast.makeText(cx, content, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToastShort(Context cx, int stringId){
		Toast.makeText(cx, stringId, Toast.LENGTH_SHORT).show();
	}
	
	
}
