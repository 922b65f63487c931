/*
 * Carries the outcome of one share attempt between the tasks and WeixinShareHelper. It holds an
 * int code, which starts as RESULT_ERROR_UNKNOWN, and an untyped payload that holds the prepared
 * message while the code is RESULT_OK. The code constants are distinct compile-time values, so the
 * tasks' switch statements can use them as case labels.
 */
package com.nd.android.pandareader.wxapi;

public final class ShareResult {	
	/**
	 * A result whose code is never set keeps RESULT_ERROR_UNKNOWN and shows the unknown-error
	 * toast.
	 */
	public ShareResult() {
		code = RESULT_ERROR_UNKNOWN;
	}	
	/**
	 * 处理结果码
	 */
	private int code;	
	/**
	 * 处理结果载荷，待发送给微信的请求或响应
	 */
	private Object payload;	
	public void setCode(int code) {
		this.code = code;
	}	
	public void setPayload(Object payload) {
		this.payload = payload;
	}	
	public int getCode() {
		return this.code;
	}	
	public Object getPayload() {
		return this.payload;
	}
	/**
	 * 文件路径为空
	 * 
	 * 操作：弹提示。
	 */
	final static int RESULT_ERROR_COMMAND = 14; 
	/**
	 * 文件不存在、格式不支持或内容错误
	 * 
	 * 操作：弹提示。
	 */
	final static int RESULT_ERROR_DATA = 15; 
	/**
	 * 微信请求数据缺失
	 * 
	 * 操作：弹提示。
	 */
	final static int RESULT_ERROR_FAIL = 16; 
	/**
	 * URL为空或过长
	 * 
	 * 操作：弹提示。
	 */
	final static int RESULT_ERROR_URL = 12; 
	/**
	 * 微信未注册或发送失败
	 * 
	 * 操作：弹提示。
	 */
	final static int RESULT_ERROR_SETUP = 1; 
	/**
	 *  网络原因导致服务器数据没有正确取回
	 *  
	 *  操作：弹提示。
	 */
	final static int RESULT_ERROR_NETWORK = 13; 	/**
	 * 未确定原因
	 * 
	 * 操作：弹提示。
	 */
	final static int RESULT_ERROR_UNKNOWN = -1;  
	/**
	 * 已成功发送给微信
	 */
	final static int RESULT_SENT = 0;
	/**
	 * 载荷已就绪，待发送给微信
	 */
	final static int RESULT_OK = 10;
}
