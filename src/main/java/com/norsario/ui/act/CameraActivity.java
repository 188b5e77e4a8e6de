/*
 * Opens the camera in onResume and releases it in onPause, so the camera is held only while this
 * screen is in front. The preview needs both the camera and a valid surface, so it starts from
 * whichever of onResume and surfaceCreated comes second. The shutter takes a JPEG, which
 * jpegCallback writes to a file named by the current time before closing the screen.
 */
package com.norsario.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the device camera: a preview and a shutter button. The JPEG is saved in
 * the app's "photo" folder and its path goes back to the caller in the extra "photo".
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_camera);
		holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera != null) {
					// Disabling the button keeps a second tap from calling takePicture again
					// before the first picture arrives.
					v.setEnabled(false);
					camera.takePicture(null, null, jpegCallback);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			if (holder.getSurface() != null && holder.getSurface().isValid()) {
				startPreview();
			}
		} catch (RuntimeException e) {
			Tools.showToastShort(this, "无法打开相机！");
			// If the camera cannot be opened, for example while another app holds it, the screen
			// closes.
			finish();
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			File file = new File(getExternalFilesDir("photo"), System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				// A result is set only when the file was written; on failure the caller gets the
				// default canceled result.
				setResult(RESULT_OK, new Intent().putExtra("photo", file.getAbsolutePath()));
			} catch (IOException e) {
				e.printStackTrace();
				Tools.showToastShort(CameraActivity.this, "照片保存失败！");
			}
			finish();
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		if (camera != null) {
			// Stops the preview when its surface goes away; surfaceCreated starts it again if a
			// surface returns while the camera is open.
			camera.stopPreview();
		}
	}
}
