/*
 * Gives a grid of tool buttons that open other apps on the device, each through an intent naming a
 * fixed package and activity. One button instead opens the in-app WebActivity with a fixed URL. A
 * missing target app is caught and ignored, so a tap on such a button does nothing.
 */
package com.norsario.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsario.ui.act.WebActivity;
import com.norsario.xueban.R;

public class ToolsFragment extends Fragment implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each tool button uses this fragment as its click listener, and onClick tells them apart
		// by view id.
		View v = inflater.inflate(R.layout.tools_fragment,null);
		v.findViewById(R.id.wenjian).setOnClickListener(this);
		v.findViewById(R.id.rili).setOnClickListener(this);
		v.findViewById(R.id.naozhong).setOnClickListener(this);
		v.findViewById(R.id.xinxi).setOnClickListener(this);
		v.findViewById(R.id.paizhao).setOnClickListener(this);
		v.findViewById(R.id.xiangce).setOnClickListener(this);
		v.findViewById(R.id.dianhua).setOnClickListener(this);
		v.findViewById(R.id.lianxiren).setOnClickListener(this);
		return v;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		// The switch only sets the component on this shared intent, and it is launched once after
		// the switch.
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.wenjian:
			intent.setClassName("com.yulong.android.filebrowser","com.yulong.android.filebrowser.activity.FileBrowserActivity");
			break;
		case R.id.rili:
			// This button alone starts the in-app web screen with a "url" extra, and it returns
			// before the shared launch.
			Intent i = new Intent(getActivity(), WebActivity.class);
			i.putExtra("url", "http://www.babybus.com");
			startActivity(i);
			return;
		case R.id.naozhong:
			intent.setClassName("com.android.deskclock", "com.android.deskclock.DeskClock");
			break;
		case R.id.xinxi:
			intent.setClassName("com.yulong.coolmessage", "com.yulong.android.mms.ui.MmsConversationListActivity");
			break;
		case R.id.paizhao:
			intent.setClassName("com.mediatek.camera", "com.android.camera.CameraLauncher");
			break;
		case R.id.xiangce:
			intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
			break;
		case R.id.dianhua:
			intent.setClassName("com.yulong.coolmessage", "com.yulong.android.contacts.dial.DialActivity");
			break;
		case R.id.lianxiren:
			intent.setClassName("com.yulong.coolmessage", "com.yulong.android.contacts.ui.main.ContactMainActivity");
			break;
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The target package or activity is not installed on this device.
		}
	}
	

	


}
