package com.talmetra.reader.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.talmetra.reader.client.fragment.ExciseFragment;
import com.talmetra.reader.client.fragment.LeftFragment;
import com.talmetra.reader.client.module.SpeedBookUnit;

import java.util.List;

/**
 * The fast reader for a whole book (extra "id"): the unit list (LeftFragment) beside the exercises
 * of the unit picked in it (ExciseFragment).
 */
public class FastReaderMainActivity extends FragmentActivity {
	private TextView titleText;
	private int bookId;
	private List<SpeedBookUnit> readerDataList;
	private SpeedBookUnit mSpeedBookUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_reader_book);
		titleText = (TextView) findViewById(R.id.titleText);
		setTitleText("快速阅读");
		bookId = getIntent().getIntExtra("id", -1);
		getSupportFragmentManager().beginTransaction().add(R.id.exciseContainer, new ExciseFragment())
				.add(R.id.menuContainer, new LeftFragment()).commit();
	}

	public int getBookId() {
		return bookId;
	}

	public void setReaderDataList(List<SpeedBookUnit> list) {
		readerDataList = list;
	}

	/** Opens the unit at this position of the list: its name, and its exercises in the quiz. */
	public void updateReader(int position) {
		if (readerDataList != null && position >= 0 && position < readerDataList.size()) {
			mSpeedBookUnit = readerDataList.get(position);
			setTitleText(mSpeedBookUnit.getName());
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ExciseFragment.ILESSON_LOAD_EXCISE));
		}
	}

	public SpeedBookUnit getmSpeedBookUnit() {
		return mSpeedBookUnit;
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}
}
