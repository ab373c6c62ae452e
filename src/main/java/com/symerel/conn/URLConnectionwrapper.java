/*
 * Turns each request the app makes to the community-service backend into an HTTP POST. Every
 * public static method pairs one fixed endpoint URL with an ordered list of form fields built from
 * its String arguments. All of them end in simpleHttpPost, or in simpleHttpPostFile when a topic
 * is added with attachments. Those two wrap the URL, the fields and the caller's
 * RequestStateReceiver in a RequestEntity and hand it to the helper from
 * ConnectionHelper.obtainInstance. No method returns data; any outcome can only reach the caller
 * through the receiver passed in. The only shared state is the static connHelper field, which
 * every send overwrites, so the methods need no particular call order.
 */
package com.symerel.conn;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Has only static members, so callers use it without creating an instance. No method here checks
 * argument values before adding them as form fields, so null or empty arguments are passed on as
 * given.
 */
public class URLConnectionwrapper {

	/**
	 * Set from ConnectionHelper.obtainInstance() at the start of every send and read only right
	 * after that assignment, so its value between calls has no meaning to the methods here.
	 */
	private static ConnectionHelper connHelper;

	/**
	 * Endpoint URLs, one per backend operation, all under one host and path prefix, so moving the
	 * backend means editing each constant. Each public method below reads exactly one of them, and
	 * APPLY_SHOP is read by two. Being public, they are also reachable from outside this class.
	 */
	public static final String LOGIN = "http://interface.community-service.example/cgi-bin/user/login.html";
	public static final String REGISTER = "http://interface.community-service.example/cgi-bin/user/register.html";
	public static final String SECCODE = "http://interface.community-service.example/cgi-bin/user/seccode.html";
	public static final String FIND_PWD = "http://interface.community-service.example/cgi-bin/find-password.html";
	public static final String UPDATE_PWD = "http://interface.community-service.example/cgi-bin/save-password.html";
	/**
	 * Posted by the six-argument postsaveInfoData with the raw-data flag set to true, while
	 * SAVE_INFO_NOIMG below takes the same fields with the flag false.
	 */
	public static final String SAVE_INFO = "http://interface.community-service.example/cgi-bin/save-info.html";
	public static final String HOME = "http://interface.community-service.example/cgi-bin/home.html";
	public static final String MY_TOPIC = "http://interface.community-service.example/cgi-bin/user/topic/my.html";
	public static final String MY_TOPIC_DEL = "http://interface.community-service.example/cgi-bin/user/topic/delete.html";
	public static final String AROUND = "http://interface.community-service.example/cgi-bin/community/around/child.html";
	public static final String CONVENIENT = "http://interface.community-service.example/cgi-bin/convenient.html";
	public static final String RECOMMEND_MORE = "http://interface.community-service.example/cgi-bin/merchant/recommend.html";
	public static final String MERCHANT_SEARCH = "http://interface.community-service.example/cgi-bin/merchant/search.html";
	public static final String MERCHANT_HOME = "http://interface.community-service.example/cgi-bin/merchant/home.html";
	public static final String MORE_GOODS = "http://interface.community-service.example/cgi-bin/merchant/more-goods.html";
	public static final String GOODS = "http://interface.community-service.example/cgi-bin/merchant/goods.html";
	public static final String RESERVE = "http://interface.community-service.example/cgi-bin/order/reserve.html";
	public static final String CANCEL_ORDER = "http://interface.community-service.example/cgi-bin/user/order/cancel.html";
	public static final String CIRCLE = "http://interface.community-service.example/cgi-bin/circle.html";
	public static final String FAVORITES = "http://interface.community-service.example/cgi-bin/user/favorites/add.html";
	public static final String MY_FAVORITES = "http://interface.community-service.example/cgi-bin/user/favorites/my-for-android.html";
	public static final String TOPIC_LIST = "http://interface.community-service.example/cgi-bin/topic/list.html";
	public static final String TOPIC_DETAIL = "http://interface.community-service.example/cgi-bin/topic/detail.html";
	/**
	 * TOPIC_ADD is reached only through simpleHttpPostFile and TOPIC_ADD_NOIMG only through
	 * simpleHttpPost. The caller picks the method; this class never switches between the two on
	 * its own.
	 */
	public static final String TOPIC_ADD = "http://interface.community-service.example/cgi-bin/topic/add.html";
	public static final String TOPIC_ADD_NOIMG = "http://interface.community-service.example/cgi-bin/topic/add-noimg.html";
	public static final String RECOMMEND = "http://interface.community-service.example/cgi-bin/user/recommend/add.html";
	public static final String COMMENT = "http://interface.community-service.example/cgi-bin/user/comment/add.html";
	public static final String COMMENT_LIST = "http://interface.community-service.example/cgi-bin/user/comment/list.html";
	public static final String ONSALE = "http://interface.community-service.example/cgi-bin/onsale.html";
	public static final String COMMUNITY = "http://interface.community-service.example/cgi-bin/community/search.html";
	public static final String OPINION = "http://interface.community-service.example/cgi-bin/user/opinion/add.html";
	public static final String MY_ORDER = "http://interface.community-service.example/cgi-bin/user/order/my.html";
	public static final String AGREEMENT = "http://interface.community-service.example/cgi-bin/agreement.html";
	public static final String UCENTER = "http://interface.community-service.example/cgi-bin/ucenter.html";
	public static final String APPLY_SHOP = "http://interface.community-service.example/cgi-bin/apply-shop.html";
	/**
	 * The only endpoint whose raw-data flag depends on an argument; postHeaderData sets it from
	 * whether header is empty.
	 */
	public static final String HEADER = "http://interface.community-service.example/cgi-bin/save-header.html";
	public static final String SAVE_INFO_NOIMG = "http://interface.community-service.example/cgi-bin/save-info-noimg.html";
	public static final String SERVICE_TEL = "http://interface.community-service.example/cgi-bin/service-tel.html";


