/*
 * Lists learning history from HistoryManager.getInfos() as groups. Each group is one row with a
 * nested list of its records. The header shows how many groups exist and switches between two
 * colour schemes in noHistory and hasHistory. Deleting a row asks for confirmation. It then
 * removes every record of that group through deleteHistory, drops the group from mDatas, refreshes
 * the list and updates or resets the header. HisAdapter holds the same list object as mDatas, so
 * removals made in the dialog reach the adapter directly.
 */
package com.norsario.ui.act;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.ui.view.ListViewNesting;
import com.norsario.xueban.R;
import com.norsario.xueban.db.HistoryManager;
import com.norsario.xueban.db.LearnHistory;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HistoryActivity extends BaseActivity {

	private ListView mListView;
	private TextView mDesTextView;
	private TextView mDayTextView;
	private TextView mDayTagTextView;
	private TextView mTitleTextView;

	private HistoryManager mHistoryManager;

	/**
	 * This instance is handed to HisAdapter, so it must be changed in place, never reassigned.
	 */
	List<List<LearnHistory>> mDatas;
	private View mTopLayout;
	private HisAdapter mHisAdapter;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_history);
		mListView = (ListView) findViewById(R.id.listview);
		mDesTextView = (TextView) findViewById(R.id.des);
		mDayTextView = (TextView) findViewById(R.id.day);
		mDayTagTextView = (TextView) findViewById(R.id.day_tag);
		mTitleTextView = (TextView) findViewById(R.id.train_tittle);

		mHistoryManager = HistoryManager.getInstance();

		mDatas = new ArrayList<>();

		List<List<LearnHistory>> histories = mHistoryManager.getInfos();

		mTopLayout = findViewById(R.id.top_layout);

		// The header count is the number of groups, not records: 3 groups of 5 records each show
		// "3".
		if (histories.isEmpty()) {
			noHistory();
		} else {
			mDayTextView.setText(histories.size() + "");
			hasHistory();
		}

		// Copied into the list the adapter reads. The header above used the manager's list, which
		// has the same size.
		mDatas.addAll(histories);

		mHisAdapter = new HisAdapter(mDatas);
		mListView.setAdapter(mHisAdapter);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Also used after the last group is deleted, which is why it resets the count text to "0".
	 */
	private void noHistory() {
		mTopLayout.setBackgroundColor(getResources().getColor(R.color.history_back_color));
		mDesTextView.setText(R.string.no_history);
		mDayTextView.setText("0");
		mDayTextView.setTextColor(getResources().getColor(R.color.history_text_color));
		mTitleTextView.setTextColor(getResources().getColor(R.color.gray_text333_color));
		mDesTextView.setTextColor(getResources().getColor(R.color.gray_text333_color));
		mDayTagTextView.setTextColor(getResources().getColor(R.color.history_text_color));
	}

	private void hasHistory() {
		mTopLayout.setBackgroundColor(getResources().getColor(R.color.history_text_color));
		mDesTextView.setText(R.string.has_history);
		mTitleTextView.setTextColor(Color.WHITE);
		mDayTextView.setTextColor(Color.WHITE);
		mDesTextView.setTextColor(Color.WHITE);
		mDayTagTextView.setTextColor(Color.WHITE);
	}

	/**
	 * One row per group. Each row binds its own NestAdapter for that group's records.
	 */
	class HisAdapter extends BaseAdapter {

		private List<List<LearnHistory>> histories;

		private HisAdapter(List<List<LearnHistory>> histories) {
			this.histories = histories;
		}

		@Override
		public int getCount() {
			return histories.size();
		}

		@Override
		public Object getItem(int i) {
			return histories.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			final List<LearnHistory> lists = histories.get(i);
			ViewHolder holder;
			if (view == null) {
				view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.history_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The week label comes from the group's first record, so every group must hold at
			// least one record.
			LearnHistory history = lists.get(0);
			holder.week.setText(history.getWeek());
			// The listener is rebound on every bind because rows are recycled. It captures this
			// row's group and position at bind time.
			holder.history_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(lists, i);
				}
			});
			// A fresh NestAdapter is made on each bind, so a recycled row never shows another
			// group's records.
			holder.nestListview.setAdapter(new NestAdapter(lists));
			return view;
		}
	}

	/**
	 * pos is the index into mDatas captured when the row was bound.
	 */
	private void showDialog(final List<LearnHistory> lists, final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除记录吗?");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				// Records are removed from the store first, then the group leaves the in-memory
				// list.
				for (LearnHistory h : lists) {
					mHistoryManager.deleteHistory(h);
				}
				// Removal is by index. Later rows shift down one place, and notifyDataSetChanged
				// rebinds them so their captured positions match again.
				mDatas.remove(pos);
				mHisAdapter.notifyDataSetChanged();
				dialog.dismiss();
				// The last deletion switches back to the empty scheme; otherwise only the group
				// count is updated.
				if (mDatas.isEmpty()) {
					noHistory();
				} else {
					mDayTextView.setText(mDatas.size() + "");
				}

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	class ViewHolder {
		@ViewInject(R.id.date)
		TextView date;

		@ViewInject(R.id.week)
		TextView week;

		@ViewInject(R.id.history_delete)
		TextView history_delete;

		@ViewInject(R.id.nest_listview)
		ListViewNesting nestListview;

		public ViewHolder(View view) {
			x.view().inject(this, view);
		}
	}

	/**
	 * Shows one line per record of a single group, with its clock text and name.
	 */
	class NestAdapter extends BaseAdapter {

		private List<LearnHistory> histories;

		private NestAdapter(List<LearnHistory> histories) {
			this.histories = histories;
		}

		@Override
		public int getCount() {
			return histories.size();
		}

		@Override
		public Object getItem(int i) {
			return histories.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			NestViewHolder holder;
			if (view == null) {
				view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.history_nest_item, null);
				holder = new NestViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (NestViewHolder) view.getTag();
			}

			LearnHistory history = histories.get(i);
			holder.date.setText(history.getClock());
			holder.name.setText(history.getName());
			return view;
		}
	}

	class NestViewHolder {

		@ViewInject(R.id.date)
		TextView date;

		@ViewInject(com.talmetra.diandu.R.id.name)
		TextView name;

		public NestViewHolder(View view) {
			x.view().inject(this, view);
		}
	}

}
