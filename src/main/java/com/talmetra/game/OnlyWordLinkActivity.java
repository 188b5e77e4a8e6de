/*
 * Runs a word-matching grid. Nine English words and their Chinese meanings are split into eighteen
 * cells, shuffled, and shown in a GridView through OnlyWordLinkAdapter. Tapping two cells that
 * came from the same word hides both. The click handler keeps the current selection in selectID
 * and mSelectLinkModel, and after every tap it passes selectID to the adapter so the adapter can
 * mark the chosen cell. The span helpers style text on their own and do not touch the game state.
 */
package com.talmetra.game;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.talmetra.game.adapter.OnlyWordLinkAdapter;
import com.talmetra.game.model.LinkModel;
import com.talmetra.game.model.WordModel;
import com.talmetra.game.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnlyWordLinkActivity extends GameBaseActivity {

	private GridView grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_word_link_layout);
		SoundPlayer.init(this);
		// setUpViews has to run before initData, because initData calls setAdapter on grid, which
		// stays null until findViewById assigns it.
		setUpViews();
		initData();
	}

	private void setUpViews() {
		grid = (GridView) findViewById(R.id.grid);
	}

	public void underline(EditText ev, int start, int end) {
		// 创建一个 SpannableStringBuilder对象
		SpannableStringBuilder sp = new SpannableStringBuilder(ev.getText()
				.toString());
		// 设置下划线 start-end之间的文本显示下划线
		CharacterStyle ss = new UnderlineSpan();
		// The builder is made from toString(), so any spans already on the EditText are dropped
		// and only this underline remains. start and end must satisfy 0 <= start <= end <= length,
		// or setSpan throws IndexOutOfBoundsException.
		sp.setSpan(ss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 文本内容
		ev.setText(sp);
	}

	/**
	 * Works like underline but colours start..end red, and it also drops any earlier styling
	 * because the text is rebuilt from a plain string.
	 */
	public void highlight(EditText ev, int start, int end) {
		// 创建一个 SpannableStringBuilder对象
		SpannableStringBuilder sp = new SpannableStringBuilder(ev.getText()
				.toString());
		// 前景色 ,在 start - end之间的文本显示红色
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
		// Spannable.SPAN_EXCLUSIVE_EXCLUSIVE start位置开始，不包含end
		sp.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 文本内容
		ev.setText(sp);
	}

	public SpannableStringBuilder highlight(String channelName,
			int channelColor, int currentColor, int textSize) {
		// 创建一个SpannableStringBuilder对象
		SpannableStringBuilder sp = new SpannableStringBuilder(channelName);
		// The first newline splits the text into two parts. For example, "News\n3" gives index 4,
		// so 0..4 gets channelColor and 5..6 gets currentColor at textSize pixels. The newline
		// itself, at 4, gets no span.
		int index = channelName.indexOf("\n");
		// When there is no newline, the whole string takes channelColor and textSize is never
		// applied.
		if (index == -1) {
			// 设置字体颜色
			ForegroundColorSpan channelColorSpan = new ForegroundColorSpan(
					channelColor);
			sp.setSpan(channelColorSpan, 0, channelName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// 设置多彩字体
			ForegroundColorSpan channelColorSpan = new ForegroundColorSpan(
					channelColor);
			ForegroundColorSpan currentColorSpan = new ForegroundColorSpan(
					currentColor);
			sp.setSpan(channelColorSpan, 0, index,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(currentColorSpan, index + 1, channelName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 设置字体大小（绝对值,单位：像素）
			AbsoluteSizeSpan channelSize = new AbsoluteSizeSpan(textSize);
			sp.setSpan(channelSize, index + 1, channelName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

	/**
	 * -1 means nothing is selected. Grid positions start at 0, so this value cannot match a real
	 * cell.
	 */
	public static final int ID_DEFALULT = -1;

	private OnlyWordLinkAdapter mWordLinkAdapter;

	/**
	 * Adapter position of the selected cell, paired with mSelectLinkModel, which holds that cell's
	 * model.
	 */
	private int selectID = ID_DEFALULT;

	private LinkModel mSelectLinkModel = null;

	private void initData() {

		WordModel mWordModel = new WordModel();
		mWordModel.setEnText("abandon");
		mWordModel.setCnText("vt.丢弃；放弃，抛弃");
		WordModel mWordModel2 = new WordModel();
		mWordModel2.setEnText("absolute");
		mWordModel2.setCnText("a.绝对的；纯粹的\u00a0");
		WordModel mWordModel3 = new WordModel();
		mWordModel3.setEnText("absolutely");
		mWordModel3.setCnText("ad.完全地；绝对地");
		WordModel mWordModel4 = new WordModel();
		mWordModel4.setEnText("absorb");
		mWordModel4.setCnText("vt.吸收；使专心\u00a0");
		WordModel mWordModel5 = new WordModel();
		mWordModel5.setEnText("abstract");
		mWordModel5.setCnText("n.摘要");
		WordModel mWordModel6 = new WordModel();
		mWordModel6.setEnText("abundant");
		mWordModel6.setCnText("a.丰富的；大量的\u00a0");
		WordModel mWordModel7 = new WordModel();
		mWordModel7.setEnText("abuse");
		mWordModel7.setCnText("vt.滥用；虐待n.滥用");
		WordModel mWordModel8 = new WordModel();
		mWordModel8.setEnText("academic");
		mWordModel8.setCnText("a.学院的；学术的\u00a0");
		WordModel mWordModel9 = new WordModel();
		mWordModel9.setEnText("sel\u0259reit");
		mWordModel9.setCnText("vt.(使)加快；促进\u00a0");
		WordModel mWordModel10 = new WordModel();
		mWordModel10.setEnText("access");
		mWordModel10.setCnText("n.接近；通道，入口\u00a0");
		WordModel mWordModel11 = new WordModel();
		mWordModel11.setEnText("accidental");
		mWordModel11.setCnText("a.偶然的；非本质的");
		WordModel mWordModel12 = new WordModel();
		mWordModel12.setEnText("accommodate");
		mWordModel12.setCnText("vt.容纳；供应，供给");
		WordModel mWordModel13 = new WordModel();
		mWordModel13.setEnText("accommodation");
		mWordModel13.setCnText("n.招待设备；预定铺位");
		WordModel mWordModel14 = new WordModel();
		mWordModel14.setEnText("accompany");
		mWordModel14
				.setCnText("vt.陪伴，陪同；伴随");

		WordModel mWordModel15 = new WordModel();
		mWordModel15.setEnText("accomplish");
		mWordModel15
				.setCnText("vt.达到(目的)；完成");

		WordModel mWordModel16 = new WordModel();
		mWordModel16.setEnText("accordance");
		mWordModel16.setCnText("n.一致；和谐；授予");

		List<WordModel> wordList = new ArrayList<WordModel>();
		wordList.add(mWordModel);
		wordList.add(mWordModel2);
		wordList.add(mWordModel3);
		wordList.add(mWordModel4);
		wordList.add(mWordModel5);
		wordList.add(mWordModel6);
		wordList.add(mWordModel7);
		wordList.add(mWordModel8);
		wordList.add(mWordModel9);
		// Nine words become eighteen shuffled cells. Each desId from 0 to 8 is shared by one
		// Chinese cell and one English cell.
		List<LinkModel> mGirdData = handleData(wordList);
		mWordLinkAdapter = new OnlyWordLinkAdapter(this, mGirdData);
		grid.setAdapter(mWordLinkAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				LinkModel mLinkModel = (LinkModel) adapter
						.getItemAtPosition(position);
				// With no selection, this tap selects the cell. Tapping the selected cell again
				// deselects it. Otherwise the two cells are compared. For example, with "abandon"
				// (desId 0) selected at position 3, tapping its Chinese cell (desId 0) at position
				// 11 hides both cells and resets selectID to -1.
				if (selectID == ID_DEFALULT) {
					selectID = position;
					mSelectLinkModel = mLinkModel;
					SoundPlayer.playsound(R.raw.click);
				} else if (position == selectID) {
					selectID = ID_DEFALULT;
					mSelectLinkModel = null;
				} else {
					if (mSelectLinkModel != null) {
						// desId 相同即为一对中英文，配对成功后两格都隐藏
						if (mSelectLinkModel.getDesId() == mLinkModel
								.getDesId()) {
							selectID = ID_DEFALULT;
							mSelectLinkModel.setVisual(false);
							mLinkModel.setVisual(false);
							SoundPlayer.playsound(R.raw.game_match_ok);
						} else {
							// A mismatch does not clear the selection. The cell just tapped
							// becomes the selected one.
							selectID = position;
							mSelectLinkModel = mLinkModel;
						
							SoundPlayer.playsound(R.raw.result_wrong_random_2);
						}
					}
				}

				// This runs on every tap, including deselects and matches, so the adapter always
				// has the latest selection or -1.
				mWordLinkAdapter.setSelectId(selectID);
			}
		});

		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> adapter, View view,
					int position, long id) {

				LinkModel itemAtPosition = (LinkModel) adapter
						.getItemAtPosition(position);

				// Returning false reports the long press as not consumed.
				return false;
			}
		});
	}

	// 每个单词拆成中文、英文两个格子（desId 相同），再打乱顺序
	private List<LinkModel> handleData(List<WordModel> baseData) {
		List<LinkModel> mList = new ArrayList<LinkModel>();
		int size = baseData.size();
		// desId is the word's index in baseData, so pairs are matched by index and not by text. An
		// empty baseData gives an empty grid.
		for (int i = 0; i < size; i++) {
			WordModel mWordModel = baseData.get(i);
			LinkModel mLinkModel = new LinkModel();
			mLinkModel.setDesId(i);
			mLinkModel.setmText(mWordModel.getCnText());
			mLinkModel.setEnglish(false);
			mList.add(mLinkModel);

			LinkModel mLinkModel2 = new LinkModel();
			mLinkModel2.setDesId(i);
			mLinkModel2.setmText(mWordModel.getEnText());
			mLinkModel2.setEnglish(true);
			mList.add(mLinkModel2);
		}

		// The shuffle runs after all cells are added, so a cell's position tells nothing about its
		// partner; only desId links a pair.
		Collections.shuffle(mList);

		return mList;
	}
}
