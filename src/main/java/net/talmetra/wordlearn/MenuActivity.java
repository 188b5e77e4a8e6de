/*
 * Lists the words of FlashWordMainActivity's current menu in a grid. Tapping one stores its
 * position in the shared mCurrentIndex and opens the word screen, whose onNewIntent reloads that
 * position because the intent has no index extra of -1.
 */
package net.talmetra.wordlearn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norsario.xueban.R;

public class MenuActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_word_menu);
		initWidget();
	}
	
	@Override
	public void initWidget() {
		GridView gv = (GridView) findViewById(R.id.word_menu_grid);
		WordAdapter adapter = new WordAdapter(this, FlashWordMainActivity.mWords);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlashWordMainActivity.mCurrentIndex = position;
				startActivity(new Intent(MenuActivity.this, FlashWordMainActivity.class));
				finish();
			}
		});
		
		findViewById(R.id.btn_menu_back).setOnClickListener(this);
		
	}
	@Override
	public void widgetClick(View v) {
		// Only the back button is registered with this listener, so any click here closes the
		// screen.
		finish();
	}
}
