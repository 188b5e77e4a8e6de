package com.norsario.ui.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.model.VideoBook;
import com.norsario.scanner.model.VideoBookBase;
import com.norsario.xueban.R;
import com.norsario.xueban.utils.FileCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

public class TrainVideo extends BaseActivity {

    private static final String TAG = "TrainVideo";
    private ListView mListView;
    /**
     * Null until a successful response; the adapter and the item click listener both read it,
     * which is why the adapter is attached only after it is set.
     */
    private List<VideoBook> datas;
    public final static String ITEM_ID = "item_id";
    public final static String TITLE = "title";
    private String path;
    private String dir;
    public final static String BOOK_ID = "book_id";
	/**
	 * Managed dialog id handled by onCreateDialog for the loading indicator.
	 */
	public static final int DIALOG_PROGRESS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_train_video);

        this.findViewById(com.talmetra.diandu.R.id.shop_top_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = (TextView) findViewById(R.id.title_txt);
        String type_title = getIntent().getStringExtra("type_title");
        if (!TextUtils.isEmpty(type_title)) {
            textView.setText(type_title);
        }
        mListView = (ListView) findViewById(R.id.list_zuowen);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });
        // Shown before the request is queued; showDialog with an id already created reuses the
        // managed dialog rather than building another.
        showDialog(DIALOG_PROGRESS, null);
        loadData();
        // Replaces the empty listener set above, since a ListView keeps one item click listener;
        // position indexes datas in its grade-sorted order.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	VideoBook book = datas.get(position);
            	Intent intent = new Intent(TrainVideo.this, VideoBookMenuActivity.class);
            	intent.putExtra(TITLE, book.getName());
            	intent.putExtra(BOOK_ID, book.getId());
            	intent.putExtra("book_img", book.getCover());
            	startActivity(intent);
            }
        });
    }
    
    @Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = makeProgressDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}
	
	@Override
	public Dialog makeProgressDialog() {
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		View layout = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		((TextView) layout.findViewById(com.talmetra.diandu.R.id.dialog_text)).setText(com.talmetra.arena.R.string.shop_get_data);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		return dialog;
	}


    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            showDialog(DIALOG_PROGRESS, null);
            super.onStart();
        }

        @Override
		public void onFinish() {
			// removeDialog discards the managed dialog, so the next showDialog builds a fresh one
			// through onCreateDialog.
			removeDialog(DIALOG_PROGRESS);
			super.onFinish();
		}

		@Override
        public void onSuccess(int statusCode, Header[] headers, String content) {

            // Any status other than 200, or a null or empty body, shows a failure toast and leaves
            // the list without an adapter.
            if (statusCode == 200 && content != null && !"".equals(content)) {
                
                Log.d(TAG,"onSuccess: "+ content);
                VideoBookBase result = new Gson().fromJson(content, new TypeToken<VideoBookBase>() {
                }.getType());
                // A nonzero error code returns early with no toast and skips super.onSuccess,
                // leaving the list empty.
                if (result.getErrorCode() != 0) {
                    return;
                }
                datas = result.getDatas();
                if(datas != null){

                    // order books by grade
                    Collections.sort(datas, new Comparator<VideoBook>() {
						@Override
						public int compare(VideoBook lhs, VideoBook rhs) {
							return lhs.getGrade() - rhs.getGrade();
						}
					});
                    
                    // Attaching the adapter only here keeps getCount from reading datas before it
                    // is set.
                    mListView.setAdapter(adapter);
                }
            } else {
            	Tools.showToastShort(TrainVideo.this, "加载失败！");
            }
            super.onSuccess(statusCode, headers, content);
        }
        
        @Override
		public void onFailure(Throwable error) {
			// Also removes the dialog on failure so it does not stay up after an error.
			removeDialog(DIALOG_PROGRESS);
			super.onFailure(error);
		}
    };

    /**
     * Rows read datas by position, so the list shows books in sorted order with cover thumbnail
     * and name.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = getLayoutInflater().inflate(
                        R.layout.xiti_item, null);

                holder.icon = (ImageView) convertView
                        .findViewById(R.id.thumbnail);
                holder.grade = (TextView) convertView
                        .findViewById(com.talmetra.arena.R.id.title);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VideoBook info = datas.get(position);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.book_default).cacheInMemory(true).cacheOnDisk(true);

            // The cover value is a path that is appended to a fixed host prefix to form the image
            // URL.
            ImageLoader.getInstance().displayImage("http://d.app.example" + info.getCover(), holder.icon,
                    builder.build());
            holder.grade.setText(info.getName());

            return convertView;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {

            return datas.size();
        }
    };

    /**
     * Starts an asynchronous GET through BaseHttp's client with handler receiving the callbacks.
     * It also stores in path the FileCache.md5 of the request URL and in dir the absolute path of
     * FileCache's "json" cache directory.
     */
    private void loadData() {
        String requesturl = "http://api.app.example:8080/data-manager/VideoQuestionLibServlet";
        BaseHttp.client().get(requesturl, handler);
        path = FileCache.md5(requesturl);
        dir = FileCache.getCacheDir("json", TrainVideo.this).getAbsolutePath();
    }

    class ViewHolder {
        private ImageView icon;
        private TextView grade;
    }
}
