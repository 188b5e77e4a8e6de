/*
 * Builds shareable text for a question or note, hands text or images to other apps through the
 * system chooser, starts camera or gallery picks, and remembers the classes and names a user has
 * entered. The share, camera and album methods cast the stored Context to Activity, so the helper
 * must be built with an Activity, and results come back to that Activity under CAMERA_PIC,
 * ALBUM_PIC or SEND_FINISH. Class and name history are each kept as one string in the "questions"
 * preferences file, with entries joined by SPLIT.
 */
package net.talmetra.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SendHelper {
	/**
	 * Request codes for startActivityForResult, so the host Activity can tell which launch a
	 * result belongs to.
	 */
	public static final int CAMERA_PIC=0xa;
	public static final int ALBUM_PIC=0xb;
	
	public static final int QUESTION=1;
	public static final int NOTE=2;
	
	public static final int SEND_FINISH=0xc;
	private Context mContext;
	/**
	 * Separator between stored entries; String.split reads it as a regular expression, and '#' has
	 * no special meaning there, so it matches literally.
	 */
	public static final String SPLIT="###";
	private static final String USER_CLASS="class";
	private static final String USER_NAME="name";
	
	public SendHelper(Context context){
		mContext=context;
	}
	/**
	 * Adds the book-title brackets only where the title lacks them, so 《X》 stays 《X》 and X becomes
	 * 《X》. Then come a fixed heading chosen by type (QUESTION adds two lines, any other type one),
	 * the content, a "class-name" line and the current time as yyyy-MM-dd HH:mm. tittle must not
	 * be null, since startsWith is called on it.
	 */
	public String getContent(String tittle,String content,String cls,String name,int type){
		StringBuffer sb=new StringBuffer();
		if(!tittle.startsWith("《")){
			sb.append("《");
		}
		sb.append(tittle);
		if(!tittle.endsWith("》")){
			sb.append("》");
		}
		if(QUESTION==type){
			sb.append("疑难解答\n");
			sb.append("在学习中我还有不明白的地方：\n");
		}else{
			sb.append("学习笔记\n");
		}
		sb.append(content);
		sb.append("\n");
		sb.append(cls);
		sb.append("-");
		sb.append(name);
		sb.append("\n");
		sb.append(getStringDate());
		return sb.toString();
	}
	private String getStringDate() {
		  
        
        Date currentTime = new Date();
         
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
         
        String dateString = formatter.format(currentTime);
                                                                
        return dateString;
    }
	public void sendText(String content){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);  
		shareIntent.setType("text/*");  
		shareIntent.putExtra(Intent.EXTRA_TEXT,content);  
		Activity ac=(Activity)mContext;
		ac.startActivityForResult(Intent.createChooser(shareIntent,"请选择"),SEND_FINISH);  
	}
	public void sendImage(Uri image){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);  
		shareIntent.setType("image/*");  
		shareIntent.putExtra(Intent.EXTRA_STREAM,image);  
		Activity ac=(Activity)mContext;
		ac.startActivityForResult(Intent.createChooser(shareIntent,"请选择"),SEND_FINISH);  
	}
	/**
	 * Returns the Pictures folder on external storage with a trailing slash, creating it when
	 * absent, or null when storage is not mounted.
	 */
	public String checkSDcard(){
		String str=null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			str=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/";
			File temp=new File(str);
			if(!temp.exists()){
				temp.mkdirs();
			}
		}
		return str;
	}
	/**
	 * Does nothing when storage is not mounted, so no CAMERA_PIC result arrives then. EXTRA_OUTPUT
	 * makes the camera app write the photo to the given path.
	 */
	public void takeCamera(String path){
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));   
			((Activity)mContext).startActivityForResult(intent, CAMERA_PIC);
		}
    }
	public void takeAlbum(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		Activity ac=(Activity)mContext;
		ac.startActivityForResult(Intent.createChooser(intent, "选择图片"), ALBUM_PIC);
	}
	/**
	 * Matches whole entries exactly and case-sensitively: "a###b" with "b" gives true, with "ab"
	 * false.
	 */
	private boolean checkData(String data,String info){
		boolean flag=false;
		String[] dd=data.split(SPLIT);
		for(String s:dd){
			if(s.equals(info)){
				flag=true;
				break;
			}
		}
		return flag;
	}
	/**
	 * An empty history stores cls alone, so no leading separator appears. An entry already present
	 * returns before commit, so nothing is written.
	 */
	public void saveUserCls(String cls){
		SharedPreferences.Editor editor=getEditor();
		String ucs=getUserCls();
		if(TextUtils.isEmpty(ucs)){
			editor.putString(USER_CLASS, cls);
		}else{
			if(checkData(ucs, cls)){
				return;
			}
			editor.putString(USER_CLASS, ucs+SPLIT+cls);
		}
		editor.commit();
	}
	/**
	 * Same append-unless-present rule as saveUserCls, applied to the name history.
	 */
	public void saveUserName(String name){
		SharedPreferences.Editor editor=getEditor();
		String data=getUserName();
		if(TextUtils.isEmpty(data)){
			editor.putString(USER_NAME, name);
		}else{
			if(checkData(data, name)){
				return;
			}
			editor.putString(USER_NAME, data+SPLIT+name);
		}
		editor.commit();
	}
	/**
	 * Returns the whole joined string with entries separated by SPLIT, or "" when nothing was
	 * saved.
	 */
	public String getUserCls(){
		SharedPreferences sp=getShare();
		String cls=sp.getString(USER_CLASS, "");
		return cls;
	}
	public String getUserName(){
		SharedPreferences sp=getShare();
		String names=sp.getString(USER_NAME, "");
		return names;
	}
	private SharedPreferences getShare(){
		return mContext.getSharedPreferences("questions",Activity.MODE_PRIVATE);  
	}
	private SharedPreferences.Editor getEditor(){
		return getShare().edit();
	}
}
