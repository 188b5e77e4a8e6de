/*
 * Loads the news list each time the view is built. onCreateView sets up a vertical RecyclerView
 * and calls loadNews, which posts action=news through xUtils. JsonFormat turns the reply into a
 * code and a list of string maps. A non-empty list with code 0 hides the empty view and installs
 * NewsAdapter, whose rows reuse RecommendFragment's view holder; any other result only changes the
 * empty view's text.
 */
package com.norsario.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsario.ui.act.WebActivity;
import com.norsario.ui.data.ErrorCode;
import com.norsario.ui.util.JsonFormat;
import com.norsario.xueban.R;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The messages tab: the news rows of the location web app ({code:0,data:[{image,name,url}]}, the
 * shape of RecommendFragment's video list); a row opens its page.
 */
public class MessageFragment extends Fragment {
	private RecyclerView newsListView;
	private TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_message, null);
		emptyView = (TextView) view.findViewById(R.id.empty);
		newsListView = (RecyclerView) view.findViewById(R.id.new_list);
		newsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		loadNews();
		return view;
	}

	private void loadNews() {
		// The address is Nearby.LOCATION_BASE plus "res", so news comes from the same host as the
		// nearby tab.
		RequestParams params = new RequestParams(Nearby.LOCATION_BASE + "res");
		params.addBodyParameter("action", "news");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// JsonFormat gives an ErrorCode with code -1 and no data when parsing fails, so
				// resultdata itself is never null; only its data needs checking.
				ErrorCode<List<HashMap<String, String>>> resultdata = JsonFormat
						.formatStringListMap(result);
				if (resultdata.getCode() == 0 && resultdata.getData() != null
						&& !resultdata.getData().isEmpty()) {
					emptyView.setVisibility(View.GONE);
					// The adapter is set only here, so until a good reply arrives the list has no
					// adapter and shows no rows.
					newsListView.setAdapter(new NewsAdapter(resultdata.getData()));
				} else {
					// A non-zero code, null data and an empty list all end here and look the same:
					// the empty view stays with this text.
					emptyView.setText(R.string.message_empty);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Network or server errors show a different text; cancel and finish need no
				// action.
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

	class NewsAdapter extends RecyclerView.Adapter {
		private List<HashMap<String, String>> list;

		public NewsAdapter(List<HashMap<String, String>> list) {
			this.list = list;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RecommendFragment.NewsViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.message_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final HashMap<String, String> item = list.get(position);
			RecommendFragment.NewsViewHolder h = (RecommendFragment.NewsViewHolder) holder;
			Glide.with(getContext()).load(item.get("image")).into(h.img);
			h.name.setText(item.get("name"));
			// The listener captures this row's map through the final item, so a recycled holder
			// gets a new listener on each bind. The page opens in WebActivity, titled with the
			// row's name.
			h.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", item.get("url"));
					intent.putExtra("extra_title", item.get("name"));
					startActivity(intent);
				}
			});
		}

		@Override
		public int getItemCount() {
			return list.size();
		}
	}
}
