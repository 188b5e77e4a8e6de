/*
 * Shows one finished exercise read-only, with the learner's stored selection next to the correct
 * answer and the explanation. onCreate first reads the choice, answer and index from the intent
 * and starts an HTTP GET for the exercise set, then builds the views and an adapter over the
 * shared mItems list. The response handler parses the JSON into VideoExciseModel and calls
 * setList. setList refills that same list from the exercise at mCurrentIndex and refreshes the
 * adapter. The loading dialog stays up from the request's start until a success or failure
 * callback removes it.
 */
package net.talmetra.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("NewApi")
@TargetApi(9)
public class VideoTrainDetail extends Activity implements View.OnClickListener{
    public static final String TRAIN_SELECT="train_select";
    public static final String TRAIN_ANSWER="train_answer";
    public static final String TRAIN_INDEX="train_index";
    /**
     * Learner's selection for this exercise (TRAIN_SELECT extra), handed to the adapter so it can
     * mark the chosen option.
     */
    private String mResult;
    private String mAnswer;
    /**
     * Zero-based position in the downloaded exercise list; defaults to 0 when the extra is absent.
     */
    private int mCurrentIndex;
    private VideoTrainAdapter mAdapter;
    private ListView mListView;
    private List<String> mItems;
    private TextView mTittleTV;
    private TextView mTotalTV;
    private TextView mCurrentIndexTV;
    private TextView mQuestionTV;
    private TextView mDetailTV;
    private List<ExciseSingleChoiceModel> mExcises;
    private VideoExciseModel mVideoExciseModel;
    private ExciseSingleChoiceModel mCurrentExcise;
    public static final int DIALOG_LONDING = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_train_answer_detail);
        loadData();
        initView();
        showDialog(DIALOG_LONDING, null);
    }

    @SuppressLint({ "NewApi", "NewApi" })
    @TargetApi(9)
    private void initView() {
        mTittleTV=(TextView)findViewById(R.id.train_tittle);
        mCurrentIndexTV=(TextView)findViewById(R.id.train_current_index);
        mTotalTV=(TextView)findViewById(R.id.train_count_total);
        mQuestionTV=(TextView)findViewById(R.id.train_question);
        mDetailTV=(TextView)findViewById(R.id.video_train_detail);
        mListView=(ListView)findViewById(R.id.train_item_listview);
        // The adapter holds mItems itself, so when setList later clears and refills that list,
        // notifyDataSetChanged is enough to show the new options.
        mAdapter=new VideoTrainAdapter(this,mItems,mHandler,mImageGetter,true);
        mAdapter.setSelect(mResult);
        mListView.setAdapter(mAdapter);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // the image getter loads images synchronously on the UI thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // permitAll also lifts the main-thread network check, so the url.openStream call in
        // mImageGetter does not throw while Html.fromHtml runs on the UI thread.
        StrictMode.setThreadPolicy(policy);
        findViewById(R.id.video_train_detail_back_btn).setOnClickListener(this);
    }
    private void loadData(){
        mItems=new ArrayList<String>();
        Intent intent=getIntent();
        mResult=intent.getStringExtra(TRAIN_SELECT);
        mAnswer=intent.getStringExtra(TRAIN_ANSWER);
        mCurrentIndex=intent.getIntExtra(TRAIN_INDEX, 0);
        // The request is asynchronous; the views and adapter that setList needs are created by
        // initView, which onCreate runs right after this call.
        BaseHttp.client().get(VideoTrain.JSON_URL, handler);
    }
    /**
     * 加载列表项
     */
    private void setList() {
        // mCurrentIndex must be below the number of downloaded exercises, otherwise get throws
        // IndexOutOfBoundsException.
        mCurrentExcise=mExcises.get(mCurrentIndex);
        mItems.clear();
        mItems.add(mCurrentExcise.getChoiceAContent());
        mItems.add(mCurrentExcise.getChoiceBContent());
        // Options C and D are optional; a null content leaves them out, so the list holds two to
        // four entries.
        if(mCurrentExcise.getChoiceCContent()!=null){
            mItems.add(mCurrentExcise.getChoiceCContent());
        }
        if(mCurrentExcise.getChoiceDContent()!=null){
            mItems.add(mCurrentExcise.getChoiceDContent());
        }
        mQuestionTV.setText(mCurrentExcise.getItemContent());
        mCurrentIndexTV.setText(""+(mCurrentIndex+1));
        // Replaces the plain text set above with a numbered HTML rendering; literal two-character
        // "\n" sequences in the content become real newlines first. For index 0 and content
        // "What?" the text is "1.What?".
        mQuestionTV.setText(Html.fromHtml((mCurrentIndex+1)+"."+mCurrentExcise.getItemContent().replace("\\n", "\n"), mImageGetter, null));
        // Touch is disabled and both the stored answer and the correct answer are passed, so the
        // list only displays the comparison.
        mAdapter.setCanTouch(false);
        mAdapter.setDetailAnswer(mAnswer);
        mAdapter.setAnswer(mCurrentExcise.getItemAnswer());
        mDetailTV.setText(Html.fromHtml(mCurrentExcise.getItemDetail(),mImageGetter, null));
        mAdapter.notifyDataSetChanged();
    }
    
    AsyncHttpResponseHandler handler=new AsyncHttpResponseHandler(){
        
        @Override
        public void onStart() {
                showDialog(DIALOG_LONDING, null);
                super.onStart();
        }

        @Override
        public void onFinish() {
             super.onFinish();
                
        }

        @Override
        public void onFailure(Throwable error) {
                removeDialog(DIALOG_LONDING);
                Tools.showToastLong(VideoTrainDetail.this, "请求失败！");
                removeDialog(DIALOG_LONDING);
                super.onFailure(error);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                        String content) {
                // Only a 200 response with a non-empty body is parsed; anything else just shows
                // the failure toast.
                if(statusCode==200&&content!=null&&!"".equals(content)){
                    // map the server's "rows" field onto the model's list field
                    content=content.replace("\"rows\":", "\"mExcises\":");
                    mVideoExciseModel=new Gson().fromJson(content, VideoExciseModel.class);
                    // A null model, a null list or an empty list all count as failure, and nothing
                    // is filled in.
                    mExcises=mVideoExciseModel==null?null:mVideoExciseModel.getmExcises();
                    if(mVideoExciseModel==null||mExcises==null||mExcises.isEmpty()){
                        removeDialog(DIALOG_LONDING);
                        Tools.showToastLong(VideoTrainDetail.this, "请求失败！");
                    }else{
                        mTittleTV.setText(VideoTrain.TITTLE);
                        // Shown next to the current-index view, e.g. "3" and "/10" for the third
                        // of ten exercises.
                        mTotalTV.setText("/"+mExcises.size());
                        setList();
                    }
                }else{
                         Tools.showToastLong(VideoTrainDetail.this, "请求失败！");
                 }
                 removeDialog(DIALOG_LONDING);
                super.onSuccess(statusCode, headers, content);
        }
        
};
    /**
     * Passed to the adapter; any message it receives is dropped.
     */
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
        }
        
    };
    Html.ImageGetter mImageGetter=new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            // Returns null when the URL is malformed or the download fails; stream errors are only
            // printed.
            Drawable drawable = null;  
            URL url;    
            InputStream is = null;
            try {  
                url = new URL(source);  
                is = url.openStream();
                drawable = Drawable.createFromStream(is, null);  
                if (drawable != null) {
                    // Draws the image at five times its intrinsic size, e.g. a 20×10 picture is
                    // laid out at 100×50.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*5,drawable.getIntrinsicHeight()*5);  
                }
            } catch (MalformedURLException e) {  
                e.printStackTrace();  
            } catch (IOException e) {  
                e.printStackTrace();  
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }       
            return drawable;  
        }
    };
    @Override
    public Dialog onCreateDialog(int id, Bundle args ) {
        Dialog dialog ;
        switch ( id ) {
        case DIALOG_LONDING:
            dialog = makeLoadingDialog();
            break;
        default:
            dialog = super.onCreateDialog(id,args);
            break;
        }
        return dialog;
    }

    public  Dialog makeLoadingDialog() {
        Dialog dialog = new Dialog(this,com.talmetra.diandu.R.style.dialog_no_background);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
        TextView text = (TextView)layout.findViewById(com.talmetra.diandu.R.id.dialog_text);
        text.setText("正在加载...");
        dialog.setContentView(layout);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click closes the screen.
        finish();
    }
}
