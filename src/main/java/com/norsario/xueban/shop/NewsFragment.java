/*
 * Shows one tab of the shop's resource list: rows are filtered from the hosting ShopNew activity's
 * resources, and each row can be downloaded, unpacked and opened. onCreate reads the tab index
 * from the arguments, snapshots every DownloadInfo keyed by URL and registers for book broadcasts.
 * onCreateView shows dialog 1 and filters on a worker thread, and handler message 0 then attaches
 * the adapter. getView builds each row by shopActivity.item and starts downloads through the
 * DownloadManager singleton with a DownloadItemViewHolder as callback; on success ZipTask unpacks,
 * broadcasts and deletes the zip, and handler message 1 relabels the row. The Slide listener jumps
 * the list to a grade or a pinyin initial.
 */
package com.norsario.xueban.shop;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cm.nate.ilesson.Menu;

import com.norsario.scanner.model.Resource;
import com.norsario.ui.act.WordLearnActivity;
import com.norsario.ui.fragment.TongBuFragment;
import com.norsario.xueban.Consts;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActBookMenu;
import com.norsario.xueban.act.MusicPlayerNew;
import com.norsario.xueban.act.ShopNew;
import com.norsario.xueban.lib.utils.FileTool;
import com.norsario.xueban.reader.Read;
import com.norsario.xueban.shop.pinyin.PinYinTool;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.utils.ZipTool;

import java.io.File;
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

/**
 * The lint suppression is needed because of the extra constructor: when the system recreates this
 * fragment it uses the no-argument constructor, so the Slide listener is registered only when the
 * fragment is built directly with a Slide.
 */
@SuppressLint("ValidFragment")
public class NewsFragment extends Fragment implements Slide.OnSlideChangeListener {
    /**
     * The system uses this constructor on re-creation; no Slide listener is registered on that
     * path, so onSlideChange is not called for such an instance.
     */
    public NewsFragment() {

    }

    /**
     * Registration makes this fragment receive onSlideChange whenever the Slide moves.
     */
    public NewsFragment(Slide slide) {
        slide.registerListener(this);
    }

