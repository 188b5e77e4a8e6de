/*
 * Looks up a book by the "code" passed in the intent and shows its name, size and cover. A GET
 * request with that code returns JSON parsed into a Resource. Only a response with a non-empty
 * download URL fills the book panel and starts a background cover download, whose result is posted
 * to the UI through handler2. The open button launches ActBookMenu with the book's subject, id and
 * name and then closes this screen.
 */
package com.norsario.xueban.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.act.Chinese;
import com.norsario.scanner.model.Resource;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.HTTPTool;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

public class BookInfo   extends  BaseActivity {
    private String code;
    private TextView content;
    private ProgressBar progress;
    private TextView loadText;
    
    private TextView  downloadBtn2;
    private TextView  cancelBtn2;
    private TextView bookName;
    private TextView  bookSize;
    private Resource res;
    private View   book;
    private ImageView cover;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_content);
		// The code is shown as-is in the content view and sent as the "code" query parameter.
		code=getIntent().getStringExtra("code");
		setupView();
		loadData();
	}
	
	View.OnClickListener  click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.content_back:
			case R.id.cancel_btn2:
				finish();
				break;
			case R.id.download_btn2:
				openBook();
				break;
			}
		}
	};
	
	private void  setupView(){
		 findViewById(R.id.content_back).setOnClickListener(click);
		 content=(TextView)findViewById(R.id.content);
		 content.setText(code);
		 progress=(ProgressBar)findViewById(R.id.load_progress);
		 loadText=(TextView)findViewById(R.id.load_text);
		 book=findViewById(R.id.book_container);
		 downloadBtn2=(TextView)findViewById(R.id.download_btn2);
		 cancelBtn2=(TextView)findViewById(R.id.cancel_btn2);
		 cover=(ImageView)findViewById(R.id.book_cover);
		 bookName=(TextView)findViewById(R.id.book_name);
		 bookSize=(TextView)findViewById(R.id.book_size);
		 downloadBtn2.setOnClickListener(click);
		 cancelBtn2.setOnClickListener(click);
	}
	
	/**
	 * Requires res, which is set only after a successful lookup; the open button lives inside the
	 * book panel that loadSucess makes visible.
	 */
	private void  openBook(){
		 Chinese.canLaunch=true;
		 Intent intent=new Intent(BookInfo.this, ActBookMenu.class);
		 intent.putExtra("subject", res.getSubject());
		 intent.putExtra("id", res.getId());
		 intent.putExtra("name", res.getName());
		 startActivity(intent);
		 finish();
	}
	private  final static String url="http://api.app.example:8080/ilesson-service/BookQueryServlet";
	
	AsyncHttpResponseHandler handler=new AsyncHttpResponseHandler(){
		 @Override
		public void onStart() {
			 super.onStart();
		}
		 
		 @Override
		public void onFinish() {
			  // Hides the progress bar and sets the failure text once the request ends, whatever
			  // its outcome.
			  progress.setVisibility(View.GONE);
			  loadText.setText("加载不成功！");
		      super.onFinish();
		}
		 
		  @Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			 if(statusCode==200){
				   // A body that is empty or exactly "1" counts as not found; otherwise it must
				   // parse into a Resource that has a download URL.
				   if(content!=null&&!"".equals(content)&&!"1".equals(content)){
					   Resource  resouce =new Gson().fromJson(content, Resource.class);
					   if(resouce!=null&&resouce.getDownload_url()!=null&&!"".equals(resouce.getDownload_url())){
						   res=resouce;
						   loadSucess();
					   }else{
						 
						   progress.setVisibility(View.GONE);
						   loadText.setText("加载不成功！");
						   return;
					   }
				   }else{
					   
					   progress.setVisibility(View.GONE);
					   loadText.setText("加载不成功！");
					   return;
				   }
			 }else{

				   progress.setVisibility(View.GONE);
				   loadText.setText("加载不成功！");
			 }
			 super.onSuccess(statusCode, headers, content);
		}
		  @Override
		public void onFailure(Throwable error) {

			  progress.setVisibility(View.GONE);
			  loadText.setText("加载不成功！");
			super.onFailure(error);
		}
			
	};
	
	private  void loadData(){
		 RequestParams params=new RequestParams();
		 params.put("code", code);
          BaseHttp.client().get(url, params, handler);
	}
	
	private void loadSucess(){
		 book.setVisibility(View.VISIBLE);
		 bookName.setText("《"+res.getName()+"》");
		 String size="未知";
		 // The size is the part of bak before its first space, e.g. "12.5MB x" gives "12.5MB";
		 // without a space it stays "未知".
		 if(res.getBak()!=null&&res.getBak().contains(" ")){
			   size=res.getBak().substring(0,res.getBak().indexOf(" "));
		 }
		 bookSize.setText(size);
		 // The cover is fetched off the UI thread; the image path is appended to a fixed host.
		 new Thread(new Runnable() {
			
			public void run() {
				try {
					InputStream  is=HTTPTool.getStream("http://d.app.example"+res.getImage_url(), null, 0);
					Bitmap  bitmap=BitmapFactory.decodeStream(is);
					try { if(is!=null) is.close(); } catch (IOException ce) { ce.printStackTrace(); }
					if(bitmap!=null){
						  // Message 0 carries the decoded bitmap; message 1 signals a failed fetch
						  // or decode.
						  handler2.obtainMessage(0, bitmap).sendToTarget();
					}else{
						 handler2.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					 handler2.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private Handler  handler2=new Handler(){
		public void handleMessage(Message msg) {
			// The cover view is shown in both cases; failure displays the banner01 drawable
			// instead.
			cover.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case 0:
				  Bitmap bitmap=(Bitmap)msg.obj;
				  cover.setImageBitmap(bitmap);
				break;
			case 1:
				  cover.setImageResource(R.drawable.banner01);
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		 super.onDestroy();
	}
}
