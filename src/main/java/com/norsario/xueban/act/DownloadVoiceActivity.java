/*
 * Lists download records held by the xUtils DownloadManager, excluding type-2 (video) entries,
 * with per-row progress, size, pause/start, open and delete controls. Each row gets its own
 * DownloadItemViewHolder, which is also handed to the manager as the progress callback. When a
 * download succeeds, the holder starts a ZipTask that extracts the archive next to itself off the
 * main thread. On success, the task deletes the archive, sends a broadcast for type-0 books, and
 * turns the row button into an open action. Deleting a row removes the record from the manager and
 * the list and broadcasts the removal.
 */
package com.norsario.xueban.act;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cm.nate.ilesson.Menu;

import com.norsario.ui.act.VideoPayerActivity;
import com.norsario.ui.fragment.TongBuFragment;
import com.norsario.xueban.R;
import com.norsario.xueban.utils.ZipTool;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;
import org.xutils.download.DownloadViewHolder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class DownloadVoiceActivity extends Activity{

    private DownloadManager mDownloadManager;
    private List<DownloadInfo> mAllDownloadInfos;
    private DownloadAdapter mDownloadAdapter;
    private ListView download_list;
    private List<DownloadInfo> downloadInfos;
    /**
     * Save paths whose extraction has already been started; entries are never removed, so each
     * archive is unzipped at most once per activity instance.
     */
    private Map<String,String> zipMap;
    public SharedPreferences shared;
    public static final String BOOK_DOWNLOAD_FINISH="book_download_finish";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_download_manager);
        findViewById(R.id.download_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        download_list= (ListView) findViewById(R.id.download_list);
        mDownloadManager= DownloadManager.getInstance();
        zipMap=new HashMap<String, String>();
        updateData();
    }

    /**
     * Rebuilds the list from the manager and installs a fresh adapter. Records need a non-empty
     * URL and book name and a type other than 2, and duplicates are dropped according to
     * DownloadInfo.equals.
     */
    public void updateData(){
        mAllDownloadInfos = mDownloadManager.getInfos();
        downloadInfos=new ArrayList<DownloadInfo>();
        for (DownloadInfo downloadInfo:mAllDownloadInfos){
            if (!TextUtils.isEmpty(downloadInfo.getUrl())&&!TextUtils.isEmpty(downloadInfo.getBookName())
                    &&!downloadInfos.contains(downloadInfo)&&downloadInfo.getBookType()!=2){
                downloadInfos.add(downloadInfo);
                System.out.println(downloadInfo);
            }
        }
        mDownloadAdapter=new DownloadAdapter(downloadInfos);
        download_list.setAdapter(mDownloadAdapter);
    }

    /**
     * Relabels the button as open and replaces its click handler. Type 0 opens Menu with the
     * extracted folder path from ZipTool, type 2 opens the video player with the saved file, and
     * any other type does nothing on click.
     */
    private void setOpenClick(final DownloadInfo downloadInfo, final TextView tv){
        tv.setText("打开");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadInfo.getBookType() != 1) {
                    if (downloadInfo.getBookType() == 0) {
                        Intent intent = new Intent();
                        intent.setClass(getApplication(), Menu.class);
                        intent.putExtra("name", downloadInfo.getBookName());
                        intent.putExtra("path", ZipTool.getFilePath(downloadInfo.getFileSavePath()));
                        intent.putExtra("id", downloadInfo.getBookId());
                        startActivity(intent);
                    } else if (downloadInfo.getBookType() == 2) {
                        Intent intent = new Intent(getApplication(), VideoPayerActivity.class);
                        intent.putExtra("url", downloadInfo.getFileSavePath());
                        intent.putExtra("has_excise", true);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Starts extraction only for a path not yet in zipMap and only if the archive file exists. The
     * path is recorded before that existence check, so a missing file is not retried later.
     */
    private void performUnZip(DownloadInfo downloadInfo, TextView btn, TextView state){
        String path=downloadInfo.getFileSavePath();
        if (zipMap.get(path)==null) {
            if (zipMap.get(path)==null){
                zipMap.put(path,path);
                File file=new File(path);
                if (file.exists()) {
                    ZipTask zipTask = new ZipTask(path, downloadInfo, btn, state);
                    zipTask.execute(path);
                }
            }
        }
    }

    class DownloadAdapter extends BaseAdapter{
        private List<DownloadInfo> data;
        public DownloadAdapter(List<DownloadInfo> data) {
            this.data=data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final DownloadInfo downloadInfo = data.get(position);
            // Inflates a new row on every call instead of reusing convertView, so each row's
            // holder is always bound to the DownloadInfo at this position.
            View view=getLayoutInflater().inflate(R.layout.download_item,null);

            final DownloadItemViewHolder downloadItemViewHolder=new DownloadItemViewHolder(view,downloadInfo);
            downloadItemViewHolder.img.setBackgroundResource(R.drawable.ico);
            downloadItemViewHolder.bookName.setText(downloadInfo.getBookName());
            downloadItemViewHolder.progress.setProgress(downloadInfo.getProgress());

            // Converts bytes to megabytes rounded to two places; for example, 3,000,000 bytes
            // gives 2.861…, shown as "2.86M".
            double fl= (double) downloadInfo.getFileLength()/1048576;

            BigDecimal b=new BigDecimal(fl);
            double f2= b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
            downloadItemViewHolder.fileLengh.setText(f2+"M");
            // The percentage is shown only while below 100; finished rows clear the text just
            // below.
            if (downloadInfo.getProgress()!=100) {
                downloadItemViewHolder.state.setText(downloadInfo.getProgress() + "%");
            }
            if (downloadInfo.getState()==DownloadState.FINISHED){
                downloadItemViewHolder.btn1.setText("打开");
                downloadItemViewHolder.progress.setVisibility(View.GONE);
                setOpenClick(downloadInfo,downloadItemViewHolder.btn1);
                downloadItemViewHolder.state.setText("");
            }else if (downloadInfo.getState()==DownloadState.STARTED||downloadInfo.getState()==DownloadState.WAITING){
                // The label is "pause" because tapping it will stop the running download.
                downloadItemViewHolder.btn1.setText("暂停");
                // A download already in STARTED or WAITING state is handed the newly built holder each time
                // the row is rebuilt.
                mDownloadManager.startDownload2(downloadInfo, downloadItemViewHolder);
            }else {
                downloadItemViewHolder.btn1.setText("开始");
            }
            intIcon(downloadItemViewHolder.img,downloadItemViewHolder.text_num,downloadInfo.getBookType());
            // Delete removes the record from the manager and this list, refreshes the rows, and
            // broadcasts BOOK_DELETE_BROADCAST with the removed DownloadInfo so other screens can
            // react.
            downloadItemViewHolder.btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDownloadManager.delete(downloadInfo);
                    downloadInfos.remove(downloadInfo);
                    mDownloadAdapter.notifyDataSetChanged();
                    Intent intent=new Intent(TongBuFragment.BOOK_DELETE_BROADCAST);
                    intent.putExtra("book",downloadInfo);
                    sendBroadcast(intent);
                }
            });
            return view;
        }

    }

    /**
     * Colours the icon and sets a one-character badge for each book type; any type not listed
     * falls back to the red "字" badge.
     */
    private void intIcon(ImageView icon, TextView text_num,int type){
        //bookType  0 语音 1 课件 2 视频
        switch (type){
            case 2:
                icon.setBackgroundColor(Color.argb(255, 80, 197, 230));
                text_num.setText("视");
                break;
            case 1:
                icon.setBackgroundColor(Color.argb(255, 173, 61, 205));
                text_num.setText("课");
                break;
            case 0:
                icon.setBackgroundColor(Color.argb(255, 38, 203, 111));
                text_num.setText("互");
                break;
            case 5:
                icon.setBackgroundColor(Color.argb(255, 38, 143, 111));
                text_num.setText("经");
                break;
            case 10:
                icon.setBackgroundColor(Color.argb(255, 102, 221, 159));
                text_num.setText("快");
                break;
            case 7:
                icon.setBackgroundColor(Color.argb(255, 134, 141, 111));
                text_num.setText("有");
                break;
           default:
               icon.setBackgroundColor(Color.argb(255, 227, 43, 63));
               text_num.setText("字");
               break;
        }
    }

    /**
     * Extracts a downloaded archive in the background and updates the row's button and state text
     * on the main thread when done.
     */
    class ZipTask extends AsyncTask<String,Integer,Boolean>{
        String path;
        DownloadInfo downloadInfo;
        TextView btn;
        TextView state;
        public ZipTask(String path, DownloadInfo downloadInfo, TextView btn, TextView state){
           this.path=path;
           this.downloadInfo=downloadInfo;
           this.btn=btn;
           this.state=state;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On success the archive is deleted and the button switches to open; on failure the
            // row keeps showing the unzipping text.
            if (aBoolean){
                File file=new File(path);
                file.delete();
                setOpenClick(downloadInfo,btn);
                state.setText("");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Uses the path field rather than params. It extracts into a folder named like the archive
         * without its last extension, for example ".../a.zip" into ".../a". A path with no dot
         * makes substring throw, which the catch turns into false.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean is=false;
            try {
                ZipTool.unZipFile(path,path.substring(0,path.lastIndexOf(".")));
                // Only type-0 books announce themselves with BOOK_DOWNLOAD_BROADCAST after
                // extraction.
                if (downloadInfo.getBookType()==0){
                    Intent intent=new Intent(TongBuFragment.BOOK_DOWNLOAD_BROADCAST);
                    intent.putExtra("book",downloadInfo);
                    sendBroadcast(intent);
                }
                is=true;
            } catch (Exception e) {
                e.printStackTrace();
                is=false;
            }
            return is;
        }

    }

    /**
     * Row holder that the manager also uses as its download callback, so progress and completion
     * land directly on this row's views.
     */
    class DownloadItemViewHolder extends DownloadViewHolder {

        @ViewInject(R.id.shop_item_icon)
        private ImageView img;
        @ViewInject(R.id.download_name)
        private TextView bookName;
        @ViewInject(R.id.download_progress)
        private ProgressBar progress;
        @ViewInject(R.id.download_size)
        private TextView fileLengh;
        @ViewInject(R.id.download_state)
        private TextView state;
        @ViewInject(R.id.download_pause)
        private TextView btn1;
        @ViewInject(R.id.download_delete)
        private TextView btn2;
        @ViewInject(R.id.shop_item_num)
        private TextView text_num;
         /**
          * The super constructor receives the row view and the DownloadInfo; the methods below
          * read the inherited downloadInfo field.
          */
         public DownloadItemViewHolder(View view, DownloadInfo downloadInfo) {
            super(view, downloadInfo);
        }
        @Event(R.id.download_pause)
        private void toggleEvent(View view) throws DbException {

            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:// 停止下载
                    // 停止下载任务
                    System.out.println("stop1="+downloadInfo.getProgress());
                    // Stopping a running or queued download flips the label back to "start".
                    mDownloadManager.stopDownload(downloadInfo);
                    System.out.println(downloadInfo.getUrl());
                    System.out.println("stop2="+downloadInfo.getProgress());
                    btn1.setText("开始");
                    break;
                case ERROR:
                case STOPPED:// 开始下载
                    // 开始下载任务
                    System.out.println("start1="+downloadInfo.getProgress());
                    // Restarts only when the record has a book name, yet the label becomes "pause"
                    // either way.
                    if (downloadInfo.getBookName()!=null)
                    mDownloadManager.startDownload2(downloadInfo, this);
                    System.out.println(downloadInfo.getUrl());
                    System.out.println("start2="+downloadInfo.getProgress());
                    btn1.setText("暂停");
                    break;
                case FINISHED:
                    // Rebinding through setOpenClick replaces this toggle with the open action for
                    // a finished download.
                    setOpenClick(downloadInfo,btn1);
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

        /**
         * Ignores total and current and reads the progress and length stored on downloadInfo,
         * using the same MB rounding as getView.
         */
        @Override
        public void onLoading(long total, long current) {
            state.setText(downloadInfo.getProgress() + "%");
            progress.setProgress(downloadInfo.getProgress());
            double fl= (double) downloadInfo.getFileLength()/1048576;

            BigDecimal b=new BigDecimal(fl);
            double f2= b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
            fileLengh.setText(f2+"M");
        }

        @Override
        public void onSuccess(File result) {
            // Extraction runs asynchronously, so the "unzipping" text set below appears before
            // ZipTask's onPostExecute clears it.
            performUnZip(downloadInfo,btn1,state);
            progress.setVisibility(View.GONE);
            state.setText("正在解压");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }
    }
}
