/*
 * Holds the app-wide constants: intent extra keys, broadcast action strings, activity request and
 * result codes, server reply codes, board table names, and enums for modes and categories. None of
 * it has behaviour; what counts is the exact text or number, so changing a value changes what
 * every match against it accepts. Several keys share the same text: BBS_TYPE and NOTE_TYPE are
 * both "bbs_type", BBS_DATA and NOTE_DATA are both "data", and IS_MODIFY equals BBS_ACTION_MODIFY.
 * A value stored under one name is therefore read back under the other. The login URLs are built
 * from ParserInfo when this class is first initialised.
 */
package com.welrelio.apps.playstoreno2;

import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;

public class Constant {

    /**
     * Not final, so any code can reassign it at runtime and later readers see the new value.
     */
    public static String key = "REPLACE_WITH_32_BYTE_SECRET_KEY!";

    public static final int RECYCLERVIEW_CACHE_SIZE = 100;
    public static final int VIEW_PAGER_SCREEN_LIMIT_SIZE = 5;
    public static final int ROUND_PATH_STROKE_COLOR = 0;

    public static final String NOTICE_DATA = "notice_data";

    /*
     *
     *
     *  APPLICATION
     *
     *
     */
    public static final String CUSTOMER_SERVICE_NUMBER = "tel:1500-0000";                   // 고객 센터 번호
    /**
     * Each of these strings already carries its tel: or mailto: scheme, so it can go straight into
     * Uri.parse for a dial or mail intent.
     */
    public static final String CALLPIN_SERVICE_NUMBER = "tel:1500-0001";                // 회사 번호
    public static final String EMAIL_ADDRESS = "mailto:support@contact.example";            // 회사 이메일
    /**
     * Global.goToPackageDetailURL opens this link when it is handed an empty URL.
     */
    public static final String HOME_LINK = "http://jobs.example/index_nadult.php";

    /**
     * Shares the value 1000 with BBS_WRITE_REQUEST, so if both serve as request codes in one
     * activity, their results can't be told apart by code alone.
     */
    public static final int CUSTOM_GALLERY = 1000;

    /**
     * Server reply codes are compared by value, so each must keep exactly its number. 0 is success
     * and the rest are grouped roughly by hundreds per feature.
     */
    public static final int SERVER_RESPONSE_OK = 0;
    public static final int SERVER_RESPONSE_RIPPLE_DELETE_ERROR = 102;
    public static final int SERVER_RESPONSE_VOTE_DOUBLE_ERROR = 401;
    public static final int SERVER_RESPONSE_RECOMMAND_DOUBLE_ERROR = 501;
    public static final int SERVER_RESPONSE_DELETE_RIPPLE_BEST_ERROR = 300;
    public static final int SERVER_RESPONSE_DELETE_RIPPLE_ERROR = 301;
    public static final int SERVER_RESPONSE_DELETE_PW_ERROR = 302;
    public static final int SERVER_RESPONSE_WRITE_MAX_SIZE_ERROR = 601;
    public static final int SERVER_RESPONSE_WRITE_FORBIDDEN_WORD_TITLE_ERROR = 602;
    public static final int SERVER_RESPONSE_WRITE_FORBIDDEN_WORD_CONTENT_ERROR = 603;
    public static final int SERVER_RESPONSE_WRITE_FORBIDDEN_WORD_RIPPLE_ERROR = 604;
    public static final int SERVER_RESPONSE_LOGIN_ID_ERROR = 701;
    public static final int SERVER_RESPONSE_LOGIN_PW_ERROR = 702;
    public static final int SERVER_RESPONSE_DO_NOT_USE_ERROR = 800;
    /**
     * The like/dislike codes sit in the 50s, below every other error code here.
     */
    public static final int SERVER_RESPONSE_GOOD_BAD_DUPLICATED = 51;
    public static final int SERVER_RESPONSE_GOOD_BAD_INSERT_ERROR = 52;
    public static final int SERVER_RESPONSE_GOOD_BAD_UPDATE_ERROR = 53;

