/*
 * Shows a grid bookshelf of downloads that the xUtils DownloadManager reports as FINISHED,
 * followed by one placeholder cell that opens the shop. Tapping a real book starts MusicPlayerNew
 * with its save path and name. onCreate registers a broadcast receiver, and onDestroy unregisters
 * it. When the receiver gets a DOWNLOAD_SUCCESS intent, it inserts the DownloadInfo carried under
 * DOWNLOAD_INFO into the same list the adapter reads, just ahead of the placeholder, and refreshes
 * the grid.
 */
package com.norsario.xueban.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsario.ui.act.BaseActivity;
import com.norsario.ui.act.Main;
import com.norsario.xueban.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;

public class BookShellActivity extends BaseActivity {
    /**
     * Every record the DownloadManager holds, in any state; it is only read once, to build mDatas.
     */
    private List<DownloadInfo> mAllDownloadInfos;
    /**
     * Backing list shared by BookAdapter and the receiver; the placeholder mDefualt must stay as
     * its last element.
     */
    private List<DownloadInfo> mDatas;
    private BookAdapter mBookAdapter;
    private GridView mGridView;
    /**
     * Action the receiver listens for; the sender is expected to put a serializable DownloadInfo
     * under DOWNLOAD_INFO.
     */
    public static final String DOWNLOAD_SUCCESS="download_success";
    public static final String DOWNLOAD_INFO="download_info";
    /**
     * Placeholder entry, recognised everywhere by reference identity rather than by its book name.
     */
    private DownloadInfo mDefualt;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookshell);
        mGridView= (GridView) findViewById(R.id.grid_book);
        // A fully transparent selector suppresses the grid's default press highlight.
        mGridView.setSelector(new ColorDrawable(0));
        IntentFilter intentFilter=new IntentFilter(DOWNLOAD_SUCCESS);
        // From API 33 a receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED keeps
        // it closed to broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver,intentFilter);
        }
        DownloadManager downloadManager= DownloadManager.getInstance();
        mAllDownloadInfos = downloadManager.getInfos();
        mDefualt = new DownloadInfo();
        mDefualt.setBookName("defualt");
        mDatas=new ArrayList<DownloadInfo>();
        for (DownloadInfo downloadInfo : mAllDownloadInfos) {
            // Keeps only records that have a URL and have finished downloading, so paused, failed
            // or URL-less entries never appear on the shelf.
            if (!TextUtils.isEmpty(downloadInfo.getUrl())&&downloadInfo.getState()== DownloadState.FINISHED){
                mDatas.add(downloadInfo);
            }
        }
        // Added last so the add-book cell always trails the real books; the receiver's size()-1
        // insert depends on this.
        mDatas.add(mDefualt);

        mBookAdapter=new BookAdapter(mDatas);
        mGridView.setAdapter(mBookAdapter);


        findViewById(R.id.xueban_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Adapter over the shared list; it holds the reference rather than a copy, so changes made by
     * the receiver show up after notifyDataSetChanged.
     */
    class BookAdapter extends BaseAdapter {
        private List<DownloadInfo> lists;
        public BookAdapter(List<DownloadInfo> lists){
            this.lists=lists;
        }
        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DownloadInfo info=lists.get(position);
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag, so every field below must be
            // reset on each call.
            if (convertView==null){
                holder=new ViewHolder();
                convertView=getLayoutInflater().inflate(R.layout.book_item_xueban,null);
                holder.tv=(TextView) convertView.findViewById(R.id.book_nm);
                holder.img=(ImageView) convertView.findViewById(R.id.item_cover);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.load_defualt).cacheInMemory(true).cacheOnDisk(true);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Cover is 25.3% of Main.WIDTH wide, with height at width/0.7; for example, a WIDTH of
            // 720 gives 182 by 260.
            int width = (int) (Main.WIDTH * 0.253);
            int height = (int) (width / 0.7);

            layoutParams.width = width;
            layoutParams.height = height;
            holder.img.setLayoutParams(layoutParams);
            holder.tv.setText(info.getBookName());
            // The placeholder gets the add icon and empty text; clearing the text matters because
            // a recycled row may still show a book name.
            if (info!=mDefualt) {
                ImageLoader.getInstance().displayImage(info.getImgUrl(), holder.img, builder.build());
            }else {
                holder.img.setImageResource(R.drawable.main_book_add);
                holder.tv.setText("");
            }
            // The listener is rebound on every call because a recycled row may now represent a
            // different entry.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info!=mDefualt) {
                        Intent intent = new Intent(BookShellActivity.this, MusicPlayerNew.class);
                        intent.putExtra("path", info.getFileSavePath());
                        intent.putExtra("name", info.getBookName());
                        startActivity(intent);
                    }else {
                        Intent intent=new Intent(BookShellActivity.this, ShopNew.class);
                        intent.putExtra("item",1);
                        startActivity(intent);
                    }
                }
            });
            // Returning true consumes long presses so they trigger nothing else.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            return convertView;
        }
    }


    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only DOWNLOAD_SUCCESS is registered in the filter, so this check guards against any
            // other action reaching the receiver.
            if (intent.getAction().equals(DOWNLOAD_SUCCESS)){
                System.out.println("onReceive");
                DownloadInfo downloadInfo= (DownloadInfo) intent.getSerializableExtra(DOWNLOAD_INFO);
                // insert before the trailing "add book" entry
                mDatas.add(mDatas.size()-1,downloadInfo);
                // Refreshes the grid; the adapter shares mDatas, so the new entry appears
                // immediately.
                mBookAdapter.notifyDataSetChanged();
            }
        }
    };

    class ViewHolder{
        ImageView img;
        TextView tv;
    }
}
