/*
 * Lists the animals of one category, chosen by index into ActAnimalList.menus and fetched from the
 * data service with a GET request. onCreate attaches the adapter and starts the load before any
 * view exists. The response handler parses a ListBack of Animal and, when the error code is 0 and
 * the list is non-empty, swaps it into the adapter's backing list. Each row shows a cover image,
 * the name and a shortened intro; tapping a row opens ActAnimal with the animal's name. A failed
 * request only shows a toast.
 */
package com.norsario.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.ActAnimal;
import com.norsario.ui.act.ActAnimalList;
import com.norsario.ui.data.Animal;
import com.norsario.ui.data.ListBack;
import com.norsario.xueban.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

@SuppressLint("ValidFragment")
public class AnimalListFragment extends ListFragment {

    /**
     * Backing list for the adapter. loadSucess replaces this reference rather than filling it,
     * which works because the adapter reads the field on every call.
     */
    private ArrayList<Animal> datas = new ArrayList<Animal>();

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Recycles convertView and its ViewHolder tag, so the three findViewById lookups run only
        // when a row is first inflated.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.gx_book_list_item, null);
                holder.cover = (ImageView) convertView.findViewById(com.talmetra.diandu.R.id.cover);
                holder.name = (TextView) convertView.findViewById(R.id.book_name);
                holder.time = (TextView) convertView.findViewById(com.talmetra.game.R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Animal data = datas.get(position);
            ImageLoader.getInstance().displayImage("http://d.edu-app.example" + data.getImage(), holder.cover);
            holder.name.setText(data.getName());
            String intro = data.getIntro();
            // Intros longer than 16 characters are cut to 16 plus "...". A 20-character intro
            // shows its first 16 characters and the dots, while a 16-character or null intro is
            // set as is.
            holder.time.setText(intro != null && intro.length() > 16 ? intro.substring(0, 16) + "..." : intro);
            return convertView;
        }
    };

    class ViewHolder {
        ImageView cover;
        TextView name;
        TextView time;
    }

    /**
     * Category position. It is restored from the "index" argument in onCreate, so it is valid only
     * when the arguments hold it.
     */
    private int index;

    public AnimalListFragment() {
    }

    public AnimalListFragment(int index) {
        this();
        this.index = index;
        // Kept in the arguments too, for a fragment that the system rebuilds with no arguments.
        Bundle args = new Bundle();
        args.putInt("index", index);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = getArguments().getInt("index");
        // The adapter is set in onCreate, before the view exists. ListFragment keeps it until its
        // list view is made, so results arriving early still show.
        setListAdapter(adapter);
        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setCacheColorHint(io.vov.vitamio.R.color.transparent);
        // A transparent divider 5 pixels high spaces the rows without drawing a line.
        getListView().setDividerHeight(5);
        getListView().setDivider(new ColorDrawable(0));
        getListView().setSelector(R.drawable.xueban_listitem_selector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent it = new Intent(getActivity(), ActAnimal.class);
        it.putExtra("name", datas.get(position).getName());
        startActivity(it);
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("type", "class");
        // index must fall within ActAnimalList.menus. The chosen menu entry is sent as arg,
        // together with type=class.
        params.put("arg", ActAnimalList.menus[index]);
        BaseHttp.client().get("http://api.edu-app.example:8080/edu-data-manager/AnimalServlet", params,
                handler);
    }

    /**
     * Created with the fragment, before onCreate calls loadData, so the handler is ready when the
     * request starts.
     */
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
        public void onSuccess(int statusCode, Header[] headers,
                              String content) {
            // Only a 200 status with a body is parsed. A non-zero error code or a null result
            // leaves the current list unchanged.
            if (statusCode == HttpStatus.SC_OK && content != null) {
                ListBack<Animal> back = new Gson().fromJson(content,
                        new TypeToken<ListBack<Animal>>() {
                        }.getType());
                if (back != null && back.getErrorCode() == 0) {
                    ArrayList<Animal> datas = back.getDatas();
                    loadSucess(datas);
                }
            }
            super.onSuccess(statusCode, headers, content);
        }

        @Override
        public void onFailure(Throwable error) {
            Tools.showToastShort(getActivity(), "加载失败！");
            super.onFailure(error);
        }

    };

    private void loadSucess(ArrayList<Animal> datas){
        // A null or empty list leaves the previous data displayed.
        if (datas != null && !datas.isEmpty()) {
            this.datas = datas;
            adapter.notifyDataSetChanged();
        }
    }

}
