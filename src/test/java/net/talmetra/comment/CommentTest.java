/*
 * Robolectric tests of the comment and feedback screens. The comment screen collects one star
 * rating per learning module plus free text, and sends them as plain text through a share chooser.
 * The feedback screen refuses empty text. Otherwise it mails the chosen rating, the text and the
 * user's e-mail to a stub SMTP server, then finishes and stores the e-mail in shared preferences.
 * The mail is read back from the stub and parsed as MIME.
 */
package net.talmetra.comment;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.mail.internet.MimeMessage;

import host.Host;
import stubserver.Smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The ratings and the text go to the share chooser; the feedback button opens FeedBackActivity. */
    @Test
    public void sharesTheRatings() {
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent()).setup().get();
        ListView list = (ListView) a.findViewById(R.id.comment_listview);
        ((RatingBar) list.getChildAt(1).findViewById(R.id.comment_ratingbar)).setRating(4);
        ((EditText) a.findViewById(R.id.comment_edt)).setText("很好用");
        // Submitting wraps an ACTION_SEND-style intent in a chooser; its EXTRA_TEXT is checked
        // below.
        a.findViewById(R.id.comment_comit_btn).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The typed text comes first, then a heading, then one line per module with its stars to
        // one decimal. Only row 1 was rated, so it reads 4.0 and the rest read 0.0.
        assertTrue(text, text.startsWith("很好用\n学习模块评价\n课文朗读:0.0星\n认写生字:4.0星\n"));
        assertTrue(text, text.endsWith("学习笔记:0.0星"));
        a.findViewById(R.id.comment_feed_btn).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Without text nothing is sent; with text the mail reaches the mail server and the e-mail is kept. */
    @Test
    public void mailsTheFeedback() throws Exception {
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class, new Intent()).setup().get();
        // Counted first because the stub's received list may already hold mails from earlier
        // tests; only the new one is checked.
        int before = Smtp.received().size();
        a.findViewById(R.id.comment_feedback_commit).performClick();
        // With no text a toast appears and nothing is sent.
        assertEquals("请填写您要反馈的意见！", ShadowToast.getTextOfLatestToast());
        // The rating picked here is what the mail body later reports as the overall rating.
        a.findViewById(R.id.comment_feedback_btn2).performClick();
        ((EditText) a.findViewById(R.id.comment_feedback_text)).setText("希望多一些英语练习");
        ((EditText) a.findViewById(R.id.comment_feedback_email)).setText(" kid@mail.example ");
        a.findViewById(R.id.comment_feedback_commit).performClick();
        a.findViewById(R.id.comment_feedback_commit).performClick(); // a second tap sends no second mail
        // Polls in 100 ms steps, up to 50 times, until the activity finishes after sending.
        for (int i = 0; i < 50 && !a.isFinishing(); i++) {
            Host.settle(100);
        }
        assertTrue(a.isFinishing());
        Host.settle(500);
        assertEquals("已录入,谢谢您的宝贵的意见！", ShadowToast.getTextOfLatestToast());
        List<Smtp.Mail> mails = Smtp.received();
        assertEquals(before + 1, mails.size());
        Smtp.Mail mail = mails.get(before);
        assertEquals("feedback-inbox@mail.example", mail.to.get(0));
        // The raw SMTP data is parsed as a MIME message so the subject and body compare in decoded
        // form.
        MimeMessage m = new MimeMessage(null, new ByteArrayInputStream(mail.data.getBytes(StandardCharsets.UTF_8)));
        assertEquals("用户反馈", m.getSubject());
        assertEquals("整体评价:满意\n反馈内容:\n希望多一些英语练习\n用户邮箱:kid@mail.example", m.getContent());
        // The address is stored with its surrounding spaces trimmed, as it was in the mail body.
        assertEquals("kid@mail.example", a.getSharedPreferences("feedback_email", Context.MODE_PRIVATE).getString("email", null));
    }
}
