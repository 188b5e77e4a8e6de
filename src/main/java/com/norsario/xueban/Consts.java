/*
 * Holds the app's shared constants: storage paths and folder names, integer codes for subjects,
 * extras and main entries, display labels for subjects and grades, server URLs assembled from a
 * host, port and project path, cache file names and item names. No value here is computed at
 * runtime beyond string concatenation, so each is fixed when the class loads. Other code combines
 * them, for example ActAnalyze appends an answer voice path to BOOK_DOWNLOAD_BASE.
 */
package com.norsario.xueban;

/**
 * Constants in application.
 */
public class Consts {

	/**
	 * Both cache paths are written out in full rather than built from BASE_PATH, so changing
	 * BASE_PATH does not move them; COVER_CACHE_PATH equals CACHE_PATH plus "/cover".
	 */
	public static final String CACHE_PATH = "/com.shareeducation.android/.cache";
	public static final String COVER_CACHE_PATH = "/com.shareeducation.android"
			+ "/.cache/cover";
	/**
	 * The values 1 to 9 are valid indexes into subjects, whose slot 0 holds "不限" (no limit); for
	 * example subjects[9] is "物理".
	 */
	public static final int SUBJECT_YY = 1;
	public static final int SUBJECT_YW = 2;
	public static final int SUBJECT_MH = 3;
	public static final int SUBJECT_HX = 4;
	public static final int SUBJECT_DL = 5;
	public static final int SUBJECT_LS = 6;
	public static final int SUBJECT_ZZ = 7;
	public static final int SUBJECT_SW = 8;
	public static final int SUBJECT_WL = 9;

	/**
	 * These reuse the values 1 to 3, so an int alone does not show whether it is a subject code or
	 * an extra code.
	 */
	public static final int EXT_EN = 1;
	public static final int EXT_ZH = 2;
	public static final int EXT_MATH = 3;

	/**
	 * The values are not contiguous (3, 4 and 6 are absent). MAIN_QUICKREADER shares 10 with
	 * TRAIN_TYPE, and VIDEO_TYPE shares 2 with MAIN_ONLINECLASS.
	 */
	public static final int MAIN_TCH = 0;
	public static final int MAIN_LISTEN = 1;
	public static final int MAIN_ONLINECLASS = 2;
	public static final int MAIN_READER = 5;
	public static final int MAIN_READER_VOICE = 7;
	public static final int MAIN_QUESTIONLIB = 8;
	public static final int MAIN_ONLINEJOB = 9;
	public static final int MAIN_QUICKREADER = 10;
	public static final int MAIN_MESSAGE = 11;
	public static final int MAIN_TEACHER = 12;
	public static final int MAIN_ABOUT = 13;
	public static final int TRAIN_TYPE = 10;
	public static final int VIDEO_TYPE = 2;

	/**
	 * Ten labels, one per index 0 to 9, so SUBJECT_* values index it directly.
	 */
	public static final String[] subjects = { "不限", "英语", "语文", "数学", "化学",
			"地理", "历史", "政治", "生物", "物理" };
	/**
	 * Fourteen labels; index 0 is "不限", and two of them contain an inner space ("学 前", "高 一").
	 */
	public static final String[] grades = { "不限", "学 前", "一年级", "二年级",
			"三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级", "高 一", "高 二",
			"高 三" };

	/**
	 * Unlike subjects and grades, this has no "不限" slot, so index 0 is the first level.
	 */
	public static final String[] reader_voice_grades = { "一级", "二级", "三级", "四级",
			"五级", "六级", "七级", "八级", "九级", "十级" };

	/**
	 * Bare folder names without slashes; DIR_TCH alone includes a subfolder, "/download".
	 */
	public static final String DIR_TCH = "同步教材/download";
	public static final String DIR_LISTEN = "课本跟读";
	public static final String DIR_VIDEO = "视频教学";
	public static final String DIR_EXT = "课外拓展";
	public static final String DIR_EXT_MATH = "数学基础";
	public static final String DIR_EXT_PRACTICE = "语文一课一练";
	public static final String DIR_READER = "名著阅读";
	public static final String DIR_READER_VOICE = "有声阅读";
	public static final String DIR_VIRTURL = "模拟考场";
	public static final String DIR_EXT_ZH = "语文基础";
	public static final String DIR_EXT_EN = "英语基础";
	public static final String DIR_EXT_MORE = "更多";
	public static final String DIR_DIC = "user";

