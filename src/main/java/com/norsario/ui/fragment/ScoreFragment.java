/*
 * Shows the user's credit balance and a history of credit changes. The balance comes from the
 * "count" argument, the login phone and pwd come from shared preferences, and load fetches history
 * rows into the list that ItemAdapter reads. Tapping exchange opens ExchangeFragment in the
 * generic host with the current balance. A "score" event on RxBus, as ExchangeFragment posts after
 * a successful exchange, updates the balance and reloads the history. The bus subscription is made
 * in onCreateView and released in onDestroyView.
 */
package com.norsario.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.ui.act.BaseFragmentActivity;
import com.norsario.ui.data.ErrorCode;
import com.norsario.ui.util.EventType;
import com.norsario.ui.util.JsonFormat;
import com.norsario.ui.util.RxBus;
import com.norsario.xueban.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScoreFragment extends BaseFragmentActivityFragment {
    private String phone,pwd;
    private RecyclerView recycler;
    /**
     * Sent as p and s; nothing here changes page or size, so each load asks for page 0 with 100
     * entries.
     */
    private int page=0,size=100,count=0;
    /**
     * The load callback replaces this field and ItemAdapter reads it through the outer instance,
     * so a reassignment is seen by the adapter without handing it a new list.
     */
    private List<HashMap<String,String>> list = new ArrayList<HashMap<String, String>>();
    private ItemAdapter adapter = new ItemAdapter();
    private TextView scoreTV;
    private Disposable disposable;

    public static ScoreFragment newInstance(Bundle bundle){
        ScoreFragment fragment = new ScoreFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            count = getArguments().getInt("count");
        }
    }

    @Override
    public void onDescClick() {
        super.onDescClick();
        // The host's description line opens the rules page in a new host activity.
        BaseFragmentActivity.startFragment(getContext(), "学分规则", RegularFragment.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.score_fragment, null);
        recycler = view.findViewById(R.id.recycler);
        // A single-column staggered grid works as a plain vertical list.
        recycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recycler.setAdapter(adapter);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        phone = sharedPreferences.getString("login_phone", "");
        pwd = sharedPreferences.getString("login_pwd", "");

        TextView name = view.findViewById(R.id.name);
        name.setText(phone);
        scoreTV = view.findViewById(R.id.count);
        scoreTV.setText(" "+count);
        view.findViewById(R.id.exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("count", count);
                // Passes the balance as it is at tap time, which after a "score" event is the
                // updated value.
                BaseFragmentActivity.startFragment(getContext(),"学分兑换", ExchangeFragment.class, bundle);
            }
        });

        load();

        // Subscribes each time the view is created; the unregister in onDestroyView keeps one
        // subscription per view.
        disposable = RxBus.get().register(EventType.class, new Consumer<EventType>() {
            @Override
            public void accept(EventType eventType) throws Exception {
                // Events with other tags or non-Integer payloads are ignored.
                if("score".equals(eventType.getTag())&&eventType.getEvent() instanceof Integer){
                    count = (Integer) eventType.getEvent();
                    scoreTV.setText(""+count);
                    // Reloads the history after the new balance is shown.
                    load();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(disposable);
    }

    private void load(){
        RequestParams params = new RequestParams();
        params.put("action", "list");
        params.put("phone", phone);
        params.put("pwd", pwd);
        params.put("p", ""+page);
        params.put("s", ""+size);
        BaseHttp.client().get("http://api.app.example:8080/location/score", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String content) {
                Log.d("net", content);
                ErrorCode<List<HashMap<String,String>>> code = JsonFormat.formatStringListMap(content);
                if(code.getCode()==0){
                    // Replaces the whole list instead of appending, which matches the fixed page
                    // 0, then redraws every row. Failures and non-zero codes leave the old rows in
                    // place.
                    list = code.getData();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        });
    }

    /**
     * Maps type codes 1 to 5 to labels; any other value keeps the default label.
     */
    String getTypeDesc(int type){
        String desc="未知";
        switch (type){
            case 1:
                desc="注册";
                break;
            case 2:
                desc="推荐";
                break;
            case 3:
                desc="签到";
                break;
            case 4:
                desc="学习";
                break;
            case 5:
                desc="兑换";
                break;
        }
        return desc;
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder{
        TextView score,desc,date,type;

        public NewsViewHolder(View itemView) {
            super(itemView);
            score = itemView.findViewById(R.id.score);
            desc = itemView.findViewById(R.id.desc);
            date = itemView.findViewById(R.id.date);
            type = itemView.findViewById(R.id.type);
        }
    }

    class ItemAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.score_list_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HashMap<String,String> item = list.get(position);
            NewsViewHolder h = (NewsViewHolder)holder;
            String type = item.get("type");
            // Type "5", the exchange code in getTypeDesc, shows the score with a minus sign in
            // red; every other type gets a plus sign in green.
            if("5".equals(type)){
                h.score.setTextColor(Color.parseColor("#fc4756"));
                h.score.setText("-"+item.get("score"));
            }else{
                h.score.setTextColor(Color.parseColor("#04cf98"));
                h.score.setText("+"+item.get("score"));
            }
            h.desc.setText(item.get("desc"));
            // "date" must be epoch milliseconds as a decimal string, and "type" on the next line
            // must parse as an int, or parsing throws. For example, "0" in a UTC time zone formats
            // as 1970年1月1日 0点0分, since the fields are not zero-padded.
            h.date.setText(new SimpleDateFormat("yyyy年M月d日 H点m分").format(new Date(Long.parseLong(item.get("date")))));
            h.type.setText(getTypeDesc(Integer.parseInt(type)));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
