// Stand-in for the device camera (a device is not rebuilt): instead of a live preview it hands over
// the picture file that the setting camera.picture names (a system property that the host's part
// sets, e.g. -Dcamera.picture=target/qr.png), each file once, as if it were held before the lens.
// With no setting the camera sees nothing.
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StillCamera {

    private static String taken;

    private StillCamera() {
    }

    /** The picture before the lens, or null while there is none (or it was taken already). */
    public static synchronized Bitmap takePicture() {
        String name = System.getProperty("camera.picture");
        if (name == null || !new File(name).isFile()) {
            return null;
        }
        String key = name + "@" + new File(name).lastModified();
        if (key.equals(taken)) {
            return null;
        }
        taken = key;
        try {
            InputStream in = new FileInputStream(name);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
