/*
 * Turns a request's string map into JSON text for subclasses; key order follows HashMap iteration.
 */
package com.chinamobile.iot.mimi.http.request;

import java.util.HashMap;

import org.json.JSONObject;

public class BaseRequset {

	protected String getParams(HashMap<String, String> params){
		JSONObject jsonObject = new JSONObject(params);
		return jsonObject.toString();
	}
}
