/*
 * Robolectric tests of the question and note screens. Both build share text from their fields, and
 * both add a picture from the camera or the album through a picture grid, sharing it as an image
 * when one is attached. The question screen also keeps class and name for its next start. A
 * minimal media-store provider stands in for the device's scanner, and picture() writes a real PNG
 * where the camera or album would.
 */
package net.talmetra.question;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Set before each test so both screens see mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under the MediaStore authority, so calls the camera flow makes
        // there reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The device's media scanner, which a camera intent with a file (target SDK 28) goes through: the file stays as it is. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Returns the path it is given as a file Uri under EXTRA_STREAM, so a scanned file
            // maps back to itself unchanged.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining provider methods do nothing and return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Question: the text goes to the share chooser and class and name are kept; then a camera photo is shared. */
    @Test
    public void question() throws Exception {
        Intent start = new Intent().putExtra("url", "http://d.app.example/s/s?id=1&cp=1&tp=9");
        QuestionActivity q = Robolectric.buildActivity(QuestionActivity.class, start).setup().get();
        type(q, R.id.question_edit_tittle, "春晓");
        type(q, R.id.question_edit_content, "啼鸟是什么鸟？");
        type(q, R.id.question_edit_class, "三年级二班");
        type(q, R.id.question_edit_name, "小明");
        q.findViewById(R.id.question_btn_send).performClick();
        Intent chooser = shadowOf(q).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text puts the title in 《》, then a fixed line, the question, and class and
        // name joined by a dash.
        assertTrue(text, text.startsWith("《春晓》疑难解答\n在学习中我还有不明白的地方：\n啼鸟是什么鸟？\n三年级二班-小明\n"));
        // Returning OK from the chooser clears the question content.
        shadowOf(q).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("", ((EditText) q.findViewById(R.id.question_edit_content)).getText().toString());

        // A fresh screen with the same intent shows the class typed before.
        QuestionActivity again = Robolectric.buildActivity(QuestionActivity.class, start).setup().get();
        assertEquals("三年级二班", ((EditText) again.findViewById(R.id.question_edit_class)).getText().toString());
        type(again, R.id.question_edit_class, "");
        // Emptying the class field shows the list of saved classes.
        assertEquals(View.VISIBLE, again.findViewById(R.id.note_list_class).getVisibility());

        GridView grid = (GridView) again.findViewById(R.id.question_picture_gridview);
        // Grid cell 0 starts a camera capture whose EXTRA_OUTPUT names the photo file.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent camera = shadowOf(again).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where the camera would write it, before the result arrives.
        picture(new File(photo.getPath()));
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        // One photo brings the grid adapter to 3 items.
        assertEquals(3, grid.getAdapter().getCount());
        again.findViewById(R.id.question_btn_send).performClick();
        Intent share = (Intent) shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals(photo, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Note: the four prompts with their answers are shared; a picture from the album is shared instead when no text is typed. */
    @Test
    public void note() throws Exception {
        NoteActivity n = Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra("url", "x")).setup().get();
        type(n, R.id.note_tittle, "春晓");
        type(n, R.id.question_ed1, "春天的早晨");
        type(n, R.id.question_ed3, "处处闻啼鸟");
        n.findViewById(R.id.question_note_btn_send).performClick();
        Intent chooser = shadowOf(n).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Context c = n;
        // Each prompt is followed by its answer in parentheses; the unanswered second prompt shows
        // parentheses padded with spaces.
        assertTrue(text, text.startsWith("《春晓》学习笔记\n" + c.getString(R.string.question_note1) + "\n(春天的早晨)\n"
                + c.getString(R.string.question_note2) + "\n(               )\n" + c.getString(R.string.question_note3) + "\n(处处闻啼鸟)\n"));

        // Clears the typed answers so the send falls back to sharing the picture.
        for (int id : new int[]{R.id.question_ed1, R.id.question_ed3}) {
            type(n, id, "");
        }
        GridView grid = (GridView) n.findViewById(R.id.question_picture_gridview);
        // Grid cell 1 opens a chooser that wraps an ACTION_GET_CONTENT intent.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent album = shadowOf(n).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) album.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File f = new File(n.getCacheDir(), "album.png");
        picture(f);
        Uri picked = Uri.fromFile(f);
        // The album hands the picked Uri back as the result's data.
        shadowOf(n).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(3, grid.getAdapter().getCount());
        n.findViewById(R.id.question_note_btn_send).performClick();
        Intent share = (Intent) shadowOf(n).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(picked, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The camera or the album hands back a picture file. */
    private static void picture(File f) throws Exception {
        // Creates the parent folder, which may not exist yet for the camera's path.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // Any valid image will do; an 8×8 PNG is written, and PNG ignores the quality value 100.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
