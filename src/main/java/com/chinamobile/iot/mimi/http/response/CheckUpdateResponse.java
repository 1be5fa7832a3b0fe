/*
 * Parses an update-check reply into the latest version string, the minimum forced-upgrade version,
 * the package download address, a build version and an online-success flag. The base constructor
 * handles the shared error fields first. Every field is optional and stays null when its key is
 * missing.
 */
package com.chinamobile.iot.mimi.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测更新返回数据
 * 
 */
public class CheckUpdateResponse extends BaseRespond {

	private String version; // 当前最新版本
	private Integer forceUpgradeVersion;// 最低强制升级版本
	private String downLoadUrl;// 新版安装包下载地址
	private Integer checkBuildVersion;
	private Integer isOnlineSuccess;

	public CheckUpdateResponse(JSONObject responseBody) {
		super(responseBody);
		try {

			// Both has and isNull are checked, so a missing key and an explicit JSON null both
			// leave the field null rather than throwing.
			if (responseBody.has("currentVersion")
					&& !responseBody.isNull("currentVersion")) {
				version = responseBody.getString("currentVersion");
			}
			if (responseBody.has("forceUpgradeVersion")
					&& !responseBody.isNull("forceUpgradeVersion")) {
				// A value that cannot be read as an int throws here; the catch below then ends
				// parsing, so this and every later field stays null while earlier ones keep their
				// values.
				forceUpgradeVersion = responseBody.getInt("forceUpgradeVersion");
			}
			if (responseBody.has("downLoadUrl")
					&& !responseBody.isNull("downLoadUrl")) {
				downLoadUrl = responseBody.getString("downLoadUrl");
			}
			if (responseBody.has("checkBuildVersion")
					&& !responseBody.isNull("checkBuildVersion")) {
				checkBuildVersion = responseBody.getInt("checkBuildVersion");
			}
			if (responseBody.has("isOnlineSuccess")
					&& !responseBody.isNull("isOnlineSuccess")) {
				isOnlineSuccess = responseBody.getInt("isOnlineSuccess");
			}

		} catch (JSONException e) {
			// The exception is only printed; callers must treat any field as possibly null.
			e.printStackTrace();
		}

	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Integer getForceUpgradeVersion() {
		return forceUpgradeVersion;
	}

	public void setForceUpgradeVersion(Integer forceUpgradeVersion) {
		this.forceUpgradeVersion = forceUpgradeVersion;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public Integer getCheckBuildVersion() {
		return checkBuildVersion;
	}

	public void setCheckBuildVersion(Integer checkBuildVersion) {
		this.checkBuildVersion = checkBuildVersion;
	}

	public Integer getIsOnlineSuccess() {
		return isOnlineSuccess;
	}

	public void setIsOnlineSuccess(Integer isOnlineSuccess) {
		this.isOnlineSuccess = isOnlineSuccess;
	}



}
