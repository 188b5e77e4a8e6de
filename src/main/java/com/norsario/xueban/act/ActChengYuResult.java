/*
 * Shows a finished chain round's scores from the intent extras and lets the player go back, play
 * again or share the result. The share button opens a dialog whose three buttons reuse the same
 * click listener, and every click first discards that dialog through removeDialog. Choosing again
 * returns result code 1, which ActChengYuConnect treats as a full reset.
 */
package com.norsario.xueban.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsario.scanner.utils.ShareTool;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ActChengYuResult extends BaseActivity {
	private static final int DIALOG_SWITCHING=3;
	private int your_count;
	private int count;
	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cy_result);
		// api is created and registered once here and passed to ShareTool.wechatShare for the
		// friend and timeline buttons, with 0 and 1 as the scene argument.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
	    api.registerApp("YOUR_WECHAT_APP_ID");
		setupView();
	}
	

	private void setupView() {
		findViewById(R.id.cy_result_back).setOnClickListener(clicked);
		findViewById(R.id.cy_result_share).setOnClickListener(clicked);
		findViewById(R.id.cy_result_again).setOnClickListener(clicked);
		TextView your=(TextView) findViewById(R.id.cy_result_your);
		TextView bear=(TextView) findViewById(R.id.cy_result_bear);
		your_count = getIntent().getIntExtra("your_count", 0);
		// ActChengYuConnect subtracts points on error code 2, so the value can arrive negative; it
		// is floored at 0 before display and sharing.
		your_count=your_count<0?0:your_count;
		count = getIntent().getIntExtra("all_count", 0);
		ImageView image=(ImageView) findViewById(R.id.cy_result_image);
		// Fewer than four user turns swaps in cy_result_b; otherwise the layout's own image stays.
		if(your_count<4){
			image.setImageResource(R.drawable.cy_result_b);
		}
		
		your.setText(your_count+"");
		bear.setText(getIntent().getIntExtra("bear_count",0)+"");
	}

	View.OnClickListener  clicked = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Discarding DIALOG on every click closes the share dialog after a choice, and
			// showDialog rebuilds it next time.
			removeDialog(DIALOG);
			switch (v.getId()) {
			case R.id.cy_result_back:
				finish();
				break;
			case R.id.cy_result_again:
				Intent it=new Intent();
				// Result code 1 with an empty intent tells ActChengYuConnect to reset and reload.
				setResult(1, it);
				finish();
				break;
			case R.id.cy_result_share:
				showDialog(DIALOG);
				break;
			case R.id.about_share_friend:
				// The share text reads your_count over count, so five user turns out of twelve
				// gives 5/12.
				ShareTool.wechatShare(api,ActChengYuResult.this, 0, "我在成语接龙游戏中，接龙数量为『" + your_count + "/" + count + "』个，你来试试吧！");
				break;
			case R.id.about_share_timeline:
				ShareTool.wechatShare(api,ActChengYuResult.this, 1, "我在成语接龙游戏中，接龙数量为『" + your_count + "/" + count + "』个，你来试试吧！");
				break;
			case R.id.about_share_other:
				ShareTool.share(ActChengYuResult.this, "我在成语接龙游戏中，接龙数量为『" + your_count + "/" + count
						+ "』个，你来试试吧！\n" + getResources().getString(R.string.about_wx_address));
				break;
			}
		}
	};

	private static final int DIALOG=1;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null; 
		switch (id) {
		case DIALOG:
			dialog = makeDialog();
			break;
		case DIALOG_SWITCHING:
			dialog=makeProgressDialog();
			break;
		}
		return dialog;
	}
	
	private Dialog makeDialog(){
		Dialog dialog=new Dialog(this, R.style.dialog_no_background);
		View view=getLayoutInflater().inflate(R.layout.about_dialog, null);
		view.findViewById(R.id.about_share_friend).setOnClickListener(clicked);
		view.findViewById(R.id.about_share_timeline).setOnClickListener(clicked);
		view.findViewById(R.id.about_share_other).setOnClickListener(clicked);
		dialog.setContentView(view);
		return dialog;
	}


	@Override
	public Dialog makeProgressDialog() {
		Dialog dialog=new Dialog(this, R.style.dialog_no_background);
		View view=getLayoutInflater().inflate(R.layout.progress_dialog, null);
		TextView text=((TextView) view.findViewById(R.id.dialog_text));
		text.setText("正在加载数据，请等待...");
		dialog.setContentView(view);
		return dialog;
	}


}
