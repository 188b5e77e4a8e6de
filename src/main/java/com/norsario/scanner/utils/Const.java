/*
 * Holds the app's fixed server and storage settings. SERVER joins the scheme, SERVER_IP,
 * SERVER_PORT and SERVER_PROJECT into the service base URL, and SERVER_WORD adds /WordServlet to
 * that same base. SERVER_DOWNLOAD adds SERVER_PROJECT to BASE_RES_DIR, and WORD_CACHE_PATH nests
 * /words under BASE_DIR.
 */
package com.norsario.scanner.utils;

public class Const {
	/** 服务IP地址 */
	private static final String SERVER_IP = "api.studyapp.example";

	private static final String DOWNLOAD_SERVER_IP = "203.0.113.35";
	/** 服务端口 */
	private static final String SERVER_PORT = "8080";
	/** 服务工程名 */
	private static final String SERVER_PROJECT = "/studyapp-service";
	/** 服务 */
	public static final String SERVER = "http://" + SERVER_IP + ":"
			+ SERVER_PORT + SERVER_PROJECT;

	/** 资源服务器地址 */
	public static final String BASE_RES_DIR = "http://res.studyapp.example";

	/** 下载服务 */
	public static final String SERVER_DOWNLOAD = BASE_RES_DIR + SERVER_PROJECT;
			
	/** 服务 */
	public static final String SERVER_WORD = "http://" + SERVER_IP + ":"
			+ SERVER_PORT + SERVER_PROJECT + "/WordServlet";

	/** 微信APP ID */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/** 渠道号 */
	public static final String channel = "c5";

	/** 基础路径 */
	public static final String BASE_DIR = "/com.example.studyapp";

	/** 单词缓存目录 */
	public static final String WORD_CACHE_PATH = BASE_DIR + "/words";

	/** 配置文件 */
	public static final String CONFIG_NAME = "config.xml";

}