	public static final String BASE_PATH = "/com.shareeducation.android";
	public static final String BOOK_BASE_PATH = "/ilesson_shareeducation";
	public static final String BOOKDIR = "bookdir";
	/**
	 * Unlike the DIR_* names, these carry a leading and a trailing slash, so they can be
	 * concatenated between a base path and a file name without adding separators.
	 */
	public static final String FBOOKDIR = "/名著阅读/";
	public static final String SYNBOOKDIR = "/同步教材/";
	public static final String LISTENBOOKDIR = "/同步朗读/";
	public static final String VIDEODIR = "/微课视频/";
	public static final String VIDEODIR_BB = "/邦邦视频/";
	public static final String TRAIN_VIDEODIR = "/习题视频/";

	private static final String SERVER_IP = "api.studyapp.example";
	private static final String SERVER_PORT = "8080";
	private static final String SERVER_PROJECT = "/ilesson-service";
	public static final String SERVER = "http://" + SERVER_IP + ":"
			+ SERVER_PORT + SERVER_PROJECT;
	public static final String SERVER_BOOK_NEW = SERVER
			+ "/BookNewServlet?book_query_method=14";
	public static final String SERVER_BOOK_NEW1 = SERVER
			+ "/BookNewServlet?book_query_method=13";
	/**
	 * DOWNLOAD_BASE is BOOK_DOWNLOAD_BASE plus the project path. Callers add relative paths to
	 * either of them directly, with no separator inserted.
	 */
	public static final String DOWNLOAD_BASE = "http://d.studyapp.example" + SERVER_PROJECT;
	public static final String BOOK_DOWNLOAD_BASE = "http://d.studyapp.example";
	public static final String SERVER_BOOK = SERVER
			+ "/BookServlet?book_query_method=14";
	public static final String SERVER_SWITCH = SERVER + "/SwitchServlet";
	public static final String SERVER_CHECK_DATE = SERVER + "/CheckDateServlet";
	public static final String SERVER_BOOK_MENU = SERVER + "/BookMenuServlet";
	public static final String SERVER_READER = SERVER
			+ "/ReaderServlet?reader_query_method=5";
	public static final String SERVER_READER_VOICE = SERVER
			+ "/ReaderVoiceServlet?reader_query_method=5";
	/**
	 * Uses the same host and port but a different root path instead of SERVER_PROJECT, and fixes
	 * paging at one page of up to 100000 rows.
	 */
	public static final String SERVER_QUICKREADER = "http://"
			+ SERVER_IP
			+ ":"
			+ SERVER_PORT
			+ "/FastReaderManager/SelectBookNameListServlet?rows=100000&page=1";
	public static final String SERVER_EXT = SERVER
			+ "/ExtServlet?ext_query_method=5";
	public static final String SERVER_LISTEN = SERVER
			+ "/ListenServlet?listen_query_method=14";
	public static final String SERVER_VIRTUAL = SERVER
			+ "/VirtualServlet?virtual_query_method=7";
	public static final String SERVER_VIDEO = SERVER
			+ "/VideoServlet?video_query_method=9";

	public static final String SERVER_WORD = SERVER + "/WordServlet";
	public static final String SERVER_UPDATE = SERVER + "/UpdateServlet";
	public static final String SERVER_REGISTER = SERVER + "/NumberServlet";
	
	/**
	 * File names for cached JSON responses, one per content type, all with a ".gson" suffix.
	 */
	public static final String CACHE_BOOK = "book.gson";
	public static final String CACHE_BOOK_WORD = "book_word.gson";
	public static final String CACHE_BOOK_NEW = "book_new.gson";
	public static final String CACHE_LISTEN = "listen.gson";
	public static final String CACHE_UPDATE = "update.gson";
	public static final String CACHE_READER = "reader.gson";
	public static final String CACHE_VIDEO = "video.gson";
	public static final String CACHE_QUICKREADER = "quickreader.gson";
	public static final String CACHE_READER_VOICE = "reader_voice.gson";

	public static final String EXTRA_ITEM = "item";

	/**
	 * Most of these names match the base names of the CACHE_* files, for example "book" and
	 * book.gson; book_word.gson and update.gson have no item name here.
	 */
	public static class ItemName {
		public static final String ITEM_BOOK = "book";
		public static final String ITEM_BOOK_NEW = "book_new";
		public static final String ITEM_LISTEN = "listen";
		public static final String ITEM_READER = "reader";
		public static final String ITEM_READER_VOICE = "reader_voice";
		public static final String ITEM_VIDEO = "video";
		public static final String ITEM_QUICKREADER = "quickreader";
	}
}
