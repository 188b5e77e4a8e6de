/*
 * Plays a fixed video URL as soon as the screen is created. It uses the TBS video player when
 * available and otherwise shows a short toast.
 */
package com.norsario.ui.act;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norsario.xueban.R;
import com.tencent.smtt.sdk.TbsVideo;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class X5PlayerActivity extends BaseActivity {
    private WebView x5webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_x5play);
        x5webView= (WebView) findViewById(com.talmetra.diandu.R.id.webview);

        String path = "http://203.0.113.10/See%20You%20Again.mp4";
        startPlay(path);
    }
/**
 * Alternative playback that loads the URL into the embedded WebView, with a translucent window and
 * a default chrome client.
 */
private void startPlay1(String vedioUrl){
    x5webView.loadUrl(vedioUrl);
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    x5webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    x5webView.setWebChromeClient(new WebChromeClient());
}
    private void startPlay(String videoUrl){
        // canUseTbsPlayer decides whether the external player takes the URL. Nothing is loaded
        // into the WebView in either case.
        if (TbsVideo.canUseTbsPlayer(getApplicationContext())){
            TbsVideo.openVideo(getApplicationContext(),videoUrl);
        }else Toast.makeText(this,"视频播放器未准备好",Toast.LENGTH_SHORT).show();
    }


}
