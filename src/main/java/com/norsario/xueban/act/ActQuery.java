/*
 * Finds textbooks by a spoken title: on creation it loads a JSON book list from the file named by
 * the "path" extra into Resource objects sorted by grade, then searches with the "key" extra. A
 * search rewrites the key into a regular expression and matches it against every resource name,
 * then either plays a failure prompt, opens the single hit in ActBookMenu, or lists several hits
 * whose open buttons do the same. The record button asks ActVoice for a new phrase, and its result
 * starts another search.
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
 * 查找书
 */
public class ActQuery extends BaseActivity {
    private ListView list;
    private TextView state;
    private ArrayList<Resource> results = new ArrayList<Resource>();
    /**
     * Rewrite table for spoken keys: digits become Chinese numerals, the edition character is
     * removed, and each subject name gets a leading wildcard.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    private ArrayList<Resource> resources = new ArrayList<Resource>();
    MediaPlayer mp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_query);
        initView();
        // 转化器
        convert(); 
        // A failure to read or parse the file, or a missing "key" extra, ends here as a toast.
        try {
             resources = instanceBook(getIntent().getStringExtra("path"));
            query(getIntent().getStringExtra("key"));
        } catch (Exception e) {
            Tools.showToastLong(this, "数据加载失败！");
            e.printStackTrace();
        }
    }

    private void convert() {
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
     * Consecutive searches with no result; any hit resets it, and after more than three misses a
     * different prompt plays.
     */
    private int count = 0;

