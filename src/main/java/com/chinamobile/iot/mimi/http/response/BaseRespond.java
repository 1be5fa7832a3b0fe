/*
 * Base for server replies: each subclass passes its reply JSON here first, so the shared error
 * code and message are parsed into Common before the subclass reads its own fields.
 */
package com.chinamobile.iot.mimi.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器通讯返回的公共返回基类
 * 
 */
public class BaseRespond {

    /**
     * 判断是否成功结果信息{@value}
     */
    public static final String SUCCESS_RESULT_CODE_STRING = "000000";
    protected Common common;

    public BaseRespond(JSONObject responseBody) {

        // With a null body, or if Common throws, common stays null; subclasses test it before
        // parsing.
        if (responseBody != null) {
	        try {
	            common = new Common(responseBody);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
        }
    }

    public Common getCommon() {
        return common;
    }

    public void setCommon(Common common) {
        this.common = common;
    }
}
