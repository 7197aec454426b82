/*
 * Holds the server addresses the app builds requests from: a domain base, a service path that
 * switches between release and test, and many endpoint paths and query fragments. The base URLs
 * are built once when the class is initialized, and the page URLs further down are concatenated
 * from them in declaration order. Paths written with a leading "/" fit the API bases, which end
 * without a slash. The bare file names are joined here either with an explicit "/" or through the
 * slash-ended web base. Query fragments come in two forms: one opens the query with "?" and the
 * rest continue it with "&".
 */
package com.welrelio.apps.playstoreno2.network.parser;

import com.welrelio.apps.playstoreno2.Global;

public class ParserInfo {
	public static final String TAG = "ParserInfo";

	/**
	 * Both the http and https bases read the same system property and fall back to their own
	 * default only when it is unset; the bases below are built from the https one.
	 */
	public static final String HTTP_SERVER_URL_DOMAIN = System.getProperty("playstoreno2.server", "http://jobboard.example");
	public static final String HTTPS_SERVER_URL_DOMAIN = System.getProperty("playstoreno2.server", "https://jobboard.example");
	public static final String SERVER_URL_DOMAIN = "jobboard.example";
	public static final String COOKIE_URL = ".jobboard.example";

	public static final String SERVICE_FOLDER = "app_api"; // 서비스 폴더명
	/**
	 * Global.IS_RELEASE picks the API folder: in a release build SERVER_URL_HTTP ends in
	 * "/app_api/apis", otherwise in "/app_api/apis_test", and every URL built on it follows.
	 */
	public static final String SERVICE_NAME = Global.IS_RELEASE ? "apis" : "apis_test";
	public static final String SERVICE_TALK_NAME = "talk/api"; // 서비스 토크 폴더명
	/**
	 * These bases are static but not final, while each URL derived from them below is computed
	 * once at class initialization; assigning a base later does not change
	 * SERVER_URL_BBS_DETAIL_WEB, MAIN_NOTICE_VIEW or the other derived strings.
	 */
	public static String SERVER_URL_HTTP = HTTPS_SERVER_URL_DOMAIN + "/" + SERVICE_FOLDER + "/" + SERVICE_NAME;
	public static String SERVER_TALK_URL_HTTP = HTTPS_SERVER_URL_DOMAIN + "/" + SERVICE_FOLDER + "/" + SERVICE_TALK_NAME;

	/**
	 * Web page bases use https, as the API bases above do. This base ends in "/", so paths joined
	 * to it must not start with one.
	 */
	public static String SERVER_URL_WEB = HTTPS_SERVER_URL_DOMAIN + "/";
	public static String SERVER_TALK_URL_WEB = HTTPS_SERVER_URL_DOMAIN + "/data/talk/";

	/**
	 * Naming ParserInfo.BBS_DETAIL_VIEW by class allows using a constant declared further down; as
	 * a compile-time string its value is already set here. The result ends in "?number=", so a
	 * caller appends only the id, e.g. 42 gives ".../apis/bbs_detail_view.php?number=42" in a
	 * release build.
	 */
	public static String SERVER_URL_BBS_DETAIL_WEB = SERVER_URL_HTTP + "/" + ParserInfo.BBS_DETAIL_VIEW + "?number=";
	public static String SERVER_URL_GUIN_DETAIL_WEB = SERVER_URL_HTTP + "/" + ParserInfo.GUIN_DETAIL_VIEW + "?number=";
	public static String SERVER_URL_HOST_DETAIL_WEB = SERVER_URL_HTTP + "/" + ParserInfo.HOST_DETAIL_VIEW + "?number=";
	/**
	 * The web base already ends in "/", so the bare file name is appended directly, unlike the
	 * detail URLs above that add the slash themselves.
	 */
	public static String SERVER_URL_PERSON_DETAIL_WEB = SERVER_URL_WEB + ParserInfo.PERSON_DETAIL_VIEW+ "?number=";
	/**
	 * MODE_ADD opens the query string, giving web base + "document.php?mode=add", a finished URL
	 * with nothing left to append.
	 */
	public static String SERVER_URL_PERSON_WRITE_WEB = SERVER_URL_WEB + ParserInfo.PERSON_WRITE_VIEW + ParserInfo.MODE_ADD;


	/**
	 * Built from the service folder only, not SERVICE_NAME, so this page is the same in release
	 * and test builds.
	 */
	public static String SERVER_URL_COMPANY_INFO_WEB = HTTPS_SERVER_URL_DOMAIN + "/" + SERVICE_FOLDER +"/app_html/company1.html";

	public static final String MYPAGE_PAGE = HTTPS_SERVER_URL_DOMAIN + "/happy_member.php?mode=mypage";
	public static final String MYPAGE_GUIN_REGIST = HTTPS_SERVER_URL_DOMAIN + "/guin_regist.php";

	public static String SERVICE_URL_MOBILE_CALLPIN = HTTPS_SERVER_URL_DOMAIN + "/" + SERVICE_FOLDER;

