/*
 * Robolectric tests for the credit screens, which run as fragments inside BaseFragmentActivity.
 * open() calls startFragment from a throwaway FragmentActivity, takes the intent it started and
 * builds the hosting page from that intent. The login phone and password are written to the
 * preferences named after the package before a page opens, and the score page shows that phone
 * with the account's records. The partners test instead adds ThirdFragment directly to a plain
 * FragmentActivity.
 */
package com.norsario.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsario.ui.act.BaseFragmentActivity;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Opens a BaseFragmentActivity page as startFragment asks for it. */
    private static BaseFragmentActivity open(String title, String desc, Class<? extends BaseFragmentActivityFragment> cls,
            Bundle arg) {
        // startFragment needs a caller activity, and a bare FragmentActivity serves as one and is
        // not used again.
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragmentActivity.startFragment(caller, title, desc, cls, arg);
        // The started intent is read back from the application's record of started activities.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Building BaseFragmentActivity with that intent is what shows the fragment it names.
        BaseFragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class, it).setup().get();
        Host.settle(1500);
        return page;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecyclerView records(BaseFragmentActivity page) {
        return (RecyclerView) page.findViewById(R.id.recycler);
    }

    /** The account's credit records; the rules page; 19900 credits exchanged, the list shows the exchange. */
    @Test
    public void creditsListedAndExchanged() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("login_phone", "13700000000").putString("login_pwd", "e10adc3949ba59abbe56e057f20f883e").commit();
        Bundle count = new Bundle();
        // The count argument becomes the balance the page starts from.
        count.putInt("count", 20000);
        BaseFragmentActivity score = open("我的学分", "学分规则", ScoreFragment.class, count);
        assertEquals("13700000000", ((TextView) score.findViewById(R.id.name)).getText().toString());
        View row = records(score).getChildAt(0);
        assertEquals("签到", text(row, R.id.type));
        // A single sign-in record of +20000 matches the count argument handed in.
        assertEquals("+20000", text(row, R.id.score));
        score.findViewById(R.id.desc).performClick();
        // The rules link opens another BaseFragmentActivity whose ARG_FRAGMENT extra names
        // RegularFragment.
        assertEquals(RegularFragment.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getStringExtra(BaseFragmentActivity.ARG_FRAGMENT));

        score.findViewById(R.id.exchange).performClick();
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BaseFragmentActivity exchange = Robolectric.buildActivity(BaseFragmentActivity.class, it).setup().get();
        // The exchange page shows the same 20000 that the score page passed to it.
        assertEquals("当前可用 20000 学分", ((TextView) exchange.findViewById(R.id.count)).getText().toString());
        exchange.findViewById(R.id.confirm).performClick();
        Host.settle(1500);
        assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
        // After a successful exchange the exchange page finishes itself.
        assertTrue(exchange.isFinishing());
        Host.settle(1500);
        // Settling again lets the score page refresh: 20000 - 19900 = 100, plus a second record of
        // -19900.
        assertEquals("100", ((TextView) score.findViewById(R.id.count)).getText().toString());
        assertEquals(2, records(score).getAdapter().getItemCount());
        assertEquals("-19900", text(records(score).getChildAt(1), R.id.score));
        Host.shot(score, "credits");
    }

    /** Too few credits (on the page or on the server) and a bad friend's number exchange nothing. */
    @Test
    public void exchangeRefusals() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("login_phone", "13900000000").putString("login_pwd", "e10adc3949ba59abbe56e057f20f883e").commit();
        Bundle count = new Bundle();
        count.putInt("count", 175);
        BaseFragmentActivity few = open("学分兑换", null, ExchangeFragment.class, count);
        few.findViewById(R.id.confirm).performClick();
        // With only 175 credits the page refuses the exchange itself and shows a toast.
        assertEquals("您的学分不足以兑换该产品！", ShadowToast.getTextOfLatestToast());
        // The same Bundle is reused, now carrying exactly 19900, which passes the page's own
        // check.
        count.putInt("count", 19900);
        BaseFragmentActivity page = open("学分兑换", null, ExchangeFragment.class, count);
        ((android.widget.CheckBox) page.findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) page.findViewById(R.id.target)).setText("1370000");
        // With the friend checkbox on, a seven-digit number fails the format check and only a
        // toast is shown.
        page.findViewById(R.id.confirm).performClick();
        assertEquals("手机号码格式错误！", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.target)).setText("13700000000");
        page.findViewById(R.id.confirm).performClick();
        Host.settle(1500);
        // The number passes this time, but the refusal for this account leaves the page open with
        // its balance unchanged.
        assertFalse(page.isFinishing());
        assertEquals("当前可用 19900 学分", ((TextView) page.findViewById(R.id.count)).getText().toString());
    }

    /** The partners page shows their pictures and names; a partner opens its site. */
    @Test
    public void partnersOpenTheirSites() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists before settling.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ThirdFragment()).commitNow();
        Host.settle(1000);
        RecyclerView list = (RecyclerView) host.findViewById(R.id.new_list);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("找明星", text(row, R.id.name));
        // Row 1's picture must have loaded into a drawable, not just its name.
        assertNotNull(((ImageView) row.findViewById(R.id.img)).getDrawable());
        row.performClick();
        Intent site = shadowOf(host).getNextStartedActivity();
        // A partner's site is opened through a VIEW intent that carries the site address as its
        // data.
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://stars.partner.example/education/", site.getDataString());
        Host.shot(host, "partners");
    }
}
