/*
 * A fragment activity holding public fields for a no-scroll pager, a list of listen items and a
 * title, with no behavior of its own.
 */
package com.norsario.scanner;

import android.support.v4.app.FragmentActivity;

import com.norsario.scanner.model.ZhBookListenItem;
import com.norsario.scanner.view.NoScrollViewPager;

import java.util.ArrayList;

public class BaseListen extends FragmentActivity {
	public NoScrollViewPager pager;	
	public ArrayList<ZhBookListenItem> items;
	public String title;
}
