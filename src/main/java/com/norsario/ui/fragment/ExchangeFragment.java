/*
 * Exchanges credits for a product once the user has enough of them. The balance comes from the
 * "count" argument, and the login phone and pwd come from shared preferences. The confirm button
 * checks the balance and, when the checkbox is ticked, the target field, then calls load. A reply
 * with code 0 posts the reduced balance and a "vip" event on RxBus, closes the host activity and
 * shows a toast.
 */
package com.norsario.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.ui.data.ErrorCode;
import com.norsario.ui.util.EventType;
import com.norsario.ui.util.JsonFormat;
import com.norsario.ui.util.RxBus;
import com.norsario.xueban.R;

import java.util.HashMap;

public class ExchangeFragment extends BaseFragmentActivityFragment {
    /**
     * Mirrors the checkbox and is read by the confirm handler and by load when deciding whether to
     * send a target.
     */
    private boolean forTarget = false;
    private EditText targetView;
    private View progress;
    private String phone,pwd;
    private int count=0;
    private TextView scoreTV;

    public static ExchangeFragment newInstance(Bundle bundle){
        ExchangeFragment fragment = new ExchangeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // Bundle.getInt returns 0 for a missing key, so without this argument every confirm
            // ends in the insufficient-credit toast.
            count = getArguments().getInt("count");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exchange_fragment, null);
        // Reads the preferences file named after the package; missing entries fall back to empty
        // strings, which are still sent with the request.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        phone = sharedPreferences.getString("login_phone", "");
        pwd = sharedPreferences.getString("login_pwd", "");

        scoreTV = view.findViewById(R.id.count);
        scoreTV.setText("当前可用 "+count+" 学分");
        progress = view.findViewById(R.id.progress);
        targetView = view.findViewById(R.id.target);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                forTarget = isChecked;
                targetView.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });

        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 19900 is both the minimum balance and the amount deducted on success. For
                // example, count 20000 passes here, and afterwards the label shows 100 and 100 is
                // posted.
                if(count<19900) {
                    Toast.makeText(getActivity(), "您的学分不足以兑换该产品！", Toast.LENGTH_LONG).show();
                }else{
                    String target = targetView.getText().toString().trim();
                    if(forTarget){
                        // The trimmed target must be exactly 11 characters long; its content is
                        // not checked here.
                        if(target.length()==11)
                            load(target);
                        else
                            Toast.makeText(getActivity(), "手机号码格式错误！", Toast.LENGTH_LONG).show();
                    }else{
                        load(null);
                    }
                }
            }
        });

        return view;
    }

    private void load(String target){
        RequestParams params = new RequestParams();
        params.put("action", "pay");
        params.put("phone", phone);
        params.put("pwd", pwd);
        // Only a ticked checkbox adds the target parameter, so the null passed by the unticked
        // path is never put.
        if(forTarget){
            params.put("target", target);
        }

        // The spinner shown here is hidden again in both onSuccess and onFailure.
        progress.setVisibility(View.VISIBLE);
        BaseHttp.client().get("http://api.app.example:8080/location/score", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String content) {
                Log.d("net", content);
                progress.setVisibility(View.GONE);
                ErrorCode<HashMap<String, Long>> code = JsonFormat.formatStringLongMap(content);
                // Any code other than 0 just hides the spinner and leaves the screen open without
                // a message.
                if(code.getCode()==0){
                    scoreTV.setText("当前可用 "+(count-19900)+" 学分");
                    // Listeners for "score", such as ScoreFragment, receive the reduced balance
                    // and refresh from it.
                    RxBus.get().post(new EventType<Integer>("score", count-19900));
                    RxBus.get().post(new EventType<String>("vip", "vip"));
                    getActivity().finish();
                    Toast.makeText(getContext(),"兑换成功！", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                progress.setVisibility(View.GONE);
            }
        });
    }
}