    private void query(String key) {
        results.clear();
        state.setText("乐乐熊正在为你搜索...");
        // 1替换数字与科目
        Set<String> set = map.keySet();
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String k = it.next();
            String v = map.get(k);
            // HashMap order is unspecified, but no value contains a different key, so the order
            // does not change the result; for example "人教版语文2年级" becomes "人教(.*)语文二年级".
            if (key.contains(k)) {
                key = key.replaceAll(k, v);
            }
        }
        // 2拼成正则表达式
        if (!key.contains("(.*)"))
            key = "(.*)" + key;
        // The character before 年级, normally the grade numeral, gets a wildcard in front;
        // String.replace changes every occurrence, so the example becomes "人教(.*)语文(.*)二年级".
        if (key.contains("年级") && key.indexOf("年级") > 0) {
            int index = key.indexOf("年级") - 1;
            String s = key.substring(index, index + 1);
            key = key.replace(s, "(.*)" + s);
        }
        // 3库中搜索
        for (int i = 0; i < resources.size(); i++) {
            Resource res = resources.get(i);
            System.out.println(res.getName() + "<<<>>>" + key + getToB(key)
                    + "(.*)");
            // Outside March to August with no volume named, the example tests
            // "人教(.*)语文(.*)二年级[^下册](.*)", which accepts "人教版语文二年级上册" because 上 is neither 下 nor 册.
            if (res.getName().matches(key + getToB(key) + "(.*)")) {
                System.out.println(res.getName() + "======" + key + getToB(key)
                        + "(.*)");
                results.add(res);
            }
        }
        // notifyDataSetChanged only affects the list once a successful search has attached the
        // adapter.
        if (results.isEmpty()) {
            count++;
            adapter.notifyDataSetChanged();
            state.setText("乐乐熊没能找到这本书!" + "请再说一次！");
            if (count > 3) {
                play(R.raw.a_4);
            } else {
                play(R.raw.a_2);
            }
        } else if (results.size() == 1) {
            count = 0;
            state.setText("乐乐熊为你找到 " + 1 + " 本书！");
            list.setAdapter(adapter);
            // A single match also opens the book at once.
            open(results.get(0));
            play(R.raw.a_1);
        } else {
            count = 0;
            state.setText("乐乐熊为你找到 " + results.size() + " 本书！");
            list.setAdapter(adapter);
            play(R.raw.a_1);
        }

    }

    private void play(int resId) {
        mp = MediaPlayer.create(this, resId);
        mp.start();
    }

    /**
     * When the key names neither 上册 nor 下册, returns a character class that must match exactly one
     * name character not in its brackets, otherwise an empty string; getMonth counts from 0, so 2
     * to 7 is March to August.
     */
    private String getToB(String key) {
        String s = "";
        if (!key.contains("上册") && !key.contains("下册")) {
            Date date = new Date();
            int m = date.getMonth();
            // 3月至8月排除上册，其余月份排除下册
            if (m <= 7 && m >= 2) {
                s = "[^上册]";
            } else {
                s = "[^下册]";
            }
        }
        return s;
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(click);
        findViewById(R.id.btn_record).setOnClickListener(click);
        state = (TextView) findViewById(R.id.state);
        list = (ListView) findViewById(R.id.shop_list);
    }

    View.OnClickListener click = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.btn_record:
                    if(mp!=null){
                        mp.release();
                        mp = null;
                    }
                    Intent it = new Intent(ActQuery.this, ActVoice.class);
                    it.putExtra("tips", "说出你要找的课本名称\n"
                            + "版本+科目+年级\n"
                            + "例如:人教版语文二年级");
                    startActivityForResult(it, 0);
                    break;
            }
        }
    };
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return results != null ? results.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call rather than reusing convertView.
            convertView = getLayoutInflater().inflate(R.layout.shop_item_new,
                    null);
            Cover cover = (Cover) convertView.findViewById(R.id.cover);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setSelected(true);
            final Resource res = results.get(position);
            cover.binderResource(res);
            TextView grade = (TextView) convertView.findViewById(R.id.grade);
            TextView subject = (TextView) convertView.findViewById(R.id.subject);
            TextView bak = (TextView) convertView.findViewById(R.id.bak);
            bak.setSelected(true);
            name.setText(res.getName());
            TextView download = (TextView) convertView
                    .findViewById(R.id.download);
            // Grade and subject ids from the book data are used directly as indices into
            // Consts.grades and Consts.subjects.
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
            return convertView;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned data is searched again, whatever the request or result code.
        if (data != null) {
            String key = data.getStringExtra("key");
            System.out.println("key===>" + key);
            query(key);
        }
    }

    public ArrayList<Resource> instanceBook(String path) throws Exception {
        // The text from FileTool.read is parsed by Gson as a JSON array of Book, and each Book
        // becomes a Resource carrying its ids and note.
        String str = FileTool.read(path);
        final ArrayList<Resource> query_data = new ArrayList<Resource>();
        Gson gson = new Gson();
        ArrayList<Book> books = gson.fromJson(str,
                new TypeToken<ArrayList<Book>>() {
                }.getType());
        for (int i = 0; i < books.size(); i++) {
            Book video = books.get(i);
            Resource res = new Resource(video.getBook_image_url(),
                    video.getBook_url(), video.getBook_name(),
                    video.getBook_info(), video.getBook_bak());
            res.setSubject(video.getSubject_id());
            res.setGrade(video.getGrade_id());
            res.setProvince(video.getProvince_id());
            res.setPublish(video.getPublish_id());
            res.setBak(video.getBook_bak());
            res.setIsbn(video.getBook_citys());
            res.setId(video.getBook_id());
            query_data.add(res);
        }
        // Ascending by grade id; Collections.sort is stable, so books of one grade keep their file
        // order, which is the order results are listed in.
        Collections.sort(query_data, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Resource r1 = (Resource) lhs;
                Resource r2 = (Resource) rhs;
                return r1.getGrade() - r2.getGrade();
            }
        });
        return query_data;
    }

    private void open(Resource res) {
        // Chinese.canLaunch is set before starting ActBookMenu, which receives the book's subject,
        // name and id with flag_need_play set to false.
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
		// Releases the player held in mp when the screen closes.
		if(mp!=null){
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
}
