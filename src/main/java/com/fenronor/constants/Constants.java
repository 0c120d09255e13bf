/*
 * Gathers shared numbers and strings in nested static classes: message and request codes, fragment
 * and tab indices, stored-data names and keys, server reply codes, loading text and server
 * addresses. Most are final, but some ints, booleans and a name are plain static fields that act
 * as process-wide state and return to their initial values only in a fresh process. Equal values
 * recur across groups, so a handler getting codes from two groups cannot tell them apart by value.
 */
package com.fenronor.constants;

public class Constants {

    /**
     * Not final, so these codes 16 to 20 are not compile-time constants: they cannot be switch
     * case labels, and any code may reassign them.
     */
    public static int FOCUS_WHAT = 0x10;
    public static int FOCUS_NUMBER = 0x11;
    public static int FOCUS_WPD = 0x12;
    public static int FOCUS_NAME = 0x13;
    public static int FOCUS_IDNUMBER = 0x14;

    /**
     * Final, so usable as switch labels; FINISH_TAB is 1, the same value as SELECT_TAB.TAB_1 and
     * Select_Fragment.APPLY_FRAGMENT.
     */
    public final static int FINISH_TAB = 0x01;
    public final static int HTTP_ERRER = 0x04;
    public final static int HTTP_SUCCESS = 0x06;
    public final static int IMPORT_FOCUS = 0x02;
    public final static int IMPORT_DUFAUT = 0x03;

    /**
     * Mixes mutable flags, all starting false, with zero-based fragment indices 0 to 3.
     */
    public static class Select_Fragment {
	public static boolean IS_EDIT = false;
	public static boolean APPLY_SELECT = false;
	public static boolean EXAMINE_SELECT = false;
	// 切换Fragment
	public final static int MAIN_FRAGMENT = 0x0;
	public final static int APPLY_FRAGMENT = 0x1;
	public final static int QUERY_FRAGMENT = 0x2;
	public final static int MORE_FRAGMENT = 0x3;

    }

    /**
     * Numbers tabs 1 to 4, one above the zero-based fragment indices.
     */
    public static final class SELECT_TAB {
	public static final int TAB_1 = 1;
	public static final int TAB_2 = 2;
	public static final int TAB_3 = 3;
	public static final int TAB_4 = 4;
    }

    /**
     * Request codes run 7 to 11 and the field codes 12 to 18, so no int code in this class repeats
     * another.
     */
    public static class CAR_ {
	public final static int CAR_BRAND_REQUESTCODE = 0x7;
	public static final String CAR_BRAND_REQUESTCODE_RESOUT_DATA = "DATA";
	public static final String CAR_BRAND_REQUESTCODE_RESOUT_ID = "ID";

	public final static int CAR_SYSTEM_REQUESTCODE = 0x8;
	public static final String CAR_SYSTEM_REQUESTCODE_RESOUT_DATA = "SYSTEM_DATA";
	public static final String CAR_SYSTEM_REQUESTCODE_RESOUT_ID = "SYSTEM_ID";

	public final static int CAR_MODELS_REQUESTCODE = 0x9;
	public static final String CAR_MODELS_REQUESTCODE_RESOUT_DATA = "MODELS_DATA";
	public static final String CAR_MODELS_REQUESTCODE_RESOUT_ID = "MODELS_ID";

	public final static int CAR_CITY_REQUESTCODE = 10;
	public static final String CAR_CITY_REQUESTCODE_RESOUT_DATA = "CITY_DATA";
	public static final String CAR_CITY_REQUESTCODE_RESOUT_ID = "CITY_ID";

	public final static int CAR_FRANCHISEE_REQUESTCODE = 11;
	public static final String CAR_FRANCHISEE_REQUESTCODE_RESOUT_DATA = "FRANCHISEE_DATA";
	public static final String CAR_FRANCHISEE_REQUESTCODE_RESOUT_ID = "FRANCHISEE_ID";

	/**
	 * The non-final ID fields start at 0 and, like CAR_CITY_NAME, keep their last assigned value
	 * for the life of the process.
	 */
	public final static int CAR_BRAND = 12;
	public static int CAR_BRAND_ID = 0x0;
	public final static int CAR_SYSTEM = 13;
	public static int CAR_SYSTEM_ID = 0x0;
	public final static int CAR_MODELS = 14;
	public static int CAR_MODELS_ID = 0x0;
	public final static int CAR_CITY = 15;
	public static int CAR_CITY_ID = 0x0;
	public static String CAR_CITY_NAME = "";
	public final static int CAR_YEAR = 16;
	public final static int CAR_KM = 17;
	public final static int CAR_SUBMIT = 18;

    }

    /**
     * If stored data is kept under these names, renaming one leaves what was saved under the old
     * name unread.
     */
    public static final class SharedPreferencesConstants {

	public static final String FILE_NAME = "user";

	public static final String APP_SETTINGS = "appsettings";
	public static final String CAR_MESSAGE = "carmessage";

    }

