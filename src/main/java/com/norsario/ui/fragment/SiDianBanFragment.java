/*
 * Shows a nine-cell grid of learning modules inside Main and opens the matching screen on tap.
 * setupViews binds GridAdapter to the parallel mTitle and img arrays. ItemClick passes the tapped
 * position to startActivityByIndex, which picks the target class by index, starts it and then logs
 * the title in Main's history manager. Positions 7 and 8 have empty titles and return without
 * opening anything.
 */
package com.norsario.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norsario.ui.act.DetailActivity;
import com.norsario.ui.act.Main;
import com.norsario.ui.act.MenuActivity;
import com.norsario.ui.act.NaoJing;
import com.norsario.ui.act.SouTiActivity;
import com.norsario.ui.act.WhyActivity;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActWhy;
import com.norsario.xueban.act.MicVideoList;
import com.norsario.xueban.db.LearnHistory;
import com.norsario.xueban.view.IfeyVoiceWidget;

public class SiDianBanFragment extends Fragment {
	private static final int ID = 1;
	private int count = 0;
	private Main cx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires Main as host; cx is later used for its history manager.
		cx = (Main) getActivity();
		this.inflater = inflater;

		View view = inflater.inflate(R.layout.fm_shaonian, null);
		setupViews(view);
		return view;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private GridView mGridView;

	private void setupViews(View view) {
		mGridView = (GridView) view.findViewById(R.id.grid_shaonian);
		mGridView.setAdapter(new GridAdapter(getActivity(), mTitle, img));

		mGridView.setOnItemClickListener(new ItemClick());
		// A transparent selector hides the press highlight on grid cells.
		mGridView.setSelector(new ColorDrawable(0));
	}

	class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Main activity = (Main) getActivity();
			// CURRENT_CLASS is set to the name of SiDianBanFragment$ItemClick, since getClass()
			// runs on the inner class. ItemClick always passes speek as false.
			IfeyVoiceWidget.CURRENT_CLASS = this.getClass().getName();

			startActivityByIndex(position, false);
		}
	}

	private void startActivityByIndex(int index, boolean speek) {
		Main activity = (Main) getActivity();
		Intent intent = new Intent();
		intent.putExtra("index", index);
		// For every index 0 to 6 the switch below replaces this class, so the VOICECMD extra is
		// the only part of the speek branch that survives.
		if (speek) {
			intent.setClass(getActivity(), DetailActivity.class);
			intent.putExtra(Main.VOICECMD, true);
		} else
			intent.setClass(getActivity(), MenuActivity.class);

		intent.putExtra("type_title", mTitle[index]);
		switch (index) {
		case 1:// 学霸搜题
			intent.setClass(getActivity(), SouTiActivity.class);
			break;

		case 5:// 教学课件
			intent.setClass(getActivity(), MicVideoList.class);
			// Position 5 opens MicVideoList with res_type 0, while position 0 opens the same list
			// with res_type 1.
			intent.putExtra("res_type", 0);
			break;
		case 2:// 百问百答
			intent.setClass(getActivity(), ActWhy.class);
			break;
		case 6:// 儿童歌曲
			intent.setClass(getActivity(), MenuActivity.class);
			// Position 6 opens MenuActivity with type_server 11.
			intent.putExtra("type_server", 11);
			break;
		case 3:// 十万个为什么
			intent.setClass(getActivity(), WhyActivity.class);
			break;

		case 0:// 微课视频
			intent.setClass(getActivity(), MicVideoList.class);
			intent.putExtra("res_type", 1);
			break;
		case 4:// 脑筋急转湾
			intent.setClass(getActivity(), NaoJing.class);
			break;
		// These positions have empty titles; returning here skips both startActivity and the
		// history entry, so no blank title is logged.
		case 7:
		case 8:
			return;
		}
		startActivity(intent);
		// Example: position 4 starts NaoJing and then records "脑筋急转弯" with the current time.
		cx.mHistoryManager.addHistory(new LearnHistory(System.currentTimeMillis(), mTitle[index]));

	}

	// 当前模块名称
	private String mTitle[] = {"微课讲解", "学霸搜题", "百问百答", "十万个为什么", "脑筋急转弯",
			"教学课件", "儿童歌曲", "", "" };
	// 选项对应的 名称中的图标
	private int[] img = { R.drawable.ico_jiangjie,R.drawable.xtjj,
			R.drawable.ico3_04, R.drawable.ico3_01, R.drawable.ico2_06,
			R.drawable.ppt, R.drawable.ico2_05,
			com.talmetra.diandu.R.drawable.translate, com.talmetra.diandu.R.drawable.translate };
}
