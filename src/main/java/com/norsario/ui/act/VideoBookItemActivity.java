/*
 * Shows the videos for one book section: it reads book and section ids from the launching Intent,
 * fetches a JSON VideoCourse for them over HTTP, and binds the returned rows to a list. Before
 * that, query() builds a map from download URL to DownloadInfo taken from the xUtils
 * DownloadManager, and onRestart rebuilds it. A tapped row's URL is the CDN host followed by the
 * row's second string. If the map holds a finished download for that URL, the saved file is
 * played; otherwise the URL is streamed. Both paths open VideoPayerActivity.
 */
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.ExtraInfo;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.VideoCourse;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.db.BookVideoInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;
import org.xutils.download.DownloadViewHolder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class VideoBookItemActivity extends BaseActivity {
    private static final String TAG = "VideoBookItemActivity";

    public static final String BOOK_IMG = "book_img";
    public static final String BOOK_SUBJECT = "book_subject";
    public static final String BOOK_ID = "book_id";
    public static final String BOOK_NAME = "book_name";
    private ListView list;
    private int bookId;
    private int itemId;
    private int subject;
    private String img;
    /**
     * Server rows: index 0 is the display name and index 1 is the path appended to the CDN host.
     * It starts as an empty list and is replaced whole by the parsed response.
     */
    private List<List<String>> mDatas;
    private String bookName;
    public static final int DIALOG_PROGRESS = 1;
    private DownloadManager mDownloadManager;
    /**
     * Keyed by full download URL. It holds only DownloadManager entries whose book type equals 10,
     * so a lookup with a row's built URL finds the matching download record, if there is one.
     */
    private Map<String, DownloadInfo> map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.talmetra.diandu.R.layout.act_zuowen);
        // query() runs before the listeners and loadData(), so map is non-null by the time any row
        // can be drawn or tapped.
        query();
        findViewById(R.id.video_train_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list = (ListView) findViewById(R.id.list_zuowen);
        img = getIntent().getStringExtra(BOOK_IMG);
        Intent intent = getIntent();
        // A missing extra becomes -1. The value is sent unchanged as the mid query parameter, and
        // bookId likewise as bid.
        itemId = getIntent().getIntExtra("item_id", -1);
        bookId = getIntent().getIntExtra("book_id", -1);
        subject = intent.getIntExtra(BOOK_SUBJECT, 0);
        bookName = intent.getStringExtra(BOOK_NAME);
        img = intent.getStringExtra(BOOK_IMG);

	    TextView tv = (TextView) findViewById(R.id.train_tittle);
	    String title = getIntent().getStringExtra("title");
	    if (!TextUtils.isEmpty(title)) {
		    tv.setText(title);
	    }

        Button btn = (Button) findViewById(R.id.btn_record);
        // The button is hidden, so the ActVoice launch below runs only if something makes it
        // visible again.
        btn.setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getApplicationContext(),
                        ActVoice.class);
                it.putExtra("tips", "说出你要找的课文名称");
                startActivityForResult(it, 0);
            }
        });
        mDatas=new ArrayList<List<String>>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> data = mDatas.get(position);
                DownloadInfo downloadInfo = map.get("http://d.videocdn.example"+data.get(1));
                if (downloadInfo!=null && downloadInfo.getState()!=null && downloadInfo.getState()==DownloadState.FINISHED) {
                    playLocal(downloadInfo);
                } else {
                    playOnline("http://d.videocdn.example"+data.get(1));
                }
            }
        });


        // Builds the same URL key that query() stores. It plays the local file only when the
        // stored state is FINISHED; a missing entry or any other state streams from the network.
        // Example: the row [name, "/v/a.mp4"] gives the host plus "/v/a.mp4".
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> book = mDatas.get(position);
                String url = "http://d.videocdn.example" + book.get(1);
                DownloadInfo downloadInfo = map.get(url);
                if (downloadInfo != null && downloadInfo.getState() == DownloadState.FINISHED) {
                    playLocal(downloadInfo);
                } else {
                    playOnline(url);
                }
            }
        });
        // The request starts last, after map and the listeners exist, because its handler attaches
        // the adapter that reads them.
        loadData();
    }

    /**
     * The saved file path from the download record goes in as the url extra, with has_excise set
     * to true; playOnline sends the remote URL with false.
     */
    private void playLocal(DownloadInfo downloadInfo) {
        Intent intent = new Intent(getApplicationContext(),
                VideoPayerActivity.class);
        intent.putExtra("url", downloadInfo.getFileSavePath());
        intent.putExtra("has_excise", true);
        startActivity(intent);
    }

    /**
     * 在线播放
     * @param url
     */
    private void playOnline(String url) {
        Intent intent = new Intent(getApplicationContext(), VideoPayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("has_excise", false);
        startActivity(intent);
    }
    /**
     * Sends the finished DownloadInfo under the action download_video_train_success. It is called
     * from the download holder's onSuccess.
     */
    private void sendBroad(DownloadInfo info) {
        Intent it = new Intent("download_video_train_success");
        it.putExtra("download_info", info);
        sendBroadcast(it);
    }

    /**
     * Inflates a fresh row for every position without reusing convertView. getCount reads mDatas,
     * so the adapter is attached only after the success handler has checked that mDatas is
     * non-null.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            View view = getLayoutInflater().inflate(R.layout.xiti_item, null);
            ImageView icon = (ImageView) view.findViewById(R.id.thumbnail);
            TextView tittle = (TextView) view.findViewById(com.talmetra.arena.R.id.title);
            List<String> book = mDatas.get(position);
            String url = "http://d.videocdn.example" + book.get(1);
            String name = book.get(0);
            DownloadInfo info = map.get(url);

            // Only the first three rows get a fixed thumbnail; later rows keep whatever the
            // xiti_item layout defines.
            if (position == 0) {
                icon.setImageResource(R.drawable.extra_1);
            } else if (position == 1) {
                icon.setImageResource(R.drawable.extra_2);
            } else if (position == 2) {
                icon.setImageResource(R.drawable.extra_3);
            }

            tittle.setText(name);


            return view;
        }

    };

    /**
     * Rebuilds map from scratch on each call, so entries the DownloadManager no longer returns
     * disappear. If two infos share a URL, the one that comes later in getInfos() wins.
     */
    private void query() {
       mDownloadManager = DownloadManager.getInstance();
        List<DownloadInfo> downloadInfos = mDownloadManager.getInfos();
         map = new HashMap<String, DownloadInfo>();
        for (DownloadInfo downloadInfo : downloadInfos) {
            if(downloadInfo.getBookType()==10) {
                map.put(downloadInfo.getUrl(), downloadInfo);
            }
        }

    }

    /**
     * Builds the managed dialog for DIALOG_PROGRESS. removeDialog in the handler discards it, so
     * the next showDialog creates it again through this method.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch(id) {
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
         Dialog dialog = new Dialog(this,com.talmetra.diandu.R.style.dialog_no_background);

        View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
        ((TextView)view.findViewById(com.talmetra.diandu.R.id.dialog_text)).setText(com.talmetra.arena.R.string.shop_get_data);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * After returning from the player or another screen, the map is rebuilt so downloads finished
     * in the meantime count for taps, and the list is redrawn.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        query();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress dialog when the request starts and removes it on finish or on failure.
     */
    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        public void onStart() {
            showDialog(DIALOG_PROGRESS, null);
            super.onStart();
        }

        public void onFinish() {
            removeDialog(DIALOG_PROGRESS);
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            // A 200 response with a non-empty body is parsed as VideoCourse. Malformed JSON is
            // caught and treated like a null result, which gives the same failure toast as a bad
            // status.
            if (statusCode == 200 && content != null && !"".equals(content)) {
                Log.d(TAG, "onSuccess: " + content);
                Gson gson = new Gson();
                Type type = new TypeToken<VideoCourse>() {
                }.getType();
                VideoCourse base;
                try {
                    base = gson.fromJson(content, type);
                } catch (JsonSyntaxException e) {
                    base = null;
                }
                if (base == null) {
                    Tools.showToastShort(VideoBookItemActivity.this, "加载失败！");
                } else if (base.getErrorCode() != 0) {
                    return;
                } else {
                    mDatas = base.getDatas();
                    // The adapter is attached only once the list exists, so getCount never sees
                    // null.
                    if (mDatas != null) {
                        list.setAdapter(adapter);
                    }
                }
            } else {
                Tools.showToastShort(VideoBookItemActivity.this, "加载失败！");
            }
            super.onSuccess(statusCode, headers, content);
        }

        public void onFailure(Throwable error) {
            removeDialog(DIALOG_PROGRESS);
            super.onFailure(error);
        }
    };

    /**
     * bid and mid are sent as strings; when both extras are missing, each is "-1".
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("bid", "" + bookId);
        params.put("mid", "" + itemId);
        BaseHttp.client().get("http://api.videocdn.example:8080/ilesson-data-manager/VideoQuestionLibServlet", params, handler);
    }


    /**
     * Binds one DownloadInfo to a row's play and download text views through xUtils view injection
     * and click events. DownloadManager calls its lifecycle methods as the download moves between
     * states.
     */
    class DownloadItemViewHolder extends DownloadViewHolder {

        public DownloadItemViewHolder(View itemView, DownloadInfo downloadInfo) {
            super(itemView, downloadInfo);
        }

        @ViewInject(R.id.video_play)
        private TextView play;

        @ViewInject(R.id.video_download_btn)
        private TextView download;

        @Event(R.id.video_download_btn)
        private void toggleEvent(View view) throws DbException {
            System.out.println("toggleEvent");
            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:
                    mDownloadManager.stopDownload(downloadInfo);
                    download.setText("暂停");
                    break;
                case ERROR:
                case STOPPED:
                    System.out.println("start1=" + downloadInfo.getProgress());
                    if (downloadInfo.getBookName()!=null)
                    mDownloadManager.startDownload2(downloadInfo, this);
                    System.out.println(downloadInfo.getUrl());
                    System.out.println("start2=" + downloadInfo.getProgress());
                    download.setText("暂停");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void update(DownloadInfo downloadInfo) {
            super.update(downloadInfo);
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current) {
            // Shows the percentage stored on the DownloadInfo rather than computing current over
            // total; a stored progress of 42 is shown as 42%.
            download.setText("下载" + downloadInfo.getProgress() + "%");
        }

        /**
         * Turns the download button into a local-play action. Only the first time a URL completes
         * does it add the info to map, broadcast it and redraw the list; the null check stops
         * repeated callbacks from broadcasting twice.
         */
        @Override
        public void onSuccess(File result) {
            play.setVisibility(View.GONE);
            download.setText("已下载");
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playLocal(downloadInfo);
                }
            });
            if (map.get(downloadInfo.getUrl())==null){
                Log.d(TAG, "onSuccess: 下载视频完成");
                map.put(downloadInfo.getUrl(), downloadInfo);
                BookVideoInfo tag = new BookVideoInfo();
                tag.setUrl(downloadInfo.getFileSavePath());
                tag.setVideoName(downloadInfo.getBookName());
                tag.setSubject(subject);
                sendBroad(downloadInfo);
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
        }


    }

    class ViewHolder {
        private ImageView icon;// 封面
        private TextView tittle;

        private TextView grade;

        private TextView download;
    }

    private List<ExtraInfo> allVideos = new ArrayList<ExtraInfo>();
    String[] parts = {"-A","-B","-C","-D","-E","-F","-G"};
}
