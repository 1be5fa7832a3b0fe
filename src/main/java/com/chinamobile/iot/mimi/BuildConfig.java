package com.chinamobile.iot.mimi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.chinamobile.iot.mimi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "1.0.3";
  // Fields from build type: release
  public static final String ADDFRIEND_HTTP_URL = "https://www.backend.example/mimi/openApi/mimi/addFriendsReq";
  public static final String ACCEPTFRIEND_HTTP_URL = "https://www.backend.example/mimi/openApi/mimi/acceptFriendsReq";
  public static final String USER_HTTP_URL = "https://www.backend.example/mimi/openApi/mimi/userCreate";
  public static final String SENDMESSAGE_HTTP_URL = "https://www.backend.example/mimi/openApi/mimi/sendMsg";
  public static final String EXITGROUP_HTTP_URL = "https://www.backend.example/mimi/openApi/mimi/exitGroup";
  public static final String CHECKUPDATE_HTTP_URL = "https://www.backend.example/mimi/openApi/mimi/getCurrentVersion";
  public static final String QUERYGROUPUSERINFO_HTTP_URL = "https://www.backend.example/mimi/openApi/mimi/queryGroupUserInfo";
  public static final String UPDATENICKNAME_HTTP_URL = "https://www.backend.example/mimi/openApi/mimi/updateNickName";
  public static final String GETFRIENDUSERINFO_HTTP_URL = "https://www.backend.example/mimi/openApi/mimi/queryAskToFriend";
}
