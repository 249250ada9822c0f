/*
 * Collects the server base address and the relative endpoint paths, grouped into account, picture
 * upload, housing, small map, wallet and payment calls. No relative path starts with a slash and
 * WEB_URL ends with one, so plain string concatenation of the two yields exactly one separator.
 */
package com.galsavio.protocol;

public class ProtocolConst {

    /**
     * API base url
     */
    public static String WEB_URL = "https://203.0.113.10/TuFun/";
    /**
     * Every field here is public static but not final, so any code can reassign it while the app
     * runs.
     */
    public static String REGISTER = "web/galsavio/user/register";
    public static String LOGIN = "web/galsavio/user/login";
    public static String GET_INFO = "web/galsavio/user/getInfo";
    public static String EDIT_INFO = "web/galsavio/user/editInfo";
    public static String CHANGE_PASSWORD = "web/galsavio/user/changePassword";
    public static String LOGOUT = "web/galsavio/user/logout";
    public static String FORGET_PASSWORD = "web/galsavio/user/forgetPassword";

    /**
     * The picture upload paths use the galsavio prefix like the account calls, while the housing
     * paths below use the tufun prefix.
     */
    public static String UPLOAD = "web/galsavio/picture/upload";
    public static String UPLOAD_AND_GET_THUMB = "web/galsavio/picture/uploadAndGetThumb";
    public static String GET_MAP_CITY = "web/tufun/housing/getMapCity";
    public static String GET_HOUSING_CATEGORY = "web/tufun/housing/getHousingCategory";
    public static String GET_HOUSE_TYPE_CONFIG = "web/tufun/housing/getHouseTypeConfig";
    public static String GET_HOUSE_AREA_CONFIG = "web/tufun/housing/getHouseAreaConfig";
    public static String GET_PRICE_CONFIG = "web/tufun/housing/getPriceConfig";
    public static String GET_FLOOR_CONFIG = "web/tufun/housing/getFloorConfig";
    public static String ISSUE_HOUSING = "web/tufun/housing/issueHousing";
    public static String DELETE_HOUSING = "web/tufun/housing/deleteHousing";
    public static String GET_HOUSING_BY_ID = "web/tufun/housing/getHousingById";
    public static String GET_HOUSING_LIST = "web/tufun/housing/getHousingList";
    public static String GET_HOUSING_MANAGER_LIST = "web/tufun/housing/getHousingManagerList";
    public static String SEARCH_HOUSING = "web/tufun/housing/searchHousing";
    public static String GET_CITY_CODE_BY_LLNG = "web/tufun/housing/getCityCodeByLlng";
    public static String SEARCH_HOUSING_BY_KEY_WORD = "web/tufun/housing/searchHousingByKeyWord";
    public static String REFRESH_HOUSING = "web/tufun/housing/refreshHousing";

    /**
     * 小图
     */
    public static String ISSUE_SMALL_MAP = "web/tufun/smallMap/issueSmallMap";
    public static String GET_SMALL_MAP_MANAGE_LIST = "web/tufun/smallMap/getSmallMapManageList";
    public static String DELETE_SMALL_MAP = "web/tufun/smallMap/deleteSmallMap";
    public static String GET_SMALL_MAP_LIST = "web/tufun/smallMap/getSmallMapList";
    public static String GET_SMALL_IMG = "web/tufun/smallMap/getSmallImg";
    /**
     * These two sit in the small map block but point to housing paths.
     */
    public static String GET_FITMENT_CONFIG = "web/tufun/housing/getFitmentConfig";
    public static String EDIT_HOUSING = "web/tufun/housing/editHousing";
    public static String GET_ADVERSTING = "web/tufun/housing/getAdversiting";
    public static String COMPLAIN_HOUSING = "web/tufun/housing/complaintHousing";
    public static String SHARING = "web/tufun/sharing";
    /**
     * The constant name says KEY_WORD, but the path ends in searchSmallMap.
     */
    public static String SEARCH_MAP_BY_KEY_WORD = "web/tufun/smallMap/searchSmallMap";
    /**
     * Both delegation lookups use the galsavio user prefix, though they are listed among tufun
     * calls.
     */
    public static String GET_DELEGATION_LLNG = "web/galsavio/user/getDelegationLlng";
    public static String GET_DELEGATION_BY_ID = "web/galsavio/user/getDelegationById";
    /**
     * 钱包
     */
    public static String GET_SURPLUS_DAYS = "web/tufun/wallet/getSurplusDays";
    public static String GET_CHARGE_WALLET = "web/tufun/wallet/getchargeWallet";
    public static String GET_SUM_MONEY = "web/tufun/wallet/getSumMoney";
    /**
     * This block also mixes in user paths (GET_USER_NAME, CHECK_USER_TIME_OVER, UPDATE_LLNG) and a
     * housing path (GET_LLNG_BY_CITY_NAME).
     */
    public static String GET_USER_NAME = "web/galsavio/user/getUserName";
    public static String GET_LLNG_BY_CITY_NAME = "web/tufun/housing/getLLngByCityName";
    public static String CHECK_USER_TIME_OVER = "web/galsavio/user/checkUserTimeOver";
    public static String UPDATE_LLNG = "web/galsavio/user/updateLlng";

    /**
     * 微信支付宝支付
     */
    public static String CREATE_ORDER = "web/tufun/pay/createOrder";
    public static String CREATE_WX_ORDER = "web/tufun/pay/createWxOrder";
    /**
     * Despite their names, these are relative paths like the rest, not full URLs.
     */
    public static String WEIX_RETURN_URL = "web/tufun/pay/weixReturnUrl";
    public static String ALI_RETURN_URL = "web/tufun/pay/AlireturnUrl";
    /**
     * GET_CHARGE_RECORD and DELETE_ALL point to wallet paths, though they sit under the payment
     * heading.
     */
    public static String GET_CHARGE_RECORD = "web/tufun/wallet/getChargeRecord";
    public static String DELETE_ALL = "web/tufun/wallet/deleteAll";
}
