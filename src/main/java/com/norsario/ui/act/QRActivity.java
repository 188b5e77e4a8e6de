/*
 * Builds the account's invite address from the sign-up page and the "phone" extra, encodes it as a
 * QR code with ZXing, and shows it next to the number. The code is 240 dp square, converted to
 * pixels for this screen. If encoding throws, only a toast is shown.
 */
package com.norsario.ui.act;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's QR code (extra "phone"): it holds the sign-up page that names this account as the
 * one who invited the new user, the same link that About shares.
 */
public class QRActivity extends BaseActivity {
	private static final String REGISTER_URL = "http://www.edu-app.example:8080/location/register.html?f=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_qr);
		((TextView) findViewById(R.id.title)).setText("我的二维码");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String phone = getIntent().getStringExtra("phone");
		((TextView) findViewById(R.id.phone)).setText(phone);
		try {
			Bitmap qr = createQRCode(REGISTER_URL + phone, Tools.dip2px(this, 240));
			((ImageView) findViewById(R.id.qr_image)).setImageBitmap(qr);
		} catch (WriterException e) {
			e.printStackTrace();
			Tools.showToastShort(this, "二维码生成失败！");
		}
	}

	/** A black-on-white QR code of size x size pixels. */
	private static Bitmap createQRCode(String content, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets the content hold any characters, and a margin of 1 keeps a one-module quiet
		// zone round the code.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		// Holds one ARGB colour per pixel, row by row: a 480-pixel code needs 230400 entries, and
		// pixel (x, y) sits at y * size + x.
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
