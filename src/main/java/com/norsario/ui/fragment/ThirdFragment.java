/*
 * Shows partner links as an auto-turning image banner above a three-column grid of icons with
 * names, all built from the static data table. The banner uses each row's banner image, and the
 * grid uses its icon and name. A tap on either opens the row's web address through an ACTION_VIEW
 * intent. A spacer at the top is sized to the status bar height.
 */
package com.norsario.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsario.convenientbanner.ConvenientBanner;
import com.norsario.convenientbanner.ImageHolderView;
import com.norsario.convenientbanner.holder.CBViewHolderCreator;
import com.norsario.convenientbanner.listener.OnItemClickListener;
import com.norsario.ui.util.ShareUtil;
import com.norsario.xueban.R;
import com.norsario.xueban.shop.BaseTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThirdFragment extends Fragment {
    private RecyclerView newsListView;
    /**
     * Row layout: index 0 name, 1 grid icon, 2 banner image, 3 address opened on tap. Both views
     * map a position straight back to a row, so banner pages and grid cells must stay in row
     * order.
     */
    public String[][] data = new String[][]{
            {"中国微团", "assets://third/weituan_icon.webp", "assets://third/third_weituan.webp", "https://shop.partner.example/mpapp/html/index.html?v=1&pid=&auId=1&goodsId=&shopId=&arcId=&mpId=&tagId=&catId=&id=&fxId=&hyId="},
            {"找明星", "assets://third/yiren_icon.webp", "assets://third/third_yiren.webp","https://stars.partner.example/education/"},
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.third_fragment, null);

        View statusBar = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        // Sizes the spacer to the status bar height, so a 72-pixel status bar gives a 72-pixel
        // spacer.
        layoutParams.height = ShareUtil.getStatusBarHeight(getContext());
        statusBar.setLayoutParams(layoutParams);

        ArrayList<String> list = new ArrayList<>();
        List<HashMap<String,String>> maplist = new ArrayList<>();
        // One pass fills both lists in row order, so position i in the banner and in the grid both
        // refer to data[i].
        for(String[] datum:data){
            list.add(datum[2]);
            maplist.add(newMap(datum[1], datum[0]));
        }

        ConvenientBanner mConvenientBanner = view.findViewById(R.id.convenientBanner);
        mConvenientBanner.setPages(
                new CBViewHolderCreator<ImageHolderView>() {
                    @Override
                    public ImageHolderView createHolder() {
                        return new ImageHolderView();
                    }
                }, list)
                .setPageIndicator(new int[]{R.drawable.indicator_foc, R.drawable.indicator})
                .setPageTransformer(ConvenientBanner.Transformer.CubeOutTransformer)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The page index is used directly as the data row.
                        startOuter(data[position][3]);
                    }
                });

        ConstraintLayout.LayoutParams layoutParamsBanner = (ConstraintLayout.LayoutParams) mConvenientBanner.getLayoutParams();
        int width = BaseTools.getWindowsWidth(getActivity());
        layoutParamsBanner.width = width;
        // The banner spans the full window width at a 0.46 height ratio. A width of 1080 gives
        // (int) 496.8 = 496.
        layoutParamsBanner.height = (int) (width * 0.46);
        mConvenientBanner.setLayoutParams(layoutParamsBanner);

        // Starts automatic page turning with an interval argument of 5000.
        mConvenientBanner.startTurning(5000);

        newsListView = view.findViewById(R.id.new_list);
        newsListView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // The grid's item list never changes after construction.
        newsListView.setHasFixedSize(true);
        newsListView.setNestedScrollingEnabled(false);
        newsListView.setAdapter(new NewsAdapter(maplist));

        return view;
    }

    private HashMap<String,String> newMap(String image, String name){
        HashMap<String,String> map = new HashMap<>();
        map.put("image", image);
        map.put("name", name);
        return map;
    }

    /**
     * Hands the address to whichever app handles ACTION_VIEW for that URI.
     */
    private void startOuter(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder{
        ImageView img;
        TextView name;

        public NewsViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    class NewsAdapter extends RecyclerView.Adapter{
        private List<HashMap<String,String>> list;

        public NewsAdapter(List<HashMap<String,String>> list){
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.third_list_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            HashMap<String,String> item = list.get(position);
            NewsViewHolder h = (NewsViewHolder)holder;
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Icons are cached in memory and on disk, so rebinding a cell reuses an already loaded
            // image.
            builder.cacheInMemory(true).cacheOnDisk(true);
            ImageLoader.getInstance().displayImage(item.get("image"), ((NewsViewHolder)holder).img, builder.build());
            h.name.setText(item.get("name"));
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. Since the list never changes, it
                    // still matches the data row when the cell is tapped.
                    startOuter(data[position][3]);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
