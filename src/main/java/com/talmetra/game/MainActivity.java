/*
 * Home screen activity that shows the game_main layout and starts other activities from button
 * handlers. onClick1 builds a fixed list of five sentence entries and passes it to
 * TextLinkActivity through the Intent extra "data". onClick3 opens OnlyWordLinkActivity with no
 * extras.
 */
package com.talmetra.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.norsario.scanner.model.Detail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_main);	
	}

	public void onClick1(View v) {
		// 音频路径
		String mp3 = Environment.getExternalStorageDirectory().getAbsoluteFile()
				.getAbsolutePath() + "/mp3/test2.mp3";
		// Every entry gets the same file under the external storage root as both its English and
		// its Chinese voice, so each sentence plays that one recording in either language.
		List<Detail> mData = new ArrayList<Detail>();
		Detail mDetail = new Detail();
		mDetail.setContent_en("we are friend , that's ok  !  ");
		mDetail.setContent_zh("示例机构！");
		mDetail.setVoice_en(mp3);
		mDetail.setVoice_zh(mp3);
		Detail mDetail2 = new Detail();
		mDetail2.setContent_en("how are you !  what are you doing ?");
		mDetail2.setContent_zh("示例机构！");
		mDetail2.setVoice_en(mp3);
		mDetail2.setVoice_zh(mp3);
		Detail mDetail3 = new Detail();
		mDetail3.setContent_en("my name is zhang san !");
		mDetail3.setContent_zh("示例机构！");
		mDetail3.setVoice_en(mp3);
		mDetail3.setVoice_zh(mp3);

		Detail mDetail4 = new Detail();
		mDetail4.setContent_en("his son is very smart !");
		mDetail4.setContent_zh("示例机构！");
		mDetail4.setVoice_en(mp3);
		mDetail4.setVoice_zh(mp3);

		Detail mDetail5 = new Detail();
		mDetail5.setContent_en("he lives in small city names dayun !");
		mDetail5.setContent_zh("示例机构！");
		mDetail5.setVoice_en(mp3);
		mDetail5.setVoice_zh(mp3);
		// The order of these adds is the order of the entries in the list that is sent.
		mData.add(mDetail);
		mData.add(mDetail2);
		mData.add(mDetail3);
		mData.add(mDetail4);
		mData.add(mDetail5);

		Intent mIntent = new Intent();
		// The List is cast to Serializable so putExtra takes the Serializable overload; the
		// receiving side has to read it back under the same "data" key.
		mIntent.putExtra("data", (Serializable) mData);
		mIntent.setClass(this, TextLinkActivity.class);
		startActivity(mIntent);
	}

	public void onClick2(View v) {
	}

	public void onClick3(View v) {

		Intent mIntent = new Intent();
		mIntent.setClass(this, OnlyWordLinkActivity.class);
		startActivity(mIntent);

	}

}
