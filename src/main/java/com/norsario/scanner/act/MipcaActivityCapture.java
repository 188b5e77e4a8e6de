package com.norsario.scanner.act;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norsario.scanner.handler.ScanSucess;
import com.talmetra.diandu.R;

import java.util.EnumMap;
import java.util.Map;

import camera.StillCamera;

/**
 * The QR scanner: while shown it looks at the camera's picture every FRAME_MS, decodes a QR code in
 * it with zxing and hands the text to ScanSucess, which opens the code's screen. It stays below
 * that screen, so the scan buttons of the readers (FLAG_ACTIVITY_CLEAR_TOP) come back to it, and
 * it scans again when it shows again.
 */
public class MipcaActivityCapture extends Activity {

	private static final long FRAME_MS = 500;

	private ImageView preview;

	private Handler handler = new Handler();

	private Runnable frame = new Runnable() {
		@Override
		public void run() {
			Bitmap picture = StillCamera.takePicture();
			if (picture != null) {
				preview.setImageBitmap(picture);
				String text = decode(picture);
				if (text != null) {
					new ScanSucess(MipcaActivityCapture.this, text);
					return;
				}
			}
			handler.postDelayed(this, FRAME_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		preview = (ImageView) findViewById(R.id.capture_preview);
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(frame);
	}

	/** The text of the QR code in the picture, or null when it holds none that can be read. */
	private static String decode(Bitmap picture) {
		int w = picture.getWidth();
		int h = picture.getHeight();
		int[] pixels = new int[w * h];
		picture.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