    /**
     * Shares simple names with CAR_, such as CAR_BRAND being "car_brand" here and 12 there, so
     * references must be qualified by class.
     */
    public static final class CAR_MESSAGE {
	public static final String CAR_BRAND = "car_brand";
	public static final String CAR_SYSTEM = "car_system";
	public static final String CAR_MODELS = "car_models";
	public static final String CAR_CITY = "car_city";
	public static final String CAR_YEAR = "car_year";
	public static final String CAR_KM = "car_km";
	public static final String CAR_VALUE = "car_value";
	public static final String IS_FINAISH = "is_finish";
    }

    /**
     * Its FINISH_TAB is a String and hides the outer int FINISH_TAB inside this class, so an
     * unqualified use here means the String.
     */
    public static final class APP_SETTINGS {

	public static final String FILESH_MAIN = "finish_main";
	public static final String FINISH_TAB = "finish_tab";
    }

    /**
     * Each key is distinct; changing one leaves any value stored under the old key unread.
     */
    public static class USER {

	public static final String USER_NAME = "user_name";
	public static final String REAL_NAME = "real_name";
	public static final String USER_PHONE = "user_phone";
	public static final String USER_TYPE = "user_type";
	public static final String IDCARD = "idcard";
	public static final String FRANCHISEE_ID = "franchisee_id";
	public static final String REG_TIME = "reg_time";
	public static final String LAST_LOG_TIME = "last_log_time";
	public static final String LAST_LOG_IP = "last_log_ip";
	public static final String ID = "id";
	public static final String TOKEN = "token";
	public static final String IS_BAN = "is_ban";
	public static final String IS_LOGIN = "is_login";
    }

    /** Response codes returned by the server. */
    public static final class PHONE_CODE {

	/**
	 * NOT_LOGIN_ONE and REGISTER_9001 are both 9001, so one switch cannot list both as case
	 * labels, and a reply of 9001 matches each of them.
	 */
	public static final int NOT_LOGIN_ONE = 9001;
	public static final int NOT_LOGIN_TWO = 8001;
	public static final int REGISRER_USER = 8002;
	public static final int LOGIN_USER = 8003;
	public static final int NOT_REGISER = 8004;
	public static final int REGISTER_9001 = 9001;
	public static final int REGISTER_8005 = 8005;
	public static final int REGISTER_8006 = 8006;
	public static final int REGISTER_8007 = 8007;
	public static final int REGISTER_8008 = 8008;
    }

    /** 加载画面 */
    public static final class Loading {

	/**
	 * Both are compile-time constants inlined into callers, so changing them needs those callers
	 * recompiled.
	 */
	public static final int LOADING_MODE = 0;

	public static final String LOADING_MESSAGE = "加载中...";
    }

    /**
     * These strings are not compile-time constants, since BASE_URL comes from System.getProperty;
     * they are fixed once when this class initializes, so setting the property after first use
     * changes nothing.
     */
    public static final class URL {
	/**
	 * BASE_URL ends in a slash and no path starts with one. The system property
	 * carloan.base_url replaces it, for a server on this machine.
	 */
	private static final String BASE_URL = System.getProperty("carloan.base_url", "https://loan-api.example/");
	/**
	 * Ends in ?token=, so a token must be appended as is; nothing here encodes it.
	 */
	public static final String APPLY_MEONEY = BASE_URL + "chedai/loan/apply?token=";
	public static final String APPLY_MODIFY = BASE_URL + "chedai/loan/modify?token=";
	public static final String GET_CARBRAND = BASE_URL + "chedai/info/getcarbrandlist";
	public static final String GET_CARMODELS = BASE_URL + "chedai/info/getcarmodellist";
	public static final String GET_CITYSYSTEM = BASE_URL + "chedai/info/getcarserieslist";
	public static final String CAR_SUBMIT = BASE_URL + "chedai/info/getusedcarprice";
	public static final String EXAMINE_MEEAGE = BASE_URL + "chedai/loan/info?token=";
	public static final String GET_FRANCHISEE = BASE_URL + "chedai/join/list";
	public static final String GET_CITY = BASE_URL + "chedai/info/getallcity";
	public static final String GET_CODE_NUMBER = BASE_URL + "chedai/user/sendmsg";
	public static final String CHECK_PHONE = BASE_URL + "chedai/user/phone";
	public static final String FORGETPWD = BASE_URL + "chedai/user/setpass";
	public static final String REGISER_USER = BASE_URL + "chedai/user/register";
	public static final String LOGIN_USER = BASE_URL + "chedai/user/login";
	public static final String CHECK_BANK = BASE_URL + "chedai/loan/check";
	public static final String GET_BANKLIST = BASE_URL + "chedai/loan/bank";
	/**
	 * REFRESH_LOGIN and LGOUT_USER also end in ?token= and yield a full address only once a token
	 * is appended.
	 */
	public static final String REFRESH_LOGIN = BASE_URL + "chedai/user/refresh?token=";
	public static final String LGOUT_USER = BASE_URL + "chedai/user/logout?token=";
	public static final String GET_EXAMINE_MESSAGE = BASE_URL + "chedai/loan/list";

	/**
	 * This is an absolute address not built on BASE_URL, so changing BASE_URL does not affect it;
	 * the system property carloan.apk_url replaces it.
	 */
	public static final String AIQIANBANG_APK = System.getProperty("carloan.apk_url",
		"https://market.example/download/app-release.apk");
    }

}