	public static final String DEVICE_SET_INFO = "/device_set_info.php";
	public static final String CHECK_VERSION = "/check_version.php";
	public static final String MAIN_BANNER = "/main_banner.php";
	public static final String SEARCH_PERSON = "/guzic_search.php";
	public static final String HOST_LIST = "/host_list.php";
	public static final String HOST_DETAIL_VIEW = "host_detail_view.php";
	public static final String HOST_DETAIL_BASE = "/host_detail_base.php";
	/**
	 * Unlike the paths around it, this is a full URL, built from the non-final SERVER_URL_HTTP at
	 * class initialization and ending in "?number=" for an id.
	 */
	public static final String MAIN_NOTICE_VIEW =  SERVER_URL_HTTP + "/main_notice_view.php?number=";
	/**
	 * The board paths already carry their own query ("?tb=..."), so any further parameter joined
	 * to them has to start with "&".
	 */
	public static final String BOARD_DEAL = "/bbs_list.php?tb=board_deal";
	public static final String BOARD_COSMETIC = "/bbs_list.php?tb=board_cosmetic";
	public static final String BOARD_LAWYER = "/bbs_list.php?tb=board_lawyer";
	public static final String BOARD_EVENT = "/bbs_list.php?tb=board_event";
	public static final String COM_BOARD_1 = "/bbs_list.php?tb=comm_board3";
	public static final String COM_BOARD_2 = "/bbs_list.php?tb=comm_board2";
	public static final String COM_BOARD_3 = "/bbs_list.php?tb=comm_board";

	public static final String PERSON_DETAIL_VIEW = "document_view.php";
	public static final String PERSON_WRITE_VIEW = "document.php";

	public static final String BBS_LIST_VIEW = "/bbs_list_view.php";
	public static final String BBS_LIST_CHECK = "/bbs_list_check.php";
	public static final String BBS_DETAIL_VIEW = "bbs_detail_view.php";
	public static final String BBS_DETAIL_ACTION = "/bbs_detail_action.php";
	public static final String BBS_DETAIL_ACTION_WRITE = "/bbs_detail_action_write.php";
	public static final String BBS_DETAIL_BASE = "/bbs_detail_base.php";
	public static final String BBS_RIPPLE_VOTE = "/bbs_ripple_vote.php";
	public static final String BBS_RIPPLE_CHECK = "/bbs_ripple_check.php";
	public static final String BBS_RIPPLE_WRITE = "/bbs_ripple_write.php";
	public static final String BBS_RIPPLE_MODIFY = "/bbs_ripple_modify.php";
	public static final String BBS_RIPPLE_DELETE = "/bbs_ripple_delete.php";
	public static final String BBS_RIPPLE_VIEW = "/bbs_ripple_view.php";
	public static final String BBS_SEARCH = "/bbs_search.php";
	public static final String BBS_CS_SEARCH = "/bbs_cs_search.php";
	public static final String BBS_CS_PRICE = "/bbs_cs_price.php";

	public static final String GUIN_SEARCH = "/guin_search.php";
	public static final String GUIN_SEARCH_AREA = "/search_area_result.php";
	public static final String GUIN_SPECIAL = "/guin_special.php";
	public static final String GUIN_PREMIUM = "/guin_premium.php";
	public static final String GUIN_RECOMMAND = "/guin_recommand.php";
	public static final String GUIN_TODAY_LIST = "/guin_today_list_view.php";
	public static final String GUIN_SPEED = "/guin_speed.php";
	public static final String GUIN_PREFER = "/guin_prefer.php";
	public static final String GUIN_RECRUIT = "/guin_recruit.php";
	public static final String GUIN_GOOD_BAD = "/guin_good_bad.php";
	public static final String GUIN_GOOD_BAD_RESULT = "/guin_good_bad_result.php";
	public static final String GUIN_GOOD_BAD_CHOOSE = "/guin_good_bad_choose.php";
	public static final String GUIN_DETAIL_VIEW = "guin_detail_view.php";
	public static final String GUIN_DETAIL_BASE = "/guin_detail_base.php";

	public static final String SEARCH_AREA_WORD = "/search_area_result";

	public static final String JOIN_PAGE = HTTPS_SERVER_URL_DOMAIN + "/happy_member_mobile.php?mode=joinus"; //회원가입 주소
	public static final String FIND_ID = HTTPS_SERVER_URL_DOMAIN + "/happy_member.php?mode=lostid";  //아이디 찾기 웹 주소
	public static final String FIND_PW = HTTPS_SERVER_URL_DOMAIN + "/happy_member.php?mode=lostpass"; //패스워드 찾기 웹 주소

	// 톡 관련 서버 주소
	public static final String TALK_ACTION = "/talk_action.php?post_type=";
	public static final String TALK_LIST = "/talk_list.php";
	public static final String TALK_CHAT = "/talk_chat.php";
	public static final String TALK_CHAT_COS_LAW = "/talk_chat_cos_law.php";

	//회원 관련
	public static final String MEMBER_INFO = "/member_info.php";
	public static final String MEMBER_LOGIN = "/member_login.php";
	public static final String MEMBER_LOGOUT = "/member_logout.php";
	public static final String MEMBER_MODIFY = "/member_modify.php";
	public static final String MEMBER_MSG = "/member_msg.php";
	public static final String MEMBER_MSG_UPDATE = "/member_msg_update.php";

	public static final String TEST = "/test_new_check.php";
	public static final String MOBILE_CALLPIN = "/inc/mobile_callpin.php";

	public static final String NOTICE_LIST = "/app_notice_list.php";      // 공지사항 리스트
	public static final String NOTICE_COUNT_UPDATE = "/app_notice_count_update.php?number=";
	public static final String GET_NOTICE = "/check_notices.php";
	public static final String UPDATE_PUSH_ITEM = "/update_push_item.php"; //푸시 항목 업데이트
	/**
	 * NUMBER opens a query with "?" while ISNOTICE, VERSION and TBNAME start with "&", so NUMBER
	 * goes first: NUMBER + 5 + VERSION + 3 gives "?number=5&version=3".
	 */
	public static final String NUMBER = "?number=";
	public static final String ISNOTICE = "&isNotice=";
	public static final String VERSION = "&version=";
	public static final String TBNAME = "&tbName=";

	// 파라메터 정보
	public static final String MODE_ADD = "?mode=add";
}
