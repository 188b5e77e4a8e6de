package com.norsario.scanner.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo with the camera app into dir/fileName. The result comes back to the activity's
 * onActivityResult with REQUEST_CAMERA; imageUri names the file of the last photo asked for.
 */
public class GetPhoto {

	public static final int REQUEST_CAMERA = 1;
	public static Uri imageUri;

	private final Activity activity;
	private final File file;

	public GetPhoto(Activity activity, String dir, String fileName) {
		this.activity = activity;
		this.file = new File(dir, fileName);
	}

	public void getFromCamera() {
		imageUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}
}