	/**
	 * 小区搜索数据
	 *
	 * @param rr 接口回调
	 * @param name 小区名称
	 */
	public static void postCommunityData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String name){
		// Sends a single name field. A new list is created on every call, so two requests never
		// share one field list.
		String url = COMMUNITY;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("name", name));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 收藏数据
	 *
	 * @param rr 接口回调
	 * @param userId 用户ID
	 * @param favoritesId 收藏ID
	 * @param favoritesType 收藏内容类别
	 */
	public static void postFavoritesData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String favoritesId, String favoritesType){
		// Fields go into the list in the order of the add calls. All three values are Strings, so
		// any numeric id or type code must already be formatted as text by the caller.
		String url = FAVORITES;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("favoritesId", favoritesId));
		postValues.add(new BasicNameValuePair("favoritesType", favoritesType));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 推荐数据
	 *
	 * @param rr 接口回调
	 * @param userId 用户ID
	 * @param recommendId 推荐ID
	 * @param recommendType 推荐内容类别
	 */
	public static void postRecommendData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String recommendId, String recommendType){
		// Same three-field shape as postFavoritesData, but under recommend-prefixed keys and the
		// RECOMMEND endpoint.
		String url = RECOMMEND;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("recommendId", recommendId));
		postValues.add(new BasicNameValuePair("recommendType", recommendType));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 评论数据
	 *
	 * @param rr 接口回调
	 * @param userId 用户ID
	 * @param infoId 评论对象id，如商品id，服务id
	 * @param infoType 评论对象类别
	 * @param content 评论内容
	 */
	public static void postCommentData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String infoId, String infoType, String content){
		// content is sent as an ordinary form field next to the ids, with no length or emptiness
		// check made here.
		String url = COMMENT;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("infoId", infoId));
		postValues.add(new BasicNameValuePair("infoType", infoType));
		postValues.add(new BasicNameValuePair("content", content));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 评论列表数据
	 *
	 * @param rr 接口回调
	 * @param pageNo 页码
	 * @param infoId 评论对象id，如商品id, 服务id
	 * @param infoType 评论对象类别
	 * @param userId 用户ID
	 */
	public static void postCommentListData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String pageNo, String infoId, String infoType, String userId){
		// pageNo is sent as text exactly as given; for example, passing "1" sends pageNo=1. userId
		// comes last in the list, after the target's id and type.
		String url = COMMENT_LIST;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("pageNo", pageNo));
		postValues.add(new BasicNameValuePair("infoId", infoId));
		postValues.add(new BasicNameValuePair("infoType", infoType));
		postValues.add(new BasicNameValuePair("userId", userId));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 发送验证码
	 *
	 * @param rr 接口回调
	 * @param phone 手机号
	 */
	public static void postSeccodeData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String phone){
		// Only the phone number is sent. Nothing from the reply is kept in this class, so the
		// caller must pass the code back into postRegisterData as seccode.
		String url = SECCODE;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("phone", phone));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 注册
	 *
	 * @param rr 接口回调
	 * @param account 账号
	 * @param password 密码
	 * @param communityId 小区ID
	 * @param phone 手机号
	 * @param seccode 验证码
	 * @param nickname 昵称
	 */
	public static void postRegisterData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String account, String password, String communityId, String phone, String seccode, String nickname){
		// The list adds seccode before phone, the reverse of the parameter order. Each value is
		// still sent under its own key, so this order does not change which key a value gets.
		String url = REGISTER;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("account", account));
		postValues.add(new BasicNameValuePair("password", password));
		postValues.add(new BasicNameValuePair("communityId", communityId));
		postValues.add(new BasicNameValuePair("seccode", seccode));
		postValues.add(new BasicNameValuePair("phone", phone));
		postValues.add(new BasicNameValuePair("nickname", nickname));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 登录
	 *
	 * @param rr 接口回调
	 * @param account 账号
	 * @param password 密码
	 */
	public static void postLoginData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String account, String password){
		// account and password are sent as form fields to LOGIN exactly as given; nothing here
		// transforms the password first.
		String url = LOGIN;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("account", account));
		postValues.add(new BasicNameValuePair("password", password));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 首页
	 *
	 * @param rr 接口回调
	 * @param communityId 小区ID
	 */
	public static void postHomeData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String communityId){
		// Home data is requested using communityId as the only field.
		String url = HOME;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("communityId", communityId));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 小区周边
	 *
	 * @param rr 接口回调
	 * @param communityId 小区ID
	 * @param parent 父类型
	 */
	public static void postAroundChildData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String communityId, String parent){
		// parent is sent next to communityId, and both keys match the parameter names.
		String url = AROUND;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("communityId", communityId));
		postValues.add(new BasicNameValuePair("parent", parent));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 推荐更多
	 *
	 * @param rr 接口回调
	 * @param communityId 小区ID
	 * @param pageNo 分页码
	 */
	public static void postMoreRecommendData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String communityId, String pageNo){
		// Paging is driven by the caller: each call sends one pageNo string, and no page counter
		// is kept here.
		String url = RECOMMEND_MORE;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("communityId", communityId));
		postValues.add(new BasicNameValuePair("pageNo", pageNo));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 便民便利的商家
	 *
	 * @param rr 接口回调
	 * @param communityId 小区ID
	 */
	public static void postConvenientData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String communityId){
		// Takes only the community id; merchants are selected entirely by the endpoint and that
		// one field.
		String url = CONVENIENT;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("communityId", communityId));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 商家搜索
	 *
	 * @param rr 接口回调
	 * @param communityId 小区ID
	 * @param typeId 类型ID
	 * @param name 商家名称
	 */
	public static void postMerchantSearchData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String communityId, String typeId, String name){
		// All three fields are added whatever their values, so an empty typeId or name is still
		// sent as a key with an empty value.
		String url = MERCHANT_SEARCH;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("communityId", communityId));
		postValues.add(new BasicNameValuePair("typeId", typeId));
		postValues.add(new BasicNameValuePair("name", name));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 商家主页
	 *
	 * @param rr 接口回调
	 * @param merchantId 商家ID
	 * @param onSale 当前正在促销的商品
	 */
	public static void postMerchantHomeData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String merchantId, String onSale){
		// onSale is sent as a plain String field next to merchantId; any flag meaning it carries
		// is set by the caller.
		String url = MERCHANT_HOME;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("merchantId", merchantId));
		postValues.add(new BasicNameValuePair("onSale", onSale));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 商家更多商品
	 *
	 * @param rr 接口回调
	 * @param merchantId 商家ID
	 * @param pageNo 页码
	 */
	public static void postMoreGoodsData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String merchantId, String pageNo){
		// Same shape as the other paged lists: an owner id plus a caller-formatted pageNo string.
		String url = MORE_GOODS;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("merchantId", merchantId));
		postValues.add(new BasicNameValuePair("pageNo", pageNo));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 商品详情
	 *
	 * @param rr 接口回调
	 * @param goodsId 商品ID
	 */
	public static void postGoodsData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String goodsId){
		// goodsId is the only field, so one call fetches one product.
		String url = GOODS;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("goodsId", goodsId));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 预订
	 *
	 * @param rr 接口回调
	 * @param userId 用户ID
	 * @param merchantId 商家ID
	 * @param merchantName 商家名称
	 * @param goodsId 商品ID
	 * @param goodsName 商品名称
	 * @param goodsPrice 商品价格
	 * @param goodsCounts 商品数量
	 * @param orderAddress 预约地址
	 */
	public static void postReserveData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String merchantId, String merchantName, String goodsId, String goodsName, String goodsPrice, String goodsCounts, String orderAddress){
		// Eight String fields. goodsPrice and goodsCounts are sent as text, so a count of 2 must
		// be passed as "2". merchantName and goodsName are sent together with their ids, not
		// looked up from them here.
		String url = RESERVE;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("merchantId", merchantId));
		postValues.add(new BasicNameValuePair("merchantName", merchantName));
		postValues.add(new BasicNameValuePair("goodsId", goodsId));
		postValues.add(new BasicNameValuePair("goodsName", goodsName));
		postValues.add(new BasicNameValuePair("goodsPrice", goodsPrice));
		postValues.add(new BasicNameValuePair("goodsCounts", goodsCounts));
		postValues.add(new BasicNameValuePair("orderAddress", orderAddress));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 圈子
	 *
	 * @param rr 接口回调
	 */
	public static void postCircleData(Context mContext, ConnectionHelper.RequestStateReceiver rr){
		// No fields are added, but an empty list is still handed on rather than null, keeping the
		// same call shape as every other request.
		String url = CIRCLE;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 话题列表
	 *
	 * @param rr 接口回调
	 * @param communityId 小区编码
	 * @param typeId 话题类型
	 * @param pageNo 分页码
	 */
	public static void postTopicListData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String communityId, String typeId, String pageNo){
		// Filters by community and topic type and pages with pageNo, all three always sent even
		// when empty.
		String url = TOPIC_LIST;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("communityId", communityId));
		postValues.add(new BasicNameValuePair("typeId", typeId));
		postValues.add(new BasicNameValuePair("pageNo", pageNo));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 话题详细信息
	 *
	 * @param rr 接口回调
	 * @param id 话题编码
	 */
	public static void postTopicDetailData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String id){
		// The topic is identified under the key id, the same key postDelMyTopicData uses.
		String url = TOPIC_DETAIL;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("id", id));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 添加话题
	 *
	 * @param rr 接口回调
	 * @param userId 用户编码
	 * @param communityId 小区编码
	 * @param typeId 话题类型
	 * @param title 标题
	 * @param content 内容
	 * @param file 文件路径名称列表
	 */
	public static void postTopicAddData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String typeId, String communityId, String title, String content, String[] file){
		// The positional order is userId, typeId, communityId, which differs from the order of the
		// @param tags above, so callers must follow the signature. This is the only method that
		// uses the file path, passing the array of file path names next to the five text fields.
		String url = TOPIC_ADD;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("typeId", typeId));
		postValues.add(new BasicNameValuePair("communityId", communityId));
		postValues.add(new BasicNameValuePair("title", title));
		postValues.add(new BasicNameValuePair("content", content));
		simpleHttpPostFile(mContext, url, rr, postValues, file);
	}

	/**
	 * 添加话题无图
	 *
	 * @param rr 接口回调
	 * @param userId 用户编码
	 * @param communityId 小区编码
	 * @param typeId 话题类型
	 * @param title 标题
	 * @param content 内容
	 */
	public static void postTopicAddNoimgData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String typeId, String communityId, String title, String content){
		// Same five fields in the same order as postTopicAddData, but sent through simpleHttpPost
		// to TOPIC_ADD_NOIMG with the raw-data flag false.
		String url = TOPIC_ADD_NOIMG;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("typeId", typeId));
		postValues.add(new BasicNameValuePair("communityId", communityId));
		postValues.add(new BasicNameValuePair("title", title));
		postValues.add(new BasicNameValuePair("content", content));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 正在促销的商品
	 *
	 * @param rr 接口回调
	 * @param communityId 小区编码
	 * @param  pageNo pageNo
	 */
	public static void postOnsaleData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String communityId, String pageNo){
		// Community-scoped paged list, with pageNo passed through as text.
		String url = ONSALE;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("communityId", communityId));
		postValues.add(new BasicNameValuePair("pageNo", pageNo));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 个人中心
	 *
	 * @param rr 接口回调
	 * @param userId 用户编码
	 */
	public static void postUcenterData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId){
		// Personal-center data is requested using userId as the only field.
		String url = UCENTER;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 协议
	 *
	 * @param rr 接口回调
	 */
	public static void postAgreementData(Context mContext, ConnectionHelper.RequestStateReceiver rr){
		// Sends an empty field list; the endpoint alone decides the response.
		String url = AGREEMENT;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 管家电话
	 *
	 * @param rr 接口回调
	 */
	public static void postServiceTelData(Context mContext, ConnectionHelper.RequestStateReceiver rr){
		// Like postAgreementData, this sends no fields, only the endpoint in an entity with the
		// receiver.
		String url = SERVICE_TEL;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 我的收藏
	 *
	 * @param rr 接口回调
	 * @param userId 用户编码
	 * @param pageNo 分页码
	 */
	public static void postMyfavoritesData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String pageNo){
		// Paged by userId and pageNo, both sent as given.
		String url = MY_FAVORITES;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("pageNo", pageNo));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 我的预约
	 *
	 * @param rr 接口回调
	 * @param userId 用户编码
	 * @param pageNo 分页码
	 */
	public static void postMyOrderData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String pageNo){
		// Same userId and pageNo pair as the other per-user lists, aimed at MY_ORDER.
		String url = MY_ORDER;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("pageNo", pageNo));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 取消预约
	 *
	 * @param rr 接口回调
	 * @param orderId 预约编码
	 */
	public static void postCancelOrderData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String orderId){
		// A single orderId field; nothing here confirms the order belongs to the current user.
		String url = CANCEL_ORDER;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("orderId", orderId));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 我的话题
	 *
	 * @param rr 接口回调
	 * @param userId 用户编码
	 * @param pageNo 分页码
	 */
	public static void postMyTopicData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String pageNo){
		// Lists the user's own topics page by page; deleting one goes through postDelMyTopicData
		// with the topic id.
		String url = MY_TOPIC;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("pageNo", pageNo));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 删除我的话题
	 *
	 * @param rr 接口回调
	 * @param id 话题编码
	 */
	public static void postDelMyTopicData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String id){
		// Sends the topic under the key id, matching postTopicDetailData.
		String url = MY_TOPIC_DEL;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("id", id));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}


	/**
	 * 修改头像
	 *
	 * @param rr 接口回调
	 * @param userId 用户编码
	 * @param header 头像
	 */
	public static void postHeaderData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String header){
		// header is added as a form field even when it is null or empty; only the raw-data flag
		// below depends on its content.
		String url = HEADER;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("header", header));
		// The flag is true only when header is non-null and non-empty. null gives false, "" gives
		// false, and "a" gives true. The null test comes first, so length() is never called on
		// null.
		simpleHttpPost(mContext, url, rr, postValues, ((header==null || header.length()<=0)?false:true));
	}

	/**
	 * 去意见反馈
	 *
	 * @param rr 接口回调
	 * @param userId 用户编码
	 * @param title 主题
	 * @param content 意见
	 */
	public static void postOpinionData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String title, String content){
		// Three text fields with no emptiness check before sending.
		String url = OPINION;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("title", title));
		postValues.add(new BasicNameValuePair("content", content));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 申请商铺
	 *
	 * @param rr 接口回调
	 * @param name 商家名称
	 * @param phone 联系电话
	 * @param address 商家地址
	 */
	public static void postApplyShopData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String name, String phone, String address){
		// Name, phone and address are sent under keys that match the parameter names.
		String url = APPLY_SHOP;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("name", name));
		postValues.add(new BasicNameValuePair("phone", phone));
		postValues.add(new BasicNameValuePair("address", address));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 申请商铺
	 *
	 * @param rr 接口回调
	 * @param name 商家名称
	 * @param phone 联系电话
	 * @param address 商家地址
	 */
	public static void postsaveInfoData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String name, String phone, String address){
		// This three-String overload of postsaveInfoData posts to APPLY_SHOP with the same keys as
		// postApplyShopData; Java picks it over the six-argument form by argument count.
		String url = APPLY_SHOP;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("name", name));
		postValues.add(new BasicNameValuePair("phone", phone));
		postValues.add(new BasicNameValuePair("address", address));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 保存信息
	 *
	 * @param rr 接口回调
	 * @param userId 用户编码
	 * @param header 头像地址
	 * @param name 用户昵称
	 * @param pwd 密码
	 */
	public static void postsaveInfoData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String header, String name, String pwd){
		// name is sent under the key nickname and pwd under password. This is the only method here
		// that always passes true as the raw-data flag.
		String url = SAVE_INFO;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("header", header));
		postValues.add(new BasicNameValuePair("nickname", name));
		postValues.add(new BasicNameValuePair("password", pwd));
		simpleHttpPost(mContext, url, rr, postValues, true);
	}

	/**
	 * 保存信息(不用图片）
	 *
	 * @param rr 接口回调
	 * @param userId 用户编码
	 * @param header 头像地址
	 * @param name 用户昵称
	 * @param pwd 密码
	 */
	public static void postsaveInfoNoimgData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String header, String name, String pwd){
		// Same four fields under the same keys as the image version; the differences are the
		// SAVE_INFO_NOIMG endpoint and a false raw-data flag.
		String url = SAVE_INFO_NOIMG;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("header", header));
		postValues.add(new BasicNameValuePair("nickname", name));
		postValues.add(new BasicNameValuePair("password", pwd));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 找回密码
	 *
	 * @param rr 接口回调
	 * @param account 用户名
	 * @param phone 手机号
	 */
	public static void postFindPwdData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String account, String phone){
		// Sends account and phone together; no check here that either is non-empty.
		String url = FIND_PWD;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("account", account));
		postValues.add(new BasicNameValuePair("phone", phone));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 修改密码
	 *
	 * @param rr 接口回调
	 * @param userId 用户编码
	 * @param oldPassword 旧密码
	 * @param newPassword 新密码
	 */
	public static void postUpdatePwdData(Context mContext, ConnectionHelper.RequestStateReceiver rr, String userId, String oldPassword, String newPassword){
		// Old and new passwords are sent side by side; nothing in this method compares them or
		// checks the new one.
		String url = UPDATE_PWD;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("userId", userId));
		postValues.add(new BasicNameValuePair("oldPassword", oldPassword));
		postValues.add(new BasicNameValuePair("newPassword", newPassword));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	// -------------------------------------------------------------------------
	// POST 操作封装
	// -------------------------------------------------------------------------

	/**
	 * 根据URL和请求参数创建一个新的请求，并把新请求放入队列中
	 * 参数：不带文件的post请求
	 *
	 * @param mContext 上下文
	 * @param url 请求的URL
	 * @param postData 请求参数
	 *
	 */
	private static void simpleHttpPost(Context mContext, String url, ConnectionHelper.RequestStateReceiver rr, ArrayList<NameValuePair> postData, boolean containRawData) {
		// The helper is fetched again on every send and no setup call comes before it, so
		// obtainInstance is the first step of each request.
		connHelper = ConnectionHelper.obtainInstance();
		// containRawData is passed through unchanged; the public methods decide it per endpoint,
		// and only postHeaderData and the six-argument postsaveInfoData can make it true.
		RequestEntity entity = new RequestEntity(url, postData, rr, containRawData);
		// The second argument is always null from this class; the receiver goes inside the entity
		// rather than as a separate argument.
		connHelper.httpRequest(mContext, null, entity);
	}

	/**
	 * 根据URL和请求参数创建一个新的请求，并把新请求放入队列中
	 * 参数：带文件的post请求
	 *
	 * @param mContext 上下文
	 * @param url 请求的URL
	 * @param postData 请求参数
	 * @param file 请求的文件
	 *
	 */
	private static void simpleHttpPostFile(Context mContext, String url, ConnectionHelper.RequestStateReceiver rr, ArrayList<NameValuePair> postData,
										   String[] file) {
		// Fetches the helper the same way as simpleHttpPost, so both paths share the same
		// connHelper field.
		connHelper = ConnectionHelper.obtainInstance();
		// Uses the RequestEntity constructor that takes the file path array instead of the
		// boolean, so no raw-data flag is passed on this path.
		RequestEntity entity = new RequestEntity(url, postData, rr, file);
		// The same hand-off as simpleHttpPost; only how the entity was built differs between the
		// two paths.
		connHelper.httpRequest(mContext, null, entity);
	}

}