    /**
     * This is the extra key; the value stored under it is one of the two ints below.
     */
    public static final String PASSWORD_INPUT_MODE = "password_input_mode";
    public static final int PASSWORD_INPUT_MODE_CONFIRM = 0;
    public static final int PASSWORD_INPUT_MODE_CHANGE = 1;

    /**
     * "type" is the key read from a push payload, and the three strings after it are the values it
     * is matched against.
     */
    public static final String PUSH_TYPE_MSG_TYPE_DATA = "type";
    public static final String PUSH_TYPE_MSG_COMMON = "common";
    public static final String PUSH_TYPE_MSG_TALK = "talk";
    public static final String PUSH_TYPE_MSG_BBS_COMMENT = "bbs_comment";
    public static final String PUSH_TYPE_MSG_TALK_ID_DATA = "talk_id";
    public static final String PUSH_TYPE_MSG_RECV_USERID_DATA = "recvUserId";

    /**
     * Actions are matched by their exact text. Some begin with com.welrelio.app. and others with
     * com.welrelio.apps., so copy the whole string rather than retyping the prefix.
     */
    public static final String ACTION_NOTE_REPLY = "com.welrelio.app.playstoreno2.intent.action.note_reply";
    public static final String ACTION_NOTE_SEND = "com.welrelio.app.playstoreno2.intent.action.note_send";
    public static final String ACTION_BBS_COMMENT = "com.welrelio.apps.playstoreno2.intent.action.bbs.comment";
    public static final String ACTION_TALK_MESSAGE = "com.welrelio.apps.playstoreno2.intent.action.talk.message";
    public static final String ACTION_PUSH_NOTICE = "com.welrelio.app.playstoreno2.intent.action.push_notice";
    public static final String ACTION_LOGIN = "com.welrelio.apps.playstoreno2.intent.action.login";
    public static final String ACTION_GO_TO_NOTIFICATION = "com.welrelio.apps.playstoreno2.intent.action.go_to_notification";

    /**
     * Upper bound on how many images may be picked in one selection.
     */
    public static final int MAX_IMAGE_SELECT_COUNT = 3;

    /**
     * Http Request
     */
    public static final String HAPPY_MEMBER_LOGIN = ParserInfo.SERVER_URL_WEB + "happy_member_login.php";
    /**
     * This differs from the line above only by its leading slash. Whether either one gives a
     * single separator depends on whether ParserInfo.SERVER_URL_WEB ends in a slash.
     */
    public static final String HAPPY_MEMBER_LOGIN_2 = ParserInfo.SERVER_URL_WEB + "/happy_member_login.php";
    /**
     * These paths have no leading slash, unlike GUZIC_LIST and MEMBER_GUIN below, so any base
     * joined to them must end in one.
     */
    public static final String GUIN_REGIST = "guin_regist.php";
    public static final String MY_PAGE = "happy_member.php?mode=mypage";
    /**
     * Korean labels meaning special, premium, recommended, line ad, preferred and urgent, one for
     * each adType value except HOST and BANNER. They are matched as exact text.
     */
    public static final String GUIN_SPECIAL = "스페셜";
    public static final String GUIN_PREMIEM = "프리미엄";
    public static final String GUIN_RECOMMAND = "추천";
    public static final String GUIN_RECRUIT = "줄광고";
    public static final String GUIN_PREFER = "우대";
    public static final String GUIN_SPEED = "급구";


    /*
     *
     * DETAIL PAGER
     *
     */
    public static final String DETAIL_PAGE_URL = ParserInfo.SERVER_URL_HTTP;


    /**
     * The leading slash means the base these are appended to must not end in a slash, or the URL
     * gets a doubled one.
     */
    public static final String GUZIC_LIST = "/guzic_list.php";
    public static final String MEMBER_GUIN = "/member_guin.php";
    public static final String GENDER_MAN = "man";
    public static final String GENDER_GIRL = "girl";
    /**
     * These counts are stored as String text, so parse them before doing any arithmetic with them.
     */
    public static final String TALK_CHAT_LIMIT_COUNT = "50";
    public static final String TALK_LIMIT_COUNT = "20";

