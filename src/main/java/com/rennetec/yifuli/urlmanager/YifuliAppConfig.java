package com.rennetec.yifuli.urlmanager;

public class YifuliAppConfig {
	/**
	 * 主页
	 */
	public static final String URL_HOME = "http://www.shop-portal.example/mobile/index.php";
	/**
	 * 商城
	 */
	public static final String URL_SHOP = "http://www.shop-portal.example/mobile/flow.php";
	/**
	 * 服务
	 */
	public static final String URL_SERVICE = "tel:400 555 0100";
	/**
	 * 我的
	 */
	public static final String URL_MINE = "http://www.shop-portal.example/mobile/user.php";
	/**
	 * 分类
	 */
	public static final String URL_CATEGORY = "http://www.shop-portal.example/mobile/catalog.php";
	/**
	 * 登录
	 */
	public static final String URL_LOGIN = "http://www.shop-portal.example/mobile/user.php?act=login";
	
	/**
	 * 
	 * 附近药房
	 */
	public static String pharmacyString = "http://www.shop-portal.example/map.php?act=get_data";
	/**
	 * 
	 * 医生
	 */
	public static String doctorString = "http://www.shop-portal.example/doctor_api.php?act=get_data";
	public static String bqString = "http://www.shop-portal.example/doctor_api.php?act=get_unit";
	public static String windowString = "http://www.shop-portal.example/doctor_api.php?act=get_appointment";
	
	/**
	 * 
	 * 儿科
	 */
	public static String childrenString = "http://www.shop-portal.example/children_api.php?act=get_data";
	public static String chbqString = "http://www.shop-portal.example/children_api.php?act=get_unit";
	public static String childrenwindowString = "http://www.shop-portal.example/children_api.php?act=get_appointment";
	/**
	 * 修改密码
	 */
	
	public static String changepasswordString = "http://www.shop-portal.example/security_api.php?act=get_data";
	public static String yuanPhoneString = "http://www.shop-portal.example/security_api.php?act=get_mobile";
	public static String changePhoneString = "http://www.shop-portal.example/security_api.php?act=get_code";
	public static String submissionString = "http://www.shop-portal.example/security_api.php?act=get_mobilecode";
	
	/**
	 * 支付密码
	 */
	public static String paymentPWString = "http://www.shop-portal.example/security_api.php?act=get_spassword";
	
	/**
	 * 
	 * 基本档案
	 */
	public static String jibenString = "http://www.shop-portal.example/mobile/archives_api.php?act=get_data";
	public static String jibenreadString = "http://www.shop-portal.example/mobile/archives_api.php?act=get_archives";

	
	/**
	 * 
	 * 健康数据
	 */
	public static String healthString = "http://www.shop-portal.example/mobile/blood_api.php?act=get_blood";
	public static String healthreadString = "http://www.shop-portal.example/mobile/blood_api.php?act=get_record";
	
	/**
	 * 
	 * 历史就诊记录
	 */
	public static String histaddString = "http://www.shop-portal.example/mobile/history_api.php?act=get_history";
	public static String histreadString = "http://www.shop-portal.example/mobile/history_api.php?act=get_record";
	public static String delehistString = "http://www.shop-portal.example/mobile/history_api.php?act=get_del";
	
}
