/*
 * Builds the web page and API endpoint URLs the app uses by joining one host with fixed paths and
 * act query values. The host is read from the yifuli.host system property once, when the class is
 * initialized, so setting the property later does not change these values. Page URLs are final
 * constants, while the API strings are non-final static fields that other code may reassign at
 * runtime.
 */
package com.rennetec.yifuli.urlmanager;

public class YifuliAppConfig {
	public static final String HOST = System.getProperty("yifuli.host", "http://www.shop-portal.example");
	/**
	 * 主页
	 */
	public static final String URL_HOME = HOST + "/mobile/index.php";
	/**
	 * 商城
	 */
	public static final String URL_SHOP = HOST + "/mobile/flow.php";
	/**
	 * 服务
	 */
	public static final String URL_SERVICE = "tel:400 555 0100";
	/**
	 * 我的
	 */
	public static final String URL_MINE = HOST + "/mobile/user.php";
	/**
	 * 分类
	 */
	public static final String URL_CATEGORY = HOST + "/mobile/catalog.php";
	/**
	 * 登录
	 */
	public static final String URL_LOGIN = HOST + "/mobile/user.php?act=login";
	
	/**
	 * 
	 * 附近药房
	 */
	public static String pharmacyString = HOST + "/map.php?act=get_data";
	/**
	 * 
	 * 医生
	 */
	public static String doctorString = HOST + "/doctor_api.php?act=get_data";
	/**
	 * These share doctor_api.php with doctorString and differ only in the act value, get_unit or
	 * get_appointment.
	 */
	public static String bqString = HOST + "/doctor_api.php?act=get_unit";
	public static String windowString = HOST + "/doctor_api.php?act=get_appointment";
	
	/**
	 * 
	 * 儿科
	 */
	public static String childrenString = HOST + "/children_api.php?act=get_data";
	/**
	 * Same endpoint pattern as the doctor entries, but on children_api.php.
	 */
	public static String chbqString = HOST + "/children_api.php?act=get_unit";
	public static String childrenwindowString = HOST + "/children_api.php?act=get_appointment";
	/**
	 * 修改密码
	 */
	
	public static String changepasswordString = HOST + "/security_api.php?act=get_data";
	/**
	 * All security_api.php entries are served directly under the host, not under /mobile/ like the
	 * archive, blood and history APIs.
	 */
	public static String yuanPhoneString = HOST + "/security_api.php?act=get_mobile";
	public static String changePhoneString = HOST + "/security_api.php?act=get_code";
	public static String submissionString = HOST + "/security_api.php?act=get_mobilecode";
	
	/**
	 * 支付密码
	 */
	public static String paymentPWString = HOST + "/security_api.php?act=get_spassword";
	
	/**
	 * 
	 * 基本档案
	 */
	public static String jibenString = HOST + "/mobile/archives_api.php?act=get_data";
	/**
	 * The same archives_api.php script serves both writing (get_data) and reading (get_archives),
	 * selected only by act.
	 */
	public static String jibenreadString = HOST + "/mobile/archives_api.php?act=get_archives";

	
	/**
	 * 
	 * 健康数据
	 */
	public static String healthString = HOST + "/mobile/blood_api.php?act=get_blood";
	public static String healthreadString = HOST + "/mobile/blood_api.php?act=get_record";
	
	/**
	 * 
	 * 历史就诊记录
	 */
	public static String histaddString = HOST + "/mobile/history_api.php?act=get_history";
	public static String histreadString = HOST + "/mobile/history_api.php?act=get_record";
	public static String delehistString = HOST + "/mobile/history_api.php?act=get_del";
	
}