    public static final int PERSON_DATE_YEAR_CHECK = 2016;

    /**
     * Labels for where a post came from; matching is case-sensitive, so "mobile-web" and "PC-web"
     * differ in case as written.
     */
    public static final String BBS_ANDROID_APP = "Android-app";
    public static final String BBS_PC_WEB = "PC-web";
    public static final String BBS_MOBILE_WEB = "mobile-web";


    public static final String MODE = "mode";

    /**
     * Ends in a slash, so a relative path such as GUIN_REGIST can be appended directly.
     */
    public static final String SERVER_URL_PC_WEB = "http://jobs.example/";
    public static final String BBS_DATA = "data";
    /**
     * The key text does not spell "mode", so writer and reader must both use this constant instead
     * of retyping the key.
     */
    public static final String BBS_WRITE_MODE = "bbs_write_mdoe";
    /**
     * Each prefix ends in its query parameter, so the id is appended directly; for example,
     * appending 123 gives "...guin_detail.php?num=123". The http and https forms are both listed.
     */
    public static final String MYPAGE_DETAIL_PAGE_HTTP = "http://jobs.example/guin_detail.php?num=";
    public static final String MYPAGE_DETAIL_PAGE_HTTPS = "https://jobs.example/guin_detail.php?num=";
    public static final String MYPAGE_SCRAP_COM_INFO_PAGE_HPPT = "http://jobs.example/con_info.php?com_info_id=";
    public static final String MYPAGE_SCRAP_COM_INFO_PAGE_HPPTS = "https://jobs.example/con_info.php?com_info_id=";



    /*
     *
     * BBS
     *
     */
    public static final String BBS_READ = "read";
    /**
     * Action strings for board requests; BBS_READ on the line above belongs with them.
     */
    public static final String BBS_ACTION_REPLY = "reply";
    public final static String BBS_ACTION_WRITE = "write";
    public final static String BBS_COMMENT = "comment";
    public final static String BBS_ACTION_VOTE = "vote";
    public final static String BBS_ACTION_RECMND = "recmnd";
    public final static String BBS_ACTION_MODIFY = "modify";
    public final static String BBS_ACTION_DELETE = "delete";
    public final static String BBS_PICK = "pick";

    /**
     * Modes in which a board password check can be asked for: before writing, modifying, deleting,
     * or viewing a locked post.
     */
    public enum bbsCheckModeType {
        WRITE,
        MODIFY,
        DELETE,
        VIEW_LOCK,
    }

    /**
     * Mirrors BBS_ACTION_WRITE, BBS_ACTION_MODIFY and BBS_ACTION_REPLY, but as enum values rather
     * than strings.
     */
    public enum bbsWriteModeType {
        WRITE,
        MODIFY,
        REPLY
    }


    /*
     *
     * TALK
     *
     */
    public static final String TALK_MEMBER_OUT = "talkMemberOut";
    public static final String TALK_LIST_TALK = "talk";
    /**
     * Same text as TALK_ACTION_REJECT, so the two can't be told apart by value.
     */
    public static final String TALK_LIST_BLACK = "reject";
    public static final String TALK_USER_ID = "talkUserID";
    /**
     * "talkId" and the "talkID" key below differ only in case. Intent extra keys are
     * case-sensitive, so these are two separate keys.
     */
    public static final String TALK_CHATID = "talkId";
    public static final String TALK_ID = "talkID";
    public static final String TALK_GUIN_MAGAM = "talkGuinMargin";
    public static final String TALK_BLICK_LIST = "talkBlackList";
    public static final String TALK_TITLE = "talkTitle";

    /**
     * Talk replies use two-digit text codes compared as strings, so "0" does not match "00".
     */
    public static final String TALK_SERVER_RESPONSE_OK = "00";
    public static final String TALK_SERVER_RESPONSE_NOT_SUPPORT_NICK_NAME = "08";


