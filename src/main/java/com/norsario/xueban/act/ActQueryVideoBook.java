/*
 * Runs the same spoken-title search over a textbook catalogue and opens books instead of
 * downloading them. onCreate fills the substitution table, loads Book entries from the "path"
 * extra into resources, and queries with the "key" extra. Later keys come back from ActVoice.
 * query turns the key into a regex, collects whole-name matches into results and plays a prompt. A
 * single match is opened at once through open, and each row's 打 开 button opens its own book.
 */
package com.norsario.xueban.act;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.act.Chinese;
import com.norsario.scanner.model.Resource;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.Consts;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.Book;
import com.norsario.xueban.shop.Cover;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 按语音关键词查询课本并打开
 */
public class ActQueryVideoBook extends BaseActivity {
	
	private ListView list;
	/**
	 * Starts empty rather than null, so if instanceBook throws it stays empty and query's loop
	 * still runs.
	 */
	private ArrayList<Resource> resources = new ArrayList<Resource>();
	private ArrayList<Resource> results = new ArrayList<Resource>();
	private HashMap<String, String> map = new HashMap<String, String>();
	
	private TextView state;
	/**
	 * Misses in a row; any hit resets it.
	 */
	private int count = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_query);
		initView();
		convert();
		try {
			resources = instanceBook(getIntent().getStringExtra("path"));
			query(getIntent().getStringExtra("key"));
		} catch (Exception e) {
			Tools.showToastLong(this, "数据加载失败！");
			e.printStackTrace();
		}
	}
	
	/**
	 * Digits become numerals, 版 is removed, and a (.*) goes before each subject.
	 */
	private void convert(){
		map.put("1", "一");
		map.put("2", "二");
		map.put("3", "三");
		map.put("4", "四");
		map.put("5", "五");
		map.put("6", "六");
		map.put("7", "七");
		map.put("8", "八");
		map.put("9", "九");
		map.put("版", "");
		map.put("语文", "(.*)语文");
		map.put("数学", "(.*)数学");
		map.put("英语", "(.*)英语");
	}
	
	
	/**
	 * Example: 数学3年级上册 becomes 数学三年级上册, then (.*)数学三年级上册, then (.*)数学(.*)三年级上册. getToB sees 上册 and
	 * adds nothing, so names must match (.*)数学(.*)三年级上册(.*).
	 */
	private void query(String key){
		results.clear();
		state.setText("乐乐熊正在为你搜索...");
		Set<String> set = map.keySet();
		Iterator<String>  it = set.iterator();
		while(it.hasNext()){
			String k = it.next();
			String v = map.get(k);
			if(key.contains(k)){
				key = key.replaceAll(k, v);
			}
		}
		if(!key.contains("(.*)")){
			key = "(.*)" + key; 
		}
		
		if(key.contains("年级") && key.indexOf("年级") > 0){
			int index = key.indexOf("年级") - 1;
			String s = key.substring(index, index + 1);
			key = key.replace(s, "(.*)" + s);
		}
		
		// Each entry must have a non-null name, since matches is called on it directly.
		for(int i=0; i<resources.size(); i++){
			Resource res = resources.get(i);
			if(res.getName().matches(key+getToB(key)+"(.*)"))
			results.add(res);
		}
		
		if(results.isEmpty()){
			++count;
			adapter.notifyDataSetChanged();
			state.setText("乐乐熊没能找到这本书!请再说一次！");
			if(count>3){
				play(R.raw.a_4);
			}else{
				play(R.raw.a_2);
			}
		}else if(results.size()==1){
			count=0;
			state.setText("乐乐熊为你找到 " + 1 + " 本书！");
			list.setAdapter(adapter);
			// The only match opens right away, on top of the list that also shows it; the prompt
			// still plays.
			open(results.get(0));
			play(R.raw.a_1);
		}else{
			count=0;
			state.setText("乐乐熊为你找到 " + results.size() + " 本书！");
			list.setAdapter(adapter);
			play(R.raw.a_1);
		}
	}
	/**
	 * mp holds the latest prompt so it can be released before recording and in onDestroy.
	 */
	private void play(int resId){
		mp = MediaPlayer.create(this, resId);
		mp.start();
	}
	
	
	/**
	 * 关键词未说明上下册时，按当前月份排除另一分册
	 */
	private String getToB(String key){
		String s;
		if(key.contains("上册") || key.contains("下册")){
			s = "";
		}else{
			Date date = new Date();
			// getMonth is zero-based, hence the bounds 2 and 7.
			int m = date.getMonth();
			if(m<=7 && m>=2){//三月至八月
				// The one character after the matched text must be neither 上 nor 册.
				s = "[^上册]";
			}else{
				s = "[^下册]";
			}
		}
		return s;
	}
	
	private void initView(){
		findViewById(R.id.back).setOnClickListener(click);
		findViewById(R.id.btn_record).setOnClickListener(click);
		
		state = (TextView)findViewById(R.id.state);
		list = (ListView)findViewById(R.id.shop_list);
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_record:
				if(mp!=null){
					mp.release();mp=null;
				}
				Intent it = new Intent(ActQueryVideoBook.this, ActVoice.class);
				it.putExtra("tips", "说出你要找的课本名称\n版本+科目+年级\n例如:人教版语文二年级");
				startActivityForResult(it, 0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data starts a new search, regardless of request or result code.
		if(data!=null){
			String key = data.getStringExtra("key");
			System.out.println("key===>"+key);
			query(key);
		}
	}
	
	/**
	 * Parses a JSON array of Book into Resources with book_citys stored as isbn, then stable-sorts
	 * them by ascending grade.
	 */
	public ArrayList<Resource> instanceBook(String path) throws Exception{
		String str = FileTool.read(path);
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		Gson gson = new Gson();  
		ArrayList<Book> books = gson.fromJson(str,  new TypeToken<ArrayList<Book>>(){}.getType());
		for(int i=0; i<books.size(); i++){
			Book video = books.get(i);
			Resource res = new Resource(video.getBook_image_url(), video.getBook_url(), video.getBook_name(), video.getBook_info(), video.getBook_bak());
			res.setSubject(video.getSubject_id());
			res.setGrade(video.getGrade_id());
			res.setProvince(video.getProvince_id());
			res.setPublish(video.getPublish_id());
			res.setBak(video.getBook_bak());
			res.setIsbn(video.getBook_citys());
			res.setId(video.getBook_id());
			query_data.add(res);
		}
		
		Collections.sort(query_data, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				Resource r1 = (Resource)lhs;
				Resource r2 = (Resource)rhs;
				return r1.getGrade()-r2.getGrade();
			}
		});
		
		return query_data;
	}

	MediaPlayer mp;
	/**
	 * Each row gets a fresh view; getItem returns null, so the row's listener captures res itself.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.shop_item_new, null);  
	        Cover cover=(Cover)view.findViewById(R.id.cover);
	        TextView name=(TextView)view.findViewById(R.id.name);
	        name.setSelected(true);
	        final Resource res = results.get(position);  
	        cover.binderResource(res);
	        final TextView grade=(TextView)view.findViewById(R.id.grade);
	        final TextView subject=(TextView)view.findViewById(R.id.subject);
	        TextView bak=(TextView)view.findViewById(R.id.bak); 
	        bak.setSelected(true);
	        name.setText(res.getName());
	        TextView download = (TextView)view.findViewById(R.id.download);  
	        // Grade and subject ids index the Consts arrays directly.
	        grade.setText(Consts.grades[res.getGrade()]);
	        subject.setText(Consts.subjects[res.getSubject()]);
	        bak.setText(res.getBak());
	        download.setText("打 开");
	        download.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		open(res);
	        	}
	        });
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return results!=null?results.size():0;
		}
	};
	
	/**
	 * Sets Chinese.canLaunch before launching ActBookMenu with the book's subject, name and id,
	 * and with flag_need_play false.
	 */
	private void open(Resource res){
		Chinese.canLaunch = true;
		Intent intent = new Intent(this, ActBookMenu.class);
		intent.putExtra("subject", res.getSubject());
		intent.putExtra("name", res.getName());
		intent.putExtra("id", res.getId());
		intent.putExtra("flag_need_play", false);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Releases the last prompt player if one is still held.
		if(mp!=null){
			mp.release();mp=null;
		}
		super.onDestroy();
	}
}
