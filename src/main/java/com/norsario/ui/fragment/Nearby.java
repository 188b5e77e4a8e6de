/*
 * Fetches the school list each time the view is built and shows it in a ListView. onCreateView
 * sets the adapter and the click listener, then loadSchools posts action=list to LOCATION_SCHOOL.
 * On a code-0, non-empty reply the schools field is replaced and the adapter notified.
 * SchoolAdapter reads that field on every call, so swapping the list and notifying is enough to
 * redraw. A click parses the row's "id" string and passes it as SchoolActivity.SCHOOL_ID.
 */
package com.norsario.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.ui.act.SchoolActivity;
import com.norsario.ui.data.ErrorCode;
import com.norsario.ui.util.JsonFormat;
import com.norsario.xueban.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The nearby tab: the schools and training centres of the location web app; a row opens
 * SchoolActivity, which loads the school's detail from LOCATION_SCHOOL and its pictures from
 * LOCATION_BASE/upload.
 */
public class Nearby extends Fragment {
	/**
	 * Base of the location web app; MessageFragment builds its news address from it as well.
	 */
	public static final String LOCATION_BASE = "http://api.edu-app.example:8080/location/";
	public static final String LOCATION_SCHOOL = LOCATION_BASE + "school";

	/**
	 * Starts empty, so the adapter reports zero rows before the reply. A successful load replaces
	 * it instead of adding to it.
	 */
	private List<HashMap<String, String>> schools = new ArrayList<HashMap<String, String>>();
	private SchoolAdapter adapter = new SchoolAdapter();
	private TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_nearby, null);
		emptyView = (TextView) view.findViewById(R.id.empty);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), SchoolActivity.class);
				// The reply must give each school an integer id string; Integer.parseInt throws on
				// null or non-numeric text.
				intent.putExtra(SchoolActivity.SCHOOL_ID,
						Integer.parseInt(schools.get(position).get("id")));
				startActivity(intent);
			}
		});
		loadSchools();
		return view;
	}

	private void loadSchools() {
		RequestParams params = new RequestParams(LOCATION_SCHOOL);
		params.addBodyParameter("action", "list");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ErrorCode<List<HashMap<String, String>>> data = JsonFormat.formatStringListMap(result);
				if (data.getCode() == 0 && data.getData() != null && !data.getData().isEmpty()) {
					// The list is swapped, not copied. notifyDataSetChanged makes the ListView
					// call getCount and getView again, now against the new list.
					schools = data.getData();
					emptyView.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					// The list stays empty and the empty view stays visible, now with the
					// nearby_empty text.
					emptyView.setText(R.string.nearby_empty);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Errors reuse the message_error text that MessageFragment shows.
				emptyView.setText(R.string.message_error);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	class SchoolAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return schools.size();
		}

		@Override
		public Object getItem(int position) {
			return schools.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the ListView has none to recycle. With no view holder,
			// the three text views are looked up again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.nearby_item, parent, false);
			}
			HashMap<String, String> school = schools.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(school.get("name"));
			((TextView) convertView.findViewById(R.id.type)).setText(school.get("subTypes"));
			((TextView) convertView.findViewById(R.id.address)).setText(school.get("address"));
			return convertView;
		}
	}
}
