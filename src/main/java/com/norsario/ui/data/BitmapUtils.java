/*
 * Writes a Bitmap to a file whose format follows the name's suffix, and flattens a path into one
 * file name.
 */
package com.norsario.ui.data;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	
	public void saveFile(Bitmap bm, String localImageDir, String fileName) throws IOException {
    	File dirFile = new File(localImageDir);
    	if (!dirFile.exists()) {
    		dirFile.mkdir();
    	}
    	File myCaptureFile = new File(localImageDir + "/" + fileName);
    	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
    	try {
    	// The format comes from the suffix; a name ending in neither jpg nor png leaves an empty
    	// file.
    	if (fileName.endsWith("jpg")) {
    		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
    	} else if (fileName.endsWith("png")) {
    		bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
    	}
    	bos.flush();
    	} finally {
    	bos.close();
    	}
    }
	
	public String handlerPath(String path) {
		if (path != null) {
			path = path.replaceAll("/", "_");
			path = path.replaceAll(":", "_");
			return path;
		}
		return path;
	}
}
