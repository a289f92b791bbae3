package com.wg.wagua.http;

/**
 * Every method returns at once, and the outcome arrives later through the listener on the main
 * thread.
 */
public interface IHttpRequest {
	
	/**
	 * 提交多表单
	 * @param apiName 提交地址
	 * @param params post参数
	 */
	public void doMultiQuestByPostMethod(String apiName, HttpParams params, HttpCallBackListener listener);
		
	
	/**
	 * post提交
	 * @param apiName
	 * @param params
	 * @param listener
	 */
	public void doQuestByPostMethod(String  apiName, HttpParams params, HttpCallBackListener listener);
	
	/**
	 * post提交
	 * @param apiName
	 * @param listener
	 */
	public void doQuestByPostMethod(String apiName, HttpCallBackListener listener);
	
	/**
	 * For GET, params.list is appended to apiName as URL-encoded path segments.
	 */
	public void doQuestByGetMethod(String apiName, HttpParams params, HttpCallBackListener listener);
	
	public void doQuestByGetMethod(String apiName, HttpCallBackListener listener);
	
	/**
	 * The listener gets the raw response body, without the code check.
	 */
	public void doQuestByGetMethodGetAllJson(String apiName, HttpCallBackListener listener);

	public void doQuestByDelectMehtod(String apiName, HttpParams params , HttpCallBackListener listener);
}
