/*
 * Runs a short speech check on a pager that cannot be swiped, with one page per prompt phrase and
 * a final summary page. A page's start button begins recognition through IfeyVoiceWidget and shows
 * a looping recording animation. The recognized text reaches receiveContent, which jumps to the
 * summary when it contains the current phrase and otherwise moves one page on. The summary page
 * stores 1 after a success or 2 otherwise under "is_speak_to_phone" and opens Launcher, or it
 * restarts the test at the first page.
 */
package com.norsario.ui.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.view.NoScrollViewPager;
import com.norsario.xueban.R;
import com.norsario.xueban.view.IfeyVoiceWidget;

public class VoiceTest extends Activity{

    private IfeyVoiceWidget ifey;
    /**
     * Page i shows phrase i, and page questions.length is the summary, so the order here is the
     * order of the pages.
     */
    private String[] questions = {"你好", "大家好", "新年快乐", "早上好", "晚上好", "元旦快乐"};
    private View mAnimContainer;
    private ImageView mAnimMageView;
    private NoScrollViewPager mViewPager;
    /**
     * Set by any matched phrase and cleared by the restart button. It is read when the summary
     * page is built and when finish is tapped.
     */
    private boolean flag_sucess = false;
    private TextView mFinishTips;
    /**
     * The summary's tips view and its text from the layout, saved when that page is built, so that
     * a later match can put the layout text back.
     */
    private CharSequence mFinishTipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_voice_test);
        setupViews();
    }

    private void setupViews() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.mViewPager);
        mViewPager.setAdapter(adapter);
        ifey = (IfeyVoiceWidget) findViewById(R.id.main_voice);
        mAnimContainer = findViewById(R.id.voice_container);
        mAnimMageView = (ImageView) findViewById(R.id.record_icon);
        // The recording-state callback is ignored; each recognized message goes to receiveContent.
        IfeyVoiceWidget.MessageListener ifeyListener = new IfeyVoiceWidget.MessageListener() {
            @Override
            public void onStateChanged(boolean isRecording) {
            }

            @Override
            public void onReceiverMessage(String msg) {
                receiveContent(msg);
            }
        };
        ifey.initIfey(ifeyListener, null, false);
    }

    private void showAnim() {
        // The background must be an animation-list drawable for this cast, and setOneShot(false)
        // makes it loop until the container is hidden.
        mAnimMageView.setBackgroundResource(R.drawable.xueban_record);
        AnimationDrawable mCmdAnim = (AnimationDrawable) mAnimMageView.getBackground();
        mCmdAnim.setOneShot(false);
        mCmdAnim.start();
    }

    /**
     * The animation is hidden and recognition stopped before the result is judged. Example: on
     * page 2, text containing "新年快乐" counts as a match and jumps to page 6. Empty or non-matching
     * text moves one page on, so a miss on page 5 also reaches the summary.
     */
    private void receiveContent(String content){
        mAnimContainer.setVisibility(View.GONE);
        ifey.stop();
        if(!Tools.isEmpty(content)){
            int position = mViewPager.getCurrentItem();
            if(position < questions.length && content.contains(questions[position])){
                flag_sucess = true;
                // Null until the summary page has been built; once built, that page may show the
                // fallback tip, which is replaced here by the saved layout text.
                if(mFinishTips != null){
                    mFinishTips.setText(mFinishTipsText);
                }
                mViewPager.setCurrentItem(questions.length);
            }else {
                position = mViewPager.getCurrentItem();
                // The guard keeps the pager from moving past the summary page.
                if(position < questions.length){
                    mViewPager.setCurrentItem(position + 1);
                }
            }
        }else {
            int position = mViewPager.getCurrentItem();
            if(position < questions.length){
                mViewPager.setCurrentItem(position + 1);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Launcher is opened, and the default back handling still runs after it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            startActivity(new Intent(this, Launcher.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // One page more than the phrases, for the summary.
            return questions.length + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            if(position == questions.length){
                view = getLayoutInflater().inflate(R.layout.voice_test_over, null);
                TextView tips = (TextView) view.findViewById(R.id.finish_tips);
                mFinishTips = tips;
                mFinishTipsText = tips.getText();
                // The layout's tip stays only after a success; otherwise the fallback suggestion
                // replaces it.
                if(!flag_sucess){
                    tips.setText("建议您使用手机/平板进行对话。");
                }
                view.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit writes synchronously, so the value is saved before Launcher
                        // starts.
                        SharedPreferences shared = getSharedPreferences("config.xml", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = shared.edit();
                        if(!flag_sucess){
                            editor.putInt("is_speak_to_phone", 2);
                        }else {
                            editor.putInt("is_speak_to_phone", 1);
                        }
                        editor.commit();
                        startActivity(new Intent(VoiceTest.this, Launcher.class));
                        finish();
                    }
                });
                view.findViewById(R.id.recircle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns to the first phrase with the success flag cleared.
                        flag_sucess = false;
                        mViewPager.setCurrentItem(0);
                    }
                });
            }else {
                view = getLayoutInflater().inflate(R.layout.voice_test_item, null);
                // The tips line wraps the phrase in the prompt, while the content view shows the
                // phrase alone.
                String content = "请对乐乐熊说出『" + questions[position] + "』";
                TextView text = (TextView) view.findViewById(R.id.content);
                text.setText(questions[position]);
                TextView tips = (TextView) view.findViewById(R.id.tips);
                tips.setText(content);
                view.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disables its own button and shows the recognizing label until a result
                        // arrives.
                        ifey.start();
                        Button btn = (Button) v;
                        btn.setText("正在识别...");
                        btn.setEnabled(false);
                        mAnimContainer.setVisibility(View.VISIBLE);

                        showAnim();
                    }
                });

                view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips without recording; on the last phrase page this goes to the
                        // summary.
                        mViewPager.setCurrentItem(position + 1);
                    }
                });
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is all that
            // needs checking here.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    };
}
