/*
 * Shows the book's unit list in a pull-to-refresh list and passes the chosen unit position to the
 * host activity. onAttach reads the book id and requests page 1 right away; refresh resets to page
 * 1 and replaces the list, while load-more asks for the next page and appends it. Each non-empty
 * result hands the whole accumulated list to the activity, and the first one also opens
 * DEFAULT_POSITION. Tapping a row opens that unit and stops any later load from jumping back to
 * the default.
 */
package com.talmetra.reader.client.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talmetra.reader.client.FastReaderMainActivity;
import com.talmetra.reader.client.R;
import com.talmetra.reader.client.adapter.MenuListAdapter;
import com.talmetra.reader.client.controller.ReaderController;
import com.talmetra.reader.client.json.JsonParser;
import com.talmetra.reader.client.module.PageModel;
import com.talmetra.reader.client.module.SpeedBookUnit;
import com.talmetra.reader.client.net.AsyncHttpResponseHandler;
import com.talmetra.arena.tools.ClassUtils;
import com.talmetra.reader.client.widget.LoadingView;
import com.talmetra.reader.client.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LeftFragment extends Fragment implements PullListView.IXListViewListener{
	//默认打开位置
	public static int DEFAULT_POSITION = 0;
	View rootView;
	private PullListView listView;
	private List<SpeedBookUnit> listData = new ArrayList<SpeedBookUnit>();
	FastReaderMainActivity mActivity;
	private MenuListAdapter mMenuListAdapter;
	private final int DEFAULT_PAGE_NUMBER  = 1;
	private int nowPage = DEFAULT_PAGE_NUMBER;
	private int DEFALUT_PAGE_SIZE = 20;//加载单元目录一页最大的值
	private boolean  isLoadMore = false;
	private boolean isRefresh = false;
	private boolean isFirst = true;//acitivity第次使用默认打开指定的位置
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Cleared here so a later refresh does not reopen the default position over the user's
			// choice; tapping list position 3 sends unit index 2.
			isFirst = false;
			//去掉列表头部的偏移
			send(position-1);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and detached from any old parent before it is reused.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fast_reader_left, container,false);
			listView = (PullListView)rootView.findViewById(R.id.listView);
		}
		
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		preInit();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	void preInit(){
		// Pull-to-refresh and load-more both call back into onRefresh and onLoadMore on this
		// fragment.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);	
		listView.setOnItemClickListener(mOnItemClickListener);
	}
	
	private void send(int position){
		mActivity.updateReader(position);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private int bookId = -1;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FastReaderMainActivity)activity;
		bookId = mActivity.getBookId();
		onRefresh();
	}
	
	private void loadAdapterData(List<SpeedBookUnit> list){
		if(list!=null && list.size()>0){
			// The first non-empty result creates the adapter around the list itself; later results
			// replace listData on refresh or append to it on load-more.
			if(mMenuListAdapter==null){
				listData = list;
				mMenuListAdapter = new MenuListAdapter(listData, mActivity);
				listView.setAdapter(mMenuListAdapter);
			}else{
				if(isRefresh){
					listData = list;
					listView.stopRefresh();
					mMenuListAdapter.refreshData(listData);
				}else{
					listView.stopLoadMore();
					listData.addAll(list);
					mMenuListAdapter.refreshData(listData);
				}
			}
			initReaderData(listData);
		}else{
			// A null or empty page only stops the indicators, and nowPage keeps the page number
			// that was just requested.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
		
	}
	
	private void initReaderData(List<SpeedBookUnit> list){
		mActivity.setReaderDataList(list);
		// Only the first successful load opens the default unit.
		if(isFirst){
			send(DEFAULT_POSITION);
			isFirst = false;//第一次加载使用默认值
		}
	}
	
	private void onLoadFailed(){
		listView.stopRefresh();
		listView.stopLoadMore();
		// A failed load-more steps the page back so the next load-more asks for the same page
		// again: if page 3 fails, nowPage returns to 2 and the next request is for page 3. A
		// failed refresh stays on page 1.
		if(!isRefresh && nowPage>DEFAULT_PAGE_NUMBER){
			nowPage--;
		}
	}
	
	private AsyncHttpResponseHandler hander = new AsyncHttpResponseHandler() {
		final long soleCode = ClassUtils.getSoleCode(FastReaderMainActivity.class);
		@Override
        public void onFailure(Throwable error, String content) {
			LoadingView.hideLoading(soleCode);
			onLoadFailed();
        }
        
		@Override
		public void onStart() {
			LoadingView.showLoading(mActivity,soleCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			LoadingView.hideLoading(soleCode);
			// A non-200 status or an unparsable body is handled the same way as a network failure.
			if(statusCode==200){
				PageModel<SpeedBookUnit> mData = JsonParser.parseBookUnits(content);
				if(mData!=null){
					List<SpeedBookUnit> lData = mData.getList();
					loadAdapterData(lData);
				}else{
					onLoadFailed();
				}
				
			}else{
				onLoadFailed();
			}
		}
	};

	@Override
	public void onRefresh() {
		// bookId stays -1 until onAttach reads it from the activity; while it is -1, no request is
		// sent.
		if(-1!=bookId){
			nowPage = DEFAULT_PAGE_NUMBER;
			isRefresh = true;
			loadDataByPageNo(nowPage);
		}
	}

	@Override
	public void onLoadMore() {
		if(-1!=bookId){
			isLoadMore = true;
			isRefresh = false;
			// The page is advanced before the request is sent; onLoadFailed steps it back if the
			// request fails.
			nowPage++;
			loadDataByPageNo(nowPage);
		}
	}
	
	//获取数据
	private void loadDataByPageNo(int pageNo){
		ReaderController.getUnitList(pageNo, DEFALUT_PAGE_SIZE, bookId, hander);
		
	}
	
}
