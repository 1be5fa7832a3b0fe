package com.chinamobile.iot.mimi.utils;

/**
 * 常量
 * 
 */
public class Contants {

    /**
     * 数据库版本{@value}
     */
    public static final Integer MIMI_DATABASE_VERSION = 4;
    /**
     * 数据库名字{@value}
     */
    public static final String MIMI_DATABASE_NAME = "mimi.db";

    /**
     * 主界面页面{@value}
     */
    public final static String MAIN_ACTION_STRING =
            "com.chinamobile.iot.mimi.MainActivity";
    
    /**
     * 亲友圈界面{@value}
     */
    public final static String INTIMATECIRCLE_ACTION_STRING =
            "com.chinamobile.iot.mimi.IntimateCircleActivity";
    
    /**
     * 添加好友界面{@value}
     */
    public final static String ADDFRIEND_ACTION_STRING =
            "com.chinamobile.iot.mimi.AddFriendActivity";

    /**
     * 设置页面{@value}
     */
    public final static String SETTINGS_ACTION_STRING =
            "com.chinamobile.iot.mimi.SettingsActivity";

    /**
     * 用户信息页面{@value}
     */
    public final static String USERINFO_ACTION_STRING =
            "com.chinamobile.iot.mimi.UserInfoActivity";

    /**
     * 修改备注页面{@value}
     */
    public final static String UPDATENICKNAME_ACTION_STRING =
            "com.chinamobile.iot.mimi.UpdateNickNameActivity";
    /**
     * 和我有关界面{@value}
     */
    public final static String CONTACTME_ACTION_STRING =
            "com.chinamobile.iot.mimi.ContactMeActivity";

}
