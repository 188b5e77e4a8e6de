/*
 * Fetches the image list for one PPT id, given as the "id" extra, and pages through the images in
 * a ViewPager with one ImagePreviewFragment per image. The JSON reply is parsed as PPT, and its
 * obj string holds image paths separated by "|". A reply that yields paths is saved to a cache
 * file named by the MD5 of the request URL. When the request fails, the same file is read back and
 * parsed in the same way.
 */
package com.norsario.ui.act;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.PPT;
import com.norsario.ui.fragment.ImagePreviewFragment;
import com.norsario.xueban.R;
import com.norsario.xueban.utils.FileCache;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import org.apache.http.Header;

public class ImageActivity extends BaseActivity {

    private SharedPreferences mSharedPreferences;
    public static final String PPT_DATA = "ppt_data";
    private ViewPager viewPager;
    private String[] images;
    private String path;
    private String dir;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.iamge_activity);
        mSharedPreferences = getSharedPreferences(PPT_DATA, MODE_PRIVATE);
        // A missing extra gives -1, which is still sent as the pid.
        int id = getIntent().getIntExtra("id", -1);
        loadData(id);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }


    private void loadData(int id) {
        String url = "http://api.vendor.example:8080/ilesson-data-manager/PPTServlet?tp=image&pid=" + id;
        // The callbacks use path, dir and viewPager, which are assigned after this call. They
        // depend on the callbacks running after onCreate returns. handler itself is a field
        // initializer, so it already exists here.
        BaseHttp.client().get(url, handler);
        // The cache name is derived from the full URL, so each id gets its own cache file.
        path = FileCache.md5(url);
        dir = FileCache.getCacheDir("json", this).getAbsolutePath();
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            Log.d("Video", String.valueOf(content));
            if (statusCode == 200 && content != null && !"".equals(content)) {
                Gson gson = new Gson();
                Type type = new TypeToken<PPT>() {
                }.getType();
                PPT ppt = gson.fromJson(content, type);
                String res = ppt.getObj();
                if (!TextUtils.isEmpty(res)) {
                    // The pipe is escaped because split takes a regex: "/a.jpg|/b.jpg" gives two
                    // entries and two pages.
                    String[] strs = res.split("\\|");
                    images = strs;
                    // images is assigned before the adapter is created, because getCount reads its
                    // length.
                    viewPager.setAdapter(new SimpleFragmentAdapter(getSupportFragmentManager()));
                    try {
                        // Only a reply that produced pages is cached, so the failure path never
                        // loads a reply that had no images.
                        FileCache.saveFile(dir, path, content, mSharedPreferences.edit());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A non-200 status or empty body only shows a toast; the cached copy is read only
                // in onFailure.
                Tools.showToastShort(ImageActivity.this, "加载失败！");
            }
            super.onSuccess(statusCode, headers, content);
        }

        @Override
        public void onFailure(Throwable error) {
            removeDialog(1);

            // Fall back to the cached response
            String content = FileCache.file2String(dir + File.separator + path);
            // An empty string here means no usable cached reply for this id.
            if (TextUtils.isEmpty(content)) {
                Tools.showToastShort(ImageActivity.this, "加载失败！");
            } else {
                Gson gson = new Gson();
                Type type = new TypeToken<PPT>() {
                }.getType();
                PPT ppt = gson.fromJson(content, type);
                String res = ppt.getObj();
                if (!TextUtils.isEmpty(res)) {
                    String[] strs = res.split("\\|");
                    images = strs;
                    viewPager.setAdapter(new SimpleFragmentAdapter(getSupportFragmentManager()));
                }
            }
            super.onFailure(error);
        }
    };

    public class SimpleFragmentAdapter extends FragmentPagerAdapter {

        public SimpleFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Each path is appended verbatim to a fixed host prefix to form the image URL.
            return ImagePreviewFragment.getInstance("http://d.vendor.example" + images[position]);
        }

        @Override
        public int getCount() {
            return images.length;
        }
    }

}