    /*
     * Talk Action String
     */
    public static final String TALK_ACTION_UPLOAD = "upload";
    /**
     * The delete action's wire value is "exit"; send the value, not the constant's name.
     */
    public static final String TALK_ACTION_DELETE = "exit";
    public static final String TALK_ACTION_CONFIRM = "confirm";
    public static final String TALK_ACTION_PUSH = "alrim";
    public static final String TALK_ACTION_REJECT = "reject"; // 차단하기

    public static final String SERVICE_INFO_DETAIL_TYPE = "ServiceInfoDetailType";

    /**
     * Which contact routes are available: the call-pin service, a phone number, or both.
     */
    public enum UseType {
        USE_CALLPIN_PHONE,
        USE_CALLPIN,
        USE_PHONE
    }

    public enum searchType {
        GUIN,
        PERSON
    }

    /**
     * EMPTY_MEMBER stands for the no-member case, alongside the two account kinds.
     */
    public enum MemberType {
        EMPTY_MEMBER,
        GENERAL_MEMBER,
        COMPANY_MEMBER,
    }

    /**
     * The first six values pair with the GUIN_* label strings; HOST and BANNER have no label
     * there.
     */
    public enum adType {
        PREFER,
        PREMIUM,
        SPECIAL,
        SPEED,
        RECOMMAND,
        RECRUIT,
        HOST,
        BANNER
    }

    /**
     * EMPTY has ordinal 0 and OVERSEAS ordinal 18. Any code that relies on ordinal() or values()
     * indexing shifts if a constant is inserted or reordered.
     */
    public enum areaType {
        EMPTY,
        SEOUL,
        GYEONGGI,
        INCHEON,
        BUSAN,
        DAEGU,
        GWANGJU,
        DAEJEON,
        ULSAN,
        GANGWON,
        KYEONGNAM,
        KYUNGBUK,
        JEONNAM,
        JEONBUK,
        CHUNGNAM,
        CHUNGBUK,
        JEJU,
        SEJONG,
        OVERSEAS
    }

    /*
     * Intent Attribute Name
     */
    public static final String FROM_MAIN = "from_main";
    public static final String SEARCH_CITY = "search_city";
    public static final String SEARCH_BOROUGH = "search_borough";
    public static final String SEARCH_ZONE = "search_zone";
    public static final String SEARCH_WORDS = "search_words";
    public static final String SEARCH_TYPE = "search_type";
    public static final String DETAIL_NAME = "name";
    public static final String DETAIL_TODAY = "today";
    public static final String DETAIL_ZOON = "zoon";
    public static final String DETAIL_NUMBERID = "numberID";

    /**
     * Same text as BBS_DATA, so a note extra and a board extra put on one intent would overwrite
     * each other.
     */
    public final static String NOTE_DATA = "data";
    public static final String TALK_TYPE = "talk_type";



    /*
     * Guin Type
     */
    public enum guinType {
        GUIN_TYPE,
        GUIN_LOCAL,
        GUIN_TODAY
    }

    /**
     * Each value pairs, in the same order, with one BBS_BOARD_* table name below.
     */
    public enum communityType {
        BEST,
        STORY,
        FIND_FRIEND,
        NOTICE,
        FAQ,
        QNA,
        BANNER_REG
    }

    /**
     * SENT and SEND are separate values, so switches must handle both.
     */
    public enum noteType {
        RECEIVED,
        UNREAD,
        SENT,
        SEND
    }

    public enum noteUpdateType {
        READ,
        RECEIVED_DELETE,
        SEND_DELETE,
    }

    /**
     * BEST maps to comm_board3 and FIND_FRIEND to comm_board, so the numbers in these table names
     * do not follow the enum order.
     */
    public static final String BBS_BOARD_BEST = "comm_board3";
    public static final String BBS_BOARD_STORY = "comm_board2";
    public static final String BBS_BOARD_FIND_FRIEND = "comm_board";
    public static final String BBS_BOARD_NOTICE = "board_notice";
    public static final String BBS_BOARD_FAQ = "board_faq";
    public static final String BBS_BOARD_QNA = "board_qna";
    public static final String BBS_BOARD_BANNER_REQ = "board_bannerreg";

