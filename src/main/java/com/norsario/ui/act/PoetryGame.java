package com.norsario.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.service.BearHelper;
import com.norsario.xueban.service.PoetryService;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.utils.TTSHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 唐诗接龙: the bear says a line of a poem that PoetryService holds, and the child says the line
 * that follows (through ActVoice). A right answer counts and the next round starts by itself; a
 * wrong one, or "不会"/"不知道", shows and says the right line.
 */
public class PoetryGame extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_VOICE = 0;
	/** How alike the spoken text and the line must be; a 5-character line allows one wrong character. */
	private static final double MATCH = 0.8;
	private static final long NEXT_DELAY = 3000;
	/** Each poem: title, author, then its lines without punctuation. */
	private final List<String[]> poems = new ArrayList<String[]>();
	private final Random random = new Random();
	private final Handler handler = new Handler();
	private TextView poemTitle, poemLine, poemAnswer, poemScore;
	private TTSHelper mTts;
	private BearHelper mBearHelper;
	private String[] poem;
	private int lineIndex;
	private int right, total;

	private final Runnable nextRound = new Runnable() {
		@Override
		public void run() {
			nextRound(null);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_poetry_game);
		String title = getIntent().getStringExtra("type_title");
		((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? "唐诗接龙" : title);
		poemTitle = (TextView) findViewById(R.id.poem_title);
		poemLine = (TextView) findViewById(R.id.poem_line);
		poemAnswer = (TextView) findViewById(R.id.poem_answer);
		poemScore = (TextView) findViewById(R.id.poem_score);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_voice).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		PoetryService poetryService = new PoetryService();
		poetryService.loadPoetry(this);
		readPoems(poetryService.getPoetryMap());
		mTts = new TTSHelper(this);
		mBearHelper = new BearHelper(this, mTts);
		showScore();
		nextRound(TTSHelper.getTips(TTSHelper.gushijielong));
	}

	/** The map's values read "title，author。text"; the text is cut into its lines. */
	private void readPoems(Map<String, String> map) {
		for (Map.Entry<String, String> e : map.entrySet()) {
			String rest = e.getValue().substring(e.getKey().length() + 1);
			int dot = rest.indexOf('。');
			List<String> parts = new ArrayList<String>();
			parts.add(e.getKey());
			parts.add(rest.substring(0, dot));
			for (String line : rest.substring(dot + 1).split("[，。？！；]")) {
				if (line.trim().length() > 0) {
					parts.add(line.trim());
				}
			}
			if (parts.size() >= 4) {
				poems.add(parts.toArray(new String[parts.size()]));
			}
		}
	}

	/** A new line to go on from: a random poem, a random line of it that has a next one. */
	private void nextRound(String intro) {
		handler.removeCallbacks(nextRound);
		List<Integer> starts = new ArrayList<Integer>();
		while (starts.isEmpty()) {
			poem = poems.get(random.nextInt(poems.size()));
			for (int i = 2; i < poem.length - 1; i++) {
				if (poem[i].length() > 1 && poem[i + 1].length() > 1) {
					starts.add(i);
				}
			}
		}
		lineIndex = starts.get(random.nextInt(starts.size()));
		poemTitle.setText("《" + poem[0] + "》 " + poem[1]);
		poemLine.setText(poem[lineIndex] + "，");
		poemAnswer.setText("请接下一句");
		mTts.stop();
		mBearHelper.sayTTs(TTSHelper.TYPE_POETRY, (intro == null ? "" : intro) + poem[lineIndex]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_voice:
				handler.removeCallbacks(nextRound);
				Intent it = new Intent(this, ActVoice.class);
				it.putExtra("tips", "接下一句\n" + poem[lineIndex]);
				startActivityForResult(it, REQUEST_VOICE);
				break;
			case R.id.next:
				nextRound(null);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_VOICE || data == null) {
			return;
		}
		String key = data.getStringExtra("key");
		if (!TextUtils.isEmpty(key)) {
			answer(key);
		}
	}

	private void answer(String key) {
		String expect = poem[lineIndex + 1];
		total++;
		String say;
		if (key.contains("不会") || key.contains("不知道")) {
			poemAnswer.setText("下一句是：" + expect);
			say = "下一句是，" + expect;
		} else if (isRight(key, expect)) {
			right++;
			poemAnswer.setText("答对了！" + expect);
			say = "答对了，你真棒！";
			handler.postDelayed(nextRound, NEXT_DELAY);
		} else {
			poemAnswer.setText("不对哦，下一句是：" + expect);
			say = "不对哦，下一句是，" + expect;
		}
		showScore();
		mTts.stop();
		mBearHelper.sayTTs(TTSHelper.TYPE_POETRY, say);
	}

	/** Right when the spoken text, punctuation and spaces left out, holds the line or nearly equals it. */
	static boolean isRight(String said, String expect) {
		said = said.replaceAll("[\\p{P}\\s]", "");
		return said.contains(expect) || Similarity.SimilarDegree(said, expect) >= MATCH;
	}

	private void showScore() {
		poemScore.setText("答对 " + right + " / " + total);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		mTts.destroy();
		super.onDestroy();
	}
}
