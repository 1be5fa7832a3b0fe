/*
 * Holds the error code and message common to every server reply. It is built from the reply JSON,
 * and is serializable so it can be passed along as a plain value.
 */
package com.chinamobile.iot.mimi.http.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用服务器返回实体
 * 
 */
public class Common implements Serializable {

	private static final long serialVersionUID = 4103161377736059046L;
	private Integer errorCode;
	private String errorMsg;

	public Common() {
		super();
	}

	public Common(JSONObject jo) throws JSONException {
		super();
		init(jo);
	}

	/**
	 * 初始化数据
	 * 
	 * @param jo
	 * @throws JSONException
	 */
	private void init(JSONObject jo) throws JSONException {

		// isNull is also true for a missing key, so without an errorcode both fields stay null.
		if (jo != null && !jo.isNull("errorcode")) {
			try {
				errorCode = jo.getInt("errorcode");
			} catch (JSONException e) {
				// A non-integer errorcode becomes 1 and a missing errormsg gets a generic message,
				// so any reply that carries an errorcode ends with both fields set.
				errorCode = 1;
			}
			try {
				errorMsg = jo.getString("errormsg");
			} catch (JSONException e) {
				errorMsg = "请求出错~";
			}

		}

	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

}