    /**
     * Replaces the map with a new one built from every stored download record, keyed by URL; if
     * two records share a URL, the later one wins. Adapter rows look up their state by the exact
     * URL string they build, so a row with a different URL prefix finds nothing.
     */
    private void query() {
        mDownloadManager = DownloadManager.getInstance();
        List<DownloadInfo> downloadInfos = mDownloadManager.getInfos();
        map = new HashMap<String, DownloadInfo>();
        for (DownloadInfo downloadInfo : downloadInfos) {
            map.put(downloadInfo.getUrl(), downloadInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "item" argument selects the sub-tab filter used by all the getXxxData methods; with
        // no arguments the first tab (0) is used.
        Bundle b = getArguments();
        // The map must exist before the adapter's first getView call, which reads it without a
        // null check.
        query();
        childItem = b != null ? b.getInt("item") : 0;
        super.onCreate(savedInstanceState);
        // The host must be a ShopNew, or this cast throws; the filters and row builders all read
        // item, resType and resources from it.
        shopActivity = (ShopNew) getActivity();
        // zipMap marks zip paths whose unpacking has started; performUnZip checks it and
        // onPostExecute clears it.
        zipMap = new HashMap<String, String>();
        // Any of these three actions triggers fresh(); ZipTask sends two of them itself, so a
        // finished unpack refreshes this list as well.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TongBuFragment.BOOK_BROADCAST);
        intentFilter.addAction(TongBuFragment.BOOK_DOWNLOAD_BROADCAST);
        intentFilter.addAction(TongBuFragment.BOOK_DELETE_BROADCAST);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void fresh() {
        query();
        adapter.notifyDataSetChanged();
    }

    /**
     * A Handler built with no argument binds to the looper of the thread that constructs the
     * fragment; both messages touch views, so that has to be the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 comes from loadData after filtering; the adapter is attached only now, so
            // getCount reads the finished list, and dialog 1 opened in onCreateView is dismissed.
            if (msg.what == 0) {
                shopActivity.removeDialog(1);
                listView.setAdapter(adapter);

            } else if (msg.what == 1) {
                currentView.setText("打开");
                adapter.notifyDataSetChanged();

                Log.d(TAG,"msg.what == 1");
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the same activity.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * All three registered actions lead to the same full refresh; the intent's extras are not read
     * here.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so the adapter can be notified directly.
            fresh();
        }

    };

    /**
     * Fills resources for the current tab according to the shop section; for any other section
     * value the field is left untouched (null on first load), and getCount then reports zero rows.
     */
    private void getResourceByItemAndChildItem() {
        switch (shopActivity.item) {
            case 0:
                getDataBySubject();
                break;
            case 1:
                getListenData();
                break;
            case 5:
                getReaderData();
                break;
            case 7:
                getReaderVoiceData();
                break;
            case 10:
                getQuickReaderData();
                break;
        }
    }

    /**
     * 快速阅读
     */
    private void getQuickReaderData() {
        // Tab n keeps the rows whose info parses to n + 1, e.g. childItem 1 keeps type 2; info
        // that is null or not numeric leaves type at 0, which matches no tab, so such rows are
        // never shown.
        resources = new ArrayList<Resource>();
        for (int i = 0; i < shopActivity.resources.size(); i++) {
            Resource res = shopActivity.resources.get(i);
            String info = res.getInfo();
            int type = 0;
            try {
                type = Integer.parseInt(info);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (0 == childItem && 1 == type) {
                resources.add(res);
            }
            if (1 == childItem && 2 == type) {
                resources.add(res);
            }
            if (2 == childItem && 3 == type) {
                resources.add(res);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void getListenData() {
        // Tab n keeps the rows whose type equals n, for tabs 0 to 3; empty info and info that is
        // not numeric both end up as type 0, so those rows land in the first tab.
        resources = new ArrayList<Resource>();
        for (int i = 0; i < shopActivity.resources.size(); i++) {
            Resource res = shopActivity.resources.get(i);
            String info = res.getInfo();
            if (TextUtils.isEmpty(info)) {
                info = "0";
            }
            int type = 0;
            try {
                type = Integer.parseInt(info);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (childItem == 0 && type == 0) {
                resources.add(res);
            }
            if (1 == childItem && 1 == type) {
                resources.add(res);
            }
            if (2 == childItem && 2 == type) {
                resources.add(res);
            }
            if (3 == childItem && type == 3) {
                resources.add(res);
            }
        }
    }

    private static final String TAG = "NewsFragment";

    /**
     * Tabs are grade bands: tab 0 keeps grades up to 7, tab 1 keeps 8 to 10 and tab 2 keeps 11 and
     * above; a grade-9 resource appears only in tab 1.
     */
    private void getReaderData() {
        resources = new ArrayList<Resource>();
        for (int i = 0; i < shopActivity.resources.size(); i++) {
            Resource res = shopActivity.resources.get(i);
            if (childItem == 0 && res.getGrade() < 8) {
                resources.add(res);
            }
            if (1 == childItem && res.getGrade() > 7 && res.getGrade() < 11) {
                resources.add(res);
            }
            if (2 == childItem && res.getGrade() > 10) {
                resources.add(res);
            }
        }
    }

    /**
     * Tabs 0 and 1 filter by the info type (0 and 1), and tab 0 also drops grade 1; any other tab
     * takes exactly the grade-1 rows whatever their info, so a grade-1 row with info "0" appears
     * only there.
     */
    private void getReaderVoiceData() {
        resources = new ArrayList<Resource>();
        for (int i = 0; i < shopActivity.resources.size(); i++) {
            Resource res = shopActivity.resources.get(i);
            if (childItem == 0 || childItem == 1) {
                String info = res.getInfo();
                int type = 0;
                try {
                    type = Integer.parseInt(info);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Unparsable info counts as type 0 here, so such rows fall into tab 0 unless their
                // grade is 1.
                if (childItem == 0 && type == 0 && res.getGrade() != 1) {
                    resources.add(res);
                }
                if (1 == childItem && 1 == type) {
                    resources.add(res);
                }
            } else {
                if (res.getGrade() == 1) {
                    resources.add(res);
                }
            }
        }
    }

    /**
     * Tab n keeps the rows whose subject code is n + 1, e.g. tab 2 keeps subject 3.
     */
    private void getDataBySubject() {
        resources = new ArrayList<Resource>();
        for (int i = 0; i < shopActivity.resources.size(); i++) {
            Resource res = shopActivity.resources.get(i);
            if (childItem == 0 && 1 == res.getSubject()) {
                resources.add(res);
            }
            if (1 == childItem && 2 == res.getSubject()) {
                resources.add(res);
            }
            if (2 == childItem && 3 == res.getSubject()) {
                resources.add(res);
            }
        }
        // This local map hides the download map field; it maps each name to its row index, and
        // when names repeat, the last row's index wins.
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < resources.size(); i++) {
            map.put(resources.get(i).getName(), i);
        }
        setReaderMap(map);
    }

    /**
     * 模糊匹配查找
     *
     * @param key 输入的文字
     */
    public void searchBook(String key) {
        // resources must already be set (after loadData), because isEmpty is called on it; the row
        // with the highest Similarity score is selected, ties keep the earlier row, and if every
        // score is 0 the list jumps to row 0.
        if (!resources.isEmpty()) {
            double max = 0.0;
            int currentIndex = 0;
            for (int i = 0; i < resources.size(); i++) {
                Resource info = resources.get(i);
                String name = info.getName();
                double tempName = Similarity.SimilarDegree(name, key);
                if (tempName > max) {
                    max = tempName;
                    currentIndex = i;
                }
            }
            listView.setSelection(currentIndex);
        }
    }

    /**
     * Only getDataBySubject assigns this map, so it stays null for the other sections.
     */
    public Map<String, Integer> getReaderMap() {
        return readerMap;
    }

    public void setReaderMap(Map<String, Integer> readerMap) {
        this.readerMap = readerMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is the ListView itself, inflated with no parent.
        listView = (ListView) shopActivity.getLayoutInflater().inflate(
                R.layout.shop_list, null);

        // Dialog 1 stays up until the handler receives message 0 from the loader thread.
        shopActivity.showDialog(1);

        loadData();

        return listView;
    }

    /**
     * Filtering runs on a plain thread and writes resources there; the list first reads it after
     * the handoff through message 0, when the adapter is attached.
     */
    public void loadData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                getResourceByItemAndChildItem();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * 查找名称包含在输入文字中的资源，并记录其位置
     *
     * @param str 输入的文字
     * @return 是否找到
     */
    public boolean search(String str) {
        // This is reverse containment: the input must contain the whole resource name, e.g. the
        // input "open Grade 3 Maths" matches the name "Grade 3 Maths"; the first match wins and
        // its tab and position go to ShopNew. An empty name matches any input.
        if (null != resources && resources.size() > 0) {
            for (int i = 0; i < resources.size(); i++) {
                String name = resources.get(i).getName();
                if (str.contains(name)) {
                    ((ShopNew) shopActivity).find = true;
                    ((ShopNew) shopActivity).currentItem = childItem;
                    ((ShopNew) shopActivity).pos = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Positions index resources, the same list the adapter shows.
     */
    public void setSelect(int p) {
        listView.setSelection(p);
    }

    private void openReadBook(DownloadInfo downloadInfo) {
        Intent intent = new Intent(getActivity(), Read.class);
        // String.replace removes every ".zip" in the saved path to get the unpacked folder, from
        // which FileTool.getBook resolves the book file.
        String path = FileTool.getBook(downloadInfo.getFileSavePath().replace(
                ".zip", ""));
        File file = new File(path);
        Log.d(TAG,"openReadBook=" + path);
        Log.d(TAG,"openReadBook--file.exists()=" + file.exists());
        // If the book file is absent, nothing is launched and the tap has no visible effect.
        if (file.exists()) {
            intent.putExtra("title", downloadInfo.getBookName());
            intent.putExtra("path", path);
            startActivity(intent);
        }
    }

    /**
     * zipMap keeps the unpacking of one zip path to a single task even if onSuccess fires more
     * than once; no task starts when the zip file is absent.
     */
    private void performUnZip(DownloadItemViewHolder holder) {
        String path = holder.downloadInfo.getFileSavePath();
        if (zipMap.get(path) == null && zipMap.get(path) == null) {
            zipMap.put(path, path);
            File file = new File(path);
            if (file.exists()) {
                ZipTask myTask = new ZipTask(path, holder);
                myTask.execute(path);
            }
        }
    }

    /**
     * Unpacks a downloaded zip off the main thread and reports back on it; path and holder are
     * bound at construction, and the execute() argument is not read.
     */
    class ZipTask extends AsyncTask<String, Integer, Boolean> {

        String path;
        DownloadItemViewHolder holder;

        public ZipTask(String zipBookPath, DownloadItemViewHolder holder) {
            this.path = zipBookPath;
            this.holder = holder;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            try {
                // The target folder is the path without its last extension, e.g. "/root/Book.zip"
                // unpacks into "/root/Book"; a path with no dot makes substring throw, which the
                // catch below turns into a failure result.
                boolean b = ZipTool.unZipFile(path,
                        path.substring(0, path.lastIndexOf(".")));
                if (b) {
                    // Type 0 broadcasts the download action with the record as the "book" extra,
                    // types 1 and 5 send the plain book action, and other types send nothing;
                    // getActivity() returning null after detach throws here and is caught as a
                    // failure.
                    if (holder.downloadInfo.getBookType() == 0) {
                        Intent intent = new Intent(
                                TongBuFragment.BOOK_DOWNLOAD_BROADCAST);
                        intent.putExtra("book", holder.downloadInfo);
                        getActivity().sendBroadcast(intent);
                    } else if (holder.downloadInfo.getBookType() == 1) {
                        Intent intent = new Intent(
                                TongBuFragment.BOOK_BROADCAST);
                        getActivity().sendBroadcast(intent);

                    } else if (holder.downloadInfo.getBookType() == 5) {
                        Intent intent = new Intent(
                                TongBuFragment.BOOK_BROADCAST);
                        getActivity().sendBroadcast(intent);

                    }
                    // The archive is removed only after a successful extraction, so a failed
                    // unpack leaves the zip on disk.
                    File file = new File(path);
                    file.delete();
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            zipMap.remove(path);
            if (!result) {
                // On failure the row keeps a failure label and no broadcast has been sent.
                holder.btn1.setText("解压失败");
                Toast.makeText(holder.btn1.getContext(), "解压失败",
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (result) {
                // The record is put back into the map so the redraw rebuilds this row as finished.
                currentView = holder.btn1;
                map.put(holder.downloadInfo.getUrl(), holder.downloadInfo);
                handler.sendEmptyMessage(1);

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d(TAG,"values=" + values);
        }

    }

    /**
     * Per-row download callback: the annotated fields are bound by id to the row view given to the
     * constructor, and the callbacks rewrite the download label as the state changes.
     */
    class DownloadItemViewHolder extends DownloadViewHolder {
        @ViewInject(R.id.download)
        public TextView btn1;
        @ViewInject(R.id.online_open)
        public TextView open;
        @ViewInject(R.id.space)
        public TextView space;

        /**
         * Bound by annotation to the download view: waiting or started downloads are stopped, and
         * failed or stopped ones restart with this holder as callback; finished and other states
         * do nothing. These labels are overwritten by later callbacks such as onStarted.
         */
        @Event(R.id.download)
        private void toggleEvent(View view) throws DbException {
            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:
                    mDownloadManager.stopDownload(downloadInfo);
                    btn1.setText("暂停");
                    Log.d(TAG,"case STARTED:");
                    break;
                case ERROR:
                case STOPPED:
                    mDownloadManager.startDownload2(downloadInfo,
                            DownloadItemViewHolder.this);
                    btn1.setText("开始");
                    break;
            }
        }

        public DownloadItemViewHolder(View view, DownloadInfo downloadInfo) {
            super(view, downloadInfo);
        }

        @Override
        public void update(DownloadInfo downloadInfo) {
            super.update(downloadInfo);
        }

        @Override
        public void onWaiting() {
            btn1.setText("等待");
        }

        @Override
        public void onStarted() {
            btn1.setText("开始");
        }

        @Override
        public void onLoading(long total, long current) {
            // The percentage comes from the record's own progress, not from the total and current
            // arguments.
            btn1.setText("下载(" + downloadInfo.getProgress() + "%)");
        }

        @Override
        public void onSuccess(File result) {
            // Unpacking starts first; the click listener is then swapped for a toast, so taps
            // during unpacking cannot toggle the download. The open label appears later through
            // handler message 1.
            performUnZip(this);
            btn1.setText("正在解压");
            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "正在解压请稍等！",
                            Toast.LENGTH_LONG).show();
                }
            });

        }

        /**
         * Errors and cancels leave the label as the last callback set it.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }
    }

    /**
     * Set in onPostExecute just before message 1, and read by the handler to relabel that row.
     */
    private TextView currentView;

    public BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Zero rows until a filter has run, so the list is empty while loading.
            return resources != null ? resources.size() : 0;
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A new row is inflated on every call, so the holders and listeners created below
            // belong to that row only and capture its final locals.
            View view = getActivity().getLayoutInflater().inflate(
                    R.layout.shop_item_new, null);
            final Cover cover = (Cover) view.findViewById(R.id.cover);
            final TextView name = (TextView) view.findViewById(R.id.name);
            name.setSelected(true);
            final TextView download = (TextView) view.findViewById(R.id.download);
            final Resource res = resources.get(position);
            cover.binderResource(res);
            TextView grade = (TextView) view.findViewById(R.id.grade);
            TextView subject = (TextView) view.findViewById(R.id.subject);
            TextView bak = (TextView) view.findViewById(R.id.bak);
            final TextView open = (TextView) view.findViewById(R.id.online_open);
            final TextView space = (TextView) view.findViewById(R.id.space);

            final View bottom = view.findViewById(R.id.buttom);
            // For resource types 8 and 3 the bottom bar and the note text are hidden.
            if (shopActivity.resType == 8
                    || shopActivity.resType == 3) {
                bottom.setVisibility(View.GONE);
                bak.setVisibility(View.GONE);
            }

            bak.setSelected(true);
            name.setText(res.getName());
            // Grade and subject codes index the Consts arrays directly, so they must be in range.
            // The click set here opens the online menu; the branches below replace it when they
            // call setOnClickListener again, since the last listener set wins.
            if (shopActivity.item == 0 || shopActivity.item == 1) {
                grade.setText(Consts.grades[res.getGrade()]);
                subject.setText(Consts.subjects[res.getSubject()]);
                download.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(shopActivity, ActBookMenu.class);
                        intent.putExtra("subject", res.getSubject());
                        intent.putExtra("name", res.getName());
                        intent.putExtra("id", res.getId());
                        startActivity(intent);
                    }
                });
            }

            if (shopActivity.item == 1) {// 听说广场
                grade.setText(Consts.grades[res.getGrade()]);
                subject.setText(Consts.subjects[res.getSubject()]);
                // The download map is keyed by exact URL, so this key must equal the URL passed to
                // startDownload below.
                String url = "http://d.shop.example/book-service" + res.getDownload_url();
                DownloadInfo downloadInfo = map.get(url);
                new DownloadItemViewHolder(view, downloadInfo);
                if (downloadInfo != null) {
                    // A finished download opens through openBook; any other state only shows the
                    // downloading label and keeps the menu listener set above.
                    if (downloadInfo.getState() == DownloadState.FINISHED) {
                        download.setText("打开");

                        download.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openBook(downloadInfo);
                            }
                        });

                    } else {
                        download.setText("下载中");
                    }

                } else {
                    System.out.println("下载");
                    download.setText("下载");
                    // The label doubles as state: a download starts only while the text is still
                    // the download label, so a second tap after it switches to downloading does
                    // nothing.
                    download.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                if (download.getText().toString().equals("下载")) {
                                    String url = "http://d.shop.example/book-service"
                                            + res.getDownload_url();
                                    String path = FileTool
                                            .getRootDir("/ilesson_shareeducation");
                                    StringBuilder sb = new StringBuilder(path);
                                    path = FileTool.getDir(sb
                                            .append("/同步朗读/").toString());
                                    // The file goes under the read-aloud folder as the sanitized
                                    // name with parentheses removed plus ".zip"; the new holder
                                    // becomes the callback that updates this row's label.
                                    mDownloadManager
                                            .startDownload(
                                                    url,
                                                    "http://d.shop.example/book-service"
                                                            + res.getImage_url(),
                                                    path
                                                            + fileNameOf(res.getName())
                                                            .replace("(",
                                                                    "")
                                                            .replace(")", "")
                                                            + ".zip", res
                                                            .getName(), true, true,
                                                    new DownloadItemViewHolder(
                                                            view,
                                                            map.get(url)),
                                                    shopActivity.item,
                                                    res.getId());
                                    Toast.makeText(getActivity(), "已加入下载列表",
                                            Toast.LENGTH_LONG).show();

                                    download.setText("下载中");
                                }

                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

            } else if (shopActivity.item == 0) {
                // In this section the online-open button is always shown and plays the resource
                // online, whatever the download state.
                open.setVisibility(View.VISIBLE);
                space.setVisibility(View.VISIBLE);
                grade.setText(Consts.grades[res.getGrade()]);
                subject.setText(Consts.subjects[res.getSubject()]);
                // This section's key uses the shorter prefix, so its records differ from those of
                // sections 1 and 5 for the same relative path.
                String url = "http://d.shop.example" + res.getDownload_url();
                DownloadInfo downloadInfo = map.get(url);
                open.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playOnline(res);
                    }
                });
                if (downloadInfo != null) {
                    // When the download is finished, both the download button and the whole row
                    // open the local copy: word learning when resType is positive, otherwise
                    // openBook.
                    if (downloadInfo.getState() == DownloadState.FINISHED) {
                        download.setText("本地打开");

                        download.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (shopActivity.resType > 0) {
                                    learnWord(res);
                                } else {
                                    openBook(downloadInfo);
                                }
                            }

                        });
                        open.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                playOnline(res);
                            }
                        });
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (shopActivity.resType > 0) {
                                    learnWord(res);
                                } else {
                                    openBook(downloadInfo);
                                }
                            }
                        });

                    } else if (downloadInfo.getState() == DownloadState.STARTED
                            || downloadInfo.getState() == DownloadState.WAITING) {
                        // For a running or waiting download, a fresh holder is reattached so
                        // progress callbacks reach the newly inflated row instead of an old one.
                        mDownloadManager.startDownload2(downloadInfo,
                                new DownloadItemViewHolder(view, map
                                        .get("http://d.shop.example"
                                                + res.getDownload_url())));
                    } else {
                        // Any other unfinished state shows the pause label, and a tap resumes the
                        // download with a holder bound to this row.
                        open.setVisibility(View.VISIBLE);
                        space.setVisibility(View.VISIBLE);
                        download.setText("暂停");
                        download.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                mDownloadManager.startDownload2(downloadInfo,
                                        new DownloadItemViewHolder(view, map
                                                .get("http://d.shop.example"
                                                        + res.getDownload_url())));
                            }
                        });

                    }

                } else {

                    // Nothing here changes the label after starting, so the text guard depends on
                    // the holder callbacks replacing it; tapping the row outside the button still
                    // plays online.
                    download.setText("下载");
                    download.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Log.d(TAG,"download.setOnClickListener");

                            try {
                                if (download.getText().toString().equals("下载")) {
                                    String url = "http://d.shop.example"
                                            + res.getDownload_url();
                                    String path = FileTool
                                            .getRootDir("/ilesson_shareeducation");
                                    StringBuilder sb = new StringBuilder(path);
                                    path = FileTool.getDir(sb.append(
                                            "/同步教材/").toString());
                                    System.out.println("教材" + url);
                                    mDownloadManager
                                            .startDownload(
                                                    url,
                                                    "http://d.shop.example"
                                                            + res.getImage_url(),
                                                    path + fileNameOf(res.getName())
                                                            + ".zip", res.getName(),
                                                    true, true, new DownloadItemViewHolder(
                                                            view, map.get("http://d.shop.example"
                                                            + res.getDownload_url())),
                                                    shopActivity.item, res.getId());
                                }

                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                        }

                    });

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            playOnline(res);

                        }

                    });
                }

            }

            if (shopActivity.item == 7) {// 跟读
                if (childItem == 0) {
                    // Tabs 0 and 1 show the grade minus one as the level, e.g. grade 3 shows level
                    // 2; the remaining tab, which holds only grade-1 rows, shows the raw grade.
                    grade.setText((res.getGrade() - 1) + "级");
                    subject.setText("英文");
                } else if (childItem == 1) {
                    grade.setText((res.getGrade() - 1) + "级");
                    subject.setText("中文");
                } else {
                    grade.setText((res.getGrade()) + "级");
                    subject.setText("音乐");
                }
            }
            // This section uses the same download flow as the listen section, but finished books
            // open through openReadBook and the files go to their own folder without stripping
            // parentheses.
            if (shopActivity.item == 5) {// 名著阅读
                open.setVisibility(View.GONE);
                space.setVisibility(View.GONE);
                grade.setText(Consts.grades[res.getGrade()]);
                subject.setText(Consts.subjects[res.getSubject()]);
                String url = "http://d.shop.example/book-service"
                        + res.getDownload_url();
                DownloadInfo downloadInfo = map.get(url);
                if (downloadInfo != null) {
                    if (downloadInfo.getState() == DownloadState.FINISHED) {
                        download.setText("打开");

                        download.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                openReadBook(downloadInfo);

                            }

                        });

                    } else if (downloadInfo.getState() == DownloadState.STARTED
                            || downloadInfo.getState() == DownloadState.WAITING) {
                        // Reattaches a row-bound holder so a running download updates this row's
                        // label.
                        mDownloadManager.startDownload2(downloadInfo,
                                new DownloadItemViewHolder(view, downloadInfo));
                    } else {
                        space.setVisibility(View.VISIBLE);
                        download.setText("暂停");
                        download.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                mDownloadManager.startDownload2(downloadInfo,
                                        new DownloadItemViewHolder(view,
                                                downloadInfo));
                            }
                        });

                    }

                } else {

                    download.setText("下载");
                    download.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                if (download.getText().toString().equals("下载")) {
                                    String url = "http://d.shop.example/book-service"
                                            + res.getDownload_url();
                                    String path = FileTool
                                            .getRootDir("/ilesson_shareeducation");
                                    StringBuilder sb = new StringBuilder(path);
                                    path = FileTool.getDir(sb
                                            .append("/名著阅读/").toString());

                                    System.out.println("教材http://d.shop.example" + res.getDownload_url());
                                    // downloadInfo is null in this branch, so the holder starts
                                    // without a record.
                                    mDownloadManager.startDownload(url,
                                            "http://d.shop.example/book-service"
                                                    + res.getImage_url(), path
                                                    + fileNameOf(res.getName()) + ".zip",
                                            res.getName(), true, true,
                                            new DownloadItemViewHolder(view,
                                                    downloadInfo),
                                            shopActivity.item, res.getId());
                                    download.setText("下载中");

                                }

                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                        }

                    });

                }

            }

            if (shopActivity.item == 10) {// 快速阅读
                // This section shows a fixed label and the tab name in place of a grade, with no
                // download listener attached.
                download.setText("收 藏");
                subject.setVisibility(View.GONE);
                if (childItem == 0) {
                    grade.setText("阅读浏览");
                }
                if (1 == childItem) {
                    grade.setText("中考专题");
                }
                if (2 == childItem) {
                    grade.setText("高考专题");
                }
            }

            // For the listen section the subject text from Consts is replaced by a per-tab label.
            if (shopActivity.item == 1) { // 听说广场
                if (childItem == 0)
                    subject.setText("英语");
                if (1 == childItem)
                    subject.setText("语文");
                if (2 == childItem)
                    subject.setText("音乐");
                if (3 == childItem)
                    subject.setText("其它");
            }

            // The note text is set for every section, even when it was hidden above.
            bak.setText(res.getBak());
            return view;
        }
    };
    private ShopNew shopActivity;
    private ListView listView;
    /**
     * Download records keyed by URL, rebuilt by query() and updated by ZipTask after an unpack.
     */
    private Map<String, DownloadInfo> map;
    private DownloadManager mDownloadManager;
    /**
     * Rows of the current tab, written by the loader thread and read by the adapter, search and
     * slide handlers.
     */
    private ArrayList<Resource> resources;
    private Map<String, String> zipMap;
    private Map<String, Integer> readerMap;
    /**
     * Sub-tab index from the "item" argument; each filter and row builder branches on it.
     */
    private int childItem;

    @Override
    public void onSlideChange(int item) {
        // Slides that arrive before onCreate has set the activity are ignored.
        if (shopActivity == null) {
            return;
        }
        switch (shopActivity.item) {
            case 0:
            case 1:
                // Sections 0 and 1 show the slide position plus one as a grade label; setIndex
                // then jumps to grade position plus two, e.g. slide 0 shows 1 and selects the
                // first grade-2 row.
                shopActivity.showPopupWindow(item + 1 + "年级");
                setIndex(item);
                break;
            case 7:
                shopActivity.showPopupWindow(item + 1 + "级");
                setIndex(item);
                break;
            case 5:
            case 10:
                // Sections 5 and 10 show the letter at this position in the pinyin table and jump
                // by first letter.
                shopActivity.showPopupWindow(PinYinTool.pinyin[item]);
                setIndexPinYin(item);
                break;
        }

    }

    /**
     * Selects the first row whose name's first-letter index from PinYinTool equals index; with no
     * match the list does not move.
     */
    public void setIndexPinYin(int index) {
        if (resources == null) {
            return;
        }
        for (int i = 0; i < resources.size(); i++) {
            if (index == PinYinTool.getFirstChar(resources.get(i).getName())) {
                listView.setSelection(i);
                return;
            }
        }
    }

    /**
     * Selects the first row whose grade equals index + 2; with no match or no data the list does
     * not move.
     */
    public void setIndex(int index) {
        if (resources == null) {
            return;
        }
        for (int i = 0; i < resources.size(); i++) {
            if (resources.get(i).getGrade() == (index + 2)) {
                Log.d(TAG,"setIndex: ===" + index);
                listView.clearFocus();
                final int pos = i;
                // 后面加入runnable方法使其运行于ui线程中
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(pos);
                    }
                });
                return;
            }
        }
    }

    /**
     * Type 1 opens the music player and every other type opens the menu screen; both get the
     * unpacked path that ZipTool derives from the zip path.
     */
    private void openBook(DownloadInfo downloadInfo) {

        if (downloadInfo.getBookType() == 1) {

            Intent intent = new Intent(getActivity(), MusicPlayerNew.class);
            intent.putExtra("path",
                    ZipTool.getFilePath(downloadInfo.getFileSavePath()));
            intent.putExtra("name", downloadInfo.getBookName());
            startActivity(intent);
        } else {
            Intent h = new Intent();
            h.setClass(getActivity(), Menu.class);
            h.putExtra("name", downloadInfo.getBookName());
            h.putExtra("path",
                    ZipTool.getFilePath(downloadInfo.getFileSavePath()));
            h.putExtra("id", downloadInfo.getBookId());
            startActivity(h);
        }
    }

    /**
     * A positive resType opens word learning with the resource type, and any other value opens the
     * online book menu.
     */
    private void playOnline(Resource res) {
        Intent intent = new Intent();
        if (shopActivity.resType > 0) {
            intent = new Intent(getActivity(), WordLearnActivity.class);
            intent.putExtra("subject", res.getSubject());
            intent.putExtra("book_name", res.getName());
            intent.putExtra("book_id", res.getId());
            intent.putExtra("res_type", shopActivity.resType);
        } else {
            intent = new Intent(getActivity(), ActBookMenu.class);
            intent.putExtra("subject", res.getSubject());
            intent.putExtra("name", res.getName());
            intent.putExtra("id", res.getId());
        }

        startActivity(intent);
    }

    /**
     * Sends the same extras as the word-learning branch of playOnline; used when a finished
     * download is opened locally and resType is positive.
     */
    private void learnWord(Resource res) {
            Intent intent = new Intent(getActivity(), WordLearnActivity.class);
            intent.putExtra("subject", res.getSubject());
            intent.putExtra("book_name", res.getName());
            intent.putExtra("book_id", res.getId());
            intent.putExtra("res_type", shopActivity.resType);
            startActivity(intent);
    }

    /**
     * Replaces both slash kinds so a name cannot add folders under the target directory, e.g.
     * "A/B" becomes "A_B"; null comes back as null.
     */
    private static String fileNameOf(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_');
    }

}
