package com.talmetra.reader.client.tools;

/**
 * The HTML of the fast reader: each word in a numbered tag, and a page script that lights word n-1
 * when changeColor(n) is called.
 */
public class HtmlUtils {
	public static final String FILEPATH = "file:///android_asset/";

	public static String readWord(String perMinute) {
		return "速度：<font color=red>" + perMinute + "</font> 字/分钟";
	}

	public static String redText(String text) {
		return "<font color=red>" + text + "</font>";
	}

	public static String addATag(String word, int n) {
		return "<a id=\"w" + n + "\">" + word + "</a> ";
	}

	public static String buildHtml(String body) {
		return "<html><head><meta charset=\"utf-8\"/><style>body{font-size:20px;line-height:1.6}a{color:inherit}"
				+ "a.on{color:#e53935}</style><script>function changeColor(n){"
				+ "var p=document.getElementById('w'+(n-2));if(p)p.className='';"
				+ "var e=document.getElementById('w'+(n-1));if(e){e.className='on';e.scrollIntoView(false);}}"
				+ "</script></head><body>" + body + "</body></html>";
	}

	/** current of total in percent, 0 for no words. */
	public static int getPercent(int current, int total) {
		return total == 0 ? 0 : current * 100 / total;
	}
}
