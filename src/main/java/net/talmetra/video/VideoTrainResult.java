/*
 * Shows the summary of a finished training round. The summary covers a percentage score from the
 * right and total counts, a praise line, a "beat N% of students" figure, and a grid with one
 * numbered cell per question. Each cell is coloured by comparing the parallel RESULT_LIST and
 * ANSWER_LIST arrays at that position. Tapping a cell opens VideoTrainDetail for that question
 * with its selection, answer and index. The retrain and exit buttons finish with RESULT_OK and a
 * result_data code of 100 or 99 for the caller to act on.
 */
package net.talmetra.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norsario.xueban.R;

public class VideoTrainResult extends Activity implements View.OnClickListener{
    public static final String TRAIN_RIGHT="train_right";
    public static final String TRAIN_TOTAL="train_total";
    public static final String RESULT_LIST="result_list";
    public static final String ANSWER_LIST="answer_list";
    public static final String USE_TIME="usetime";
    public static final String TRAIN_RETRY="train_retry";
    /**
     * Learner's selections, index-aligned with mAnswer; both arrays must be non-null and at least
     * as long as each other for the grid to work.
     */
    private String[] mResult;
    private String[] mAnswer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_train_finish);
        Intent intent=getIntent();
        mAnswer=intent.getStringArrayExtra(ANSWER_LIST);
        mResult=intent.getStringArrayExtra(RESULT_LIST);
        int rights=intent.getIntExtra(TRAIN_RIGHT, 0);
        // Defaults to 100 questions when the extra is missing.
        int totals=intent.getIntExtra(TRAIN_TOTAL, 100);
        int score;
        String time=intent.getStringExtra(USE_TIME);
        TextView comment=(TextView)findViewById(R.id.video_train_result_comment_tv);
        TextView beat=(TextView)findViewById(R.id.video_train_result_beat_tv);
        TextView total=(TextView)findViewById(R.id.train_count_tv);
        TextView righttv=(TextView)findViewById(R.id.train_right_count_tv);
        TextView timetv=(TextView)findViewById(R.id.train_time_tv);
        TextView tittle=(TextView)findViewById(R.id.video_train_result_tittle);
        findViewById(R.id.video_train_result_btn_retrain).setOnClickListener(this);
        findViewById(R.id.video_train_result_exit_btn).setOnClickListener(this);
        GridView grid=(GridView) findViewById(R.id.video_train_answer_grid);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ResultAdatper adapter=new ResultAdatper();
        grid.setAdapter(adapter);
        // Integer percentage, e.g. 7 right of 9 gives 700/9 = 77.
        score=rights*100/totals;
        beat.setText(getResult(score));
        comment.setText(getComment(score));
        total.setText("题目量："+totals);
        righttv.setText("正确："+rights);
        timetv.setText(time);
        tittle.setText(VideoTrain.TITTLE);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	Intent it=new Intent(VideoTrainResult.this, VideoTrainDetail.class);
            	it.putExtra(TRAIN_TOTAL, totals);
            	// The grid position is the question index in both arrays and in the detail
            	// screen's exercise list.
            	it.putExtra(VideoTrainDetail.TRAIN_SELECT, mResult[position]);
            	it.putExtra(VideoTrainDetail.TRAIN_ANSWER, mAnswer[position]);
            	it.putExtra(VideoTrainDetail.TRAIN_INDEX, position);
            	startActivity(it);
            }
            
        });
    }
    public String getResult(int score){
        // Stretches the gap below 100 by 1.8: score 80 gives 100-36 = 64, score 50 gives 10, score
        // 40 gives -8, which is then raised to 1.
        int per=(int)(100-(100-score)*1.8);
        if(per<0){
            per=1;
        }
        // The ends are fixed: a score of 0 always shows 0 and a perfect score shows 99 instead of
        // 100.
        if(score==0){
            per=0;
        }else if(100==score){
            per=99;
        }
        
        String beat="你的成绩击败了全国" + per + "%"+"的同学！";
        return beat;
    }
    public String getComment(int score){
        String comment;
        // 80 is the threshold for "真棒!"; everything lower, e.g. 77, gets "加油!".
        if(score>=80){
            comment="真棒!";
        }else{
        comment="加油!";
        }
        return comment;
    }
    /**
     * Caches the row's views in the convertView tag, so recycled rows skip findViewById.
     */
    class ViewHolder{
        private View view;
        private TextView textview;
    }
    class ResultAdatper extends BaseAdapter{

        @Override
        public int getCount() {
            return mResult.length;
        }

        @Override
        public Object getItem(int position) {
            return mResult[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView=LayoutInflater.from(VideoTrainResult.this).inflate(R.layout.video_train_resutl_item, null);
                ViewHolder holder=new ViewHolder();
                holder.view=convertView.findViewById(R.id.video_train_result_layout);
                holder.textview=(TextView)convertView.findViewById(R.id.video_train_result_item_tv);
                convertView.setTag(holder);
            }
            ViewHolder holder=(ViewHolder)convertView.getTag();
            // Right/wrong colouring is a string comparison; a null selection at this position
            // would throw.
            if(mResult[position].equals(mAnswer[position])){
                holder.textview.setBackgroundResource(R.drawable.video_train_item_circle_right);
            }else{
                holder.textview.setBackgroundResource(R.drawable.video_train_item_circle_wrong);
        }
            holder.textview.setText(""+(position+1));
            return convertView;
        }
        
    }
    @Override
    public void onClick(View v) {
        // Both buttons close the screen with RESULT_OK; only the result_data value tells the
        // caller whether to retrain (100) or exit (99).
        switch(v.getId()){
        
        case  R.id.video_train_result_btn_retrain:
            Intent intent=new Intent();
            intent.putExtra("result_data", 100);
            setResult(RESULT_OK, intent);
            finish();
            break;
        case R.id.video_train_result_exit_btn:
                Intent intent1=new Intent();
                intent1.putExtra("result_data", 99);
                setResult(RESULT_OK, intent1);
                finish();
                break;
        default:
            break;
        }
        
    }
}