    public static final String BBS_TYPE = "bbs_type";
    public static final String BBS_NUMBER = "bbsNumber";
    public static final String BBS_TBNAME = "tbName";
    public static final String BBS_PASSWORD = "bbsPassword";

    /**
     * RESPONSE_FAIL is -1, the same value as Android's Activity.RESULT_OK. If these are used as
     * activity result codes, check them against these constants, not against RESULT_OK.
     */
    public static final int  RESPONSE_SUCCESS = 1;
    public static final int  RESPONSE_CANCEL = 2;
    public static final int  RESPONSE_DELETE_SUCCESS = 3;
    public static final int  RESPONSE_REPLY_SUCCESS = 4;
    public static final int  RESPONSE_FAIL = -1;

    public static final int  LOGIN_SUCCESS_RESULT_CODE = 100;
    /**
     * Request codes from 1000 to 1010 are each distinct within this block, with the notification
     * and exit codes set apart at 3000 and 4000.
     */
    public static final int  BBS_WRITE_REQUEST = 1000;
    public static final int  BBS_VIEW_REQUEST = 1001;
    public static final int  PROFILE_WRITE_REQUEST = 1002;
    public static final int  PROFILE_VIEW_REQUEST = 1003;
    public static final int  IMAGE_SELECT_ITEM_REQUEST = 1004;
    public static final int  TALK_VIEW_REQUEST = 1005;
    public static final int  TALK_LOGIN_REQUEST = 1006;
    public static final int  TALK_LOGIN_PUSH_REQUEST = 1007;
    public static final int  FIND_USER_ID_REQEUST = 1008;
    public static final int  BBS_REPLY_REQUEST = 1009;
    public static final int  BBS_RIPPLE_WRITE_REQEUST = 1010;
    public static final int  NOTIFICATION_REQUEST = 3000;
    public static final int  FINISH_APP_REQUEST = 4000;
    /**
     * Permission request codes run from 2000 to 2002, and PICK_FROM_ALBUM continues the sequence
     * at 2003 so the two do not collide.
     */
    public static final int MY_PERMISSIONS_REQUST_READ_CONTACTS = 2000;
    public static final int MY_PERMISSIONS_REQUST_WRITE_CONTACTS = 2001;
    public static final int MY_PERMISSIONS_REQUST_CAMERA = 2002;
    /**
     * 0 is a valid request code and differs from every other pick or permission code here.
     */
    public static final int PICK_FROM_CAMERA = 0;
    public static final int PICK_FROM_ALBUM = 2003;

    /**
     * The password request codes start at 10018, away from the 1000–4000 codes above.
     */
    public static final int  REQUEST_NEW_PASSWORD = 10018;
    public static final int  REQUEST_CHANGE_PASSWORD = 10019;
    public static final int  REQUEST_CONFIRM_PASSWORD = 10020;


    public static final String FIND_USER_ID = "find_user_id";
    public static final String FIND_TYPE = "find_type";

    public static final String FAVOR_TYPE_GOOD = "good";
    public static final String FAVOR_TYPE_BAD = "bad";

    public static final String IMAGE_URL_ITEM = "image_url_item";
    public static final String IMAGE_DOWNLOAD = "image_download";
    /**
     * Same text as BBS_TYPE, so a note type and a board type put on one intent share a single
     * slot.
     */
    public static final String NOTE_TYPE = "bbs_type";

    /**
     * Same text as BBS_ACTION_MODIFY.
     */
    public static final String IS_MODIFY = "modify";

    public static final String AD_TYPE = "ad_type";
    public static final String POSITION   ="position";

    /**
     * The key under which a password is returned in a result intent.
     */
    public static final String RESPONSE_PASSWORD = "password";
    public static final String RESPONSE_IMAGE_SELECT_ITEM = "image_select_item";
    public static final String IS_IMAGE_MULTI_SELECT = "isImageMultiSelect";

}
