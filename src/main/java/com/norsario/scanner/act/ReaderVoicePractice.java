/*
 * Runs a multiple-choice quiz over the Practice list passed in the intent. One AnswerButton per
 * practice is added in order, then an OK view. setCurrent moves the highlight and ends the quiz
 * once the index passes the last question. commit has each button commit and puts a result view in
 * place of the content; that view's button reopens ReaderVoicePlay in mode 2. updateQuestion and
 * updateSelectedAnswer draw a question's options and store the chosen option in your_answer and on
 * the current button.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetra.diandu.R;
import com.norsario.scanner.model.Answers;
import com.norsario.scanner.model.Practice;
import com.norsario.scanner.model.ReaderVoicePage;
import com.norsario.scanner.view.AnswerButton;
import com.norsario.scanner.view.AnswerView;

import java.util.ArrayList;
import java.util.HashMap;

public class ReaderVoicePractice extends Activity {

	private ArrayList<AnswerView> answerViews;
	/**
	 * Maps a question index to its chosen option index; created on the first updateQuestion.
	 */
	private HashMap<Integer, Integer> your_answer;
	/**
	 * current indexes answers and practices; current_answer indexes answerViews of the shown
	 * question.
	 */
	private int current = 0, current_answer = 0;
	private LinearLayout index_container,answer_container;
	private ArrayList<AnswerButton> answers;

	private TextView question;
	private String id;
	private ArrayList<ReaderVoicePage> pages;
	private ArrayList<Practice> practices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reader_voice_practice);

		id = getIntent().getStringExtra("id");
		pages = (ArrayList<ReaderVoicePage>) getIntent().getSerializableExtra("pages");
		practices = (ArrayList<Practice>) getIntent().getSerializableExtra("practice");

		setupView();
		addView();
	}
	
	private void setupView(){
		index_container = (LinearLayout) this.findViewById(R.id.reader_voice_index_container);
		question = (TextView) this.findViewById(R.id.reader_voice_question);
		answer_container = (LinearLayout) this.findViewById(R.id.reader_voice_answer_container);
		this.findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void addView(){
		answers = new ArrayList<AnswerButton>();
		// Buttons are added in practice order, so answers index i matches practices index i.
		for(int i = 0;i<practices.size();i++){
			AnswerButton answer = new AnswerButton(this);
			answer.binderResource(practices.get(i));
			index_container.addView(answer);
			answers.add(answer);
		}
		
		index_container.addView(makeOkView());
		
		// Highlights the first question.
		setCurrent(current);
	}
	
	private View makeOkView(){
		TextView text = new TextView(this);
		text.setBackgroundResource(R.drawable.reader_voice_anser_ok_alive);
		text.setClickable(true);
		text.setPadding(5,5,5,5);
		text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		return text;
	}

	public void commit() {
		// The highlight is cleared before the buttons commit.
		answers.get(current).setCurrent(false);
		for(int i = 0;i<answers.size();i++){
			answers.get(i).commit();
		}
		FrameLayout container = (FrameLayout) findViewById(R.id.reader_voice_container);
		container.removeAllViewsInLayout();
		container.addView(makeCommitView());
	}
	
	public View makeCommitView(){
		LinearLayout view = (LinearLayout) this.getLayoutInflater().inflate(R.layout.reader_voice_practice_finish, null);
		TextView title = (TextView) view.findViewById(R.id.reader_voice_practice_title);
		TextView content = (TextView) view.findViewById(R.id.reader_voice_practice_content);
		
		// For example, with 5 practices and 3 right the title gets 3 and the tips get 5 - 3 = 2;
		// with all 5 right the all-right tips get 5; with none right the other title gets 0.
		int count = this.getRightCount();
		int all = practices.size();
		if(count == all){
			title.setText(getResources().getString(com.talmetra.arena.R.string.reader_voice_title_ok).replace("%s",""+count));
			content.setText(getResources().getString(com.talmetra.arena.R.string.reader_voice_title_ok_tips_ok).replace("%s",""+count));
		}
		else {
			if(count == 0)
				title.setText(getResources().getString(com.talmetra.arena.R.string.reader_voice_title_terriable).replace("%s",""+count));
			else
				title.setText(getResources().getString(com.talmetra.arena.R.string.reader_voice_title_ok).replace("%s",""+count));
			content.setText(getResources().getString(com.talmetra.arena.R.string.reader_voice_title_ok_tips_finish).replace("%s",""+(all-count)));
		}
		View btn = view.findViewById(R.id.reader_voice_again);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This screen closes and the read-aloud screen opens in record mode with the same
				// id, pages and practice.
				finish();
				Intent intent = new Intent(ReaderVoicePractice.this, ReaderVoicePlay.class);
				intent.putExtra("id", id);
				intent.putExtra("pages", pages);
				intent.putExtra("practice", practices);
				intent.putExtra("item", 2);
				startActivity(intent);
				overridePendingTransition(com.norsario.xueban.R.anim.right_to_center, com.norsario.xueban.R.anim.center_to_left);				
			}
		});
		return view;
	}

	public void setCurrent(int index) {
		// An index at or past the end ends the quiz: with 4 questions, setCurrent(4) calls commit.
		if(index >= answers.size()){
			commit();
			return;
		}
		// The old question is cleared before the new one is highlighted, so one is highlighted at
		// a time.
		answers.get(current).setCurrent(false);
		current = index;
		answers.get(current).setCurrent(true);
	}

	public int getCurrent() {
		return current;
	}
	
	public int getRightCount(){
		int count = 0;
		// Loops over practices.size(), relying on answers having one button per practice.
		for(int i = 0;i < practices.size(); i++){
			if(answers.get(i).isRight()){
				count++;
			}
		}
		return count;
	}

	public void updateQuestion(Practice practice) {
		answer_container.removeAllViews();
		answerViews = new ArrayList<AnswerView>();
		if (your_answer == null) {
			your_answer = new HashMap<>();
		}
		question.setText(practice.getQuestion());
		Answers answers = practice.getAnwers();
		String itemAll = answers.getItem();
		// Each character of the item string becomes one option; positions 0 to 3 take answers a to
		// d, and any later one keeps an empty answer.
		for (int i = 0; i < itemAll.length(); i++) {
			String item = itemAll.substring(i, i + 1);
			String answer = "";
			switch (i) {
			case 0:
				answer = answers.getAnswer_a();
				break;
			case 1:
				answer = answers.getAnswer_b();
				break;
			case 2:
				answer = answers.getAnswer_c();
				break;
			case 3:
				answer = answers.getAnswer_d();
				break;
			}
			
			AnswerView answerView = new AnswerView(this, i, item, answer);
			answerViews.add(answerView);
			answer_container.addView(answerView.getView());
		}
		// Restores a choice already made for this question.
		if (your_answer.get(current) != null) {
			updateSelectedAnswer(your_answer.get(current));
		}
	}
	
	public void updateSelectedAnswer(int answer){
		// current_answer may come from an earlier question with more options, so it is cleared
		// only when in range.
		if (current_answer < answerViews.size()) {
			answerViews.get(current_answer).setCurrent(false);
		}
		current_answer = answer;
		// The choice is stored under the question index and passed to that question's button.
		your_answer.put(current, current_answer);
		answerViews.get(current_answer).setCurrent(true);
		answers.get(current).setInput_answer(answer);
	}

}
