/*
 * Carries an error code and message for callbacks, and holds the shared state codes and messages
 * that ImClientExecutor stores as the client's state: 500 system error, 900 not connected, 901
 * logging in and 1000 logged out.
 */
package tv.miroro.im.client;

public class ErrorResponse {
	public static int SYSTEM_ERROR_CODE = 500;
	public static String SYSTEM_ERROR_MESSAGE = "啊哟~小触出错了，需要亲亲才能恢复~";
	
	public static int NOT_CONNECTED_CODE = 900;
	public static String NOT_CONNECTED_MESSAGE = "连接未建立，稍后请重试";

	public static int NOT_LOGIN_CODE = 901;
	public static String NOT_LOGIN_MESSAGE = "正在登录中，请稍后...";
	/**
	 * 踢下线消息
	 */
	public static int LOGOUT_CODE = 1000;
	public static String LOGOUT_MESSAGE = "账号已被登出";
	
	public static String EMPTY_IM_CLIENT_ID = "";
	
	{
		errorCode = SYSTEM_ERROR_CODE;
		errorMessage = SYSTEM_ERROR_MESSAGE;
	}
	
	private int errorCode;
	private String errorMessage;
	
	public ErrorResponse() {
		
	}
	public ErrorResponse(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "ErrorResponse [errorCode=" + errorCode + ", errorMessage=" + errorMessage + "]";
	}
	
}
