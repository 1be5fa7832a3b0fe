/*
 * Holds one user as one ORMLite-mapped row: identity fields, the last location, the latest message
 * with its details, plus two map markers kept only in memory. The string constants name the
 * columns and are the keys UserDao uses in its query builders, so renaming one changes both the
 * schema and those lookups. Because of useGetSet, ORMLite reads and writes every persisted field
 * through its getter and setter, so those accessors must match the fields.
 */
package com.chinamobile.iot.mimi.databases.entry;

import com.baidu.mapapi.map.Marker;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * The raw SQL in UserDao writes the userid column name out by hand, so USERID must stay
     * "userid".
     */
    public static final String ID = "id";
    public static final String USERID = "userid";
    public static final String IMEI = "imei";
    public static final String REQUESTID = "requestID";
    public static final String GROUPID = "groupID";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String CONTENTTEXT = "contentText";
    public static final String SELFFLAG = "selfflag";
    public static final String SENDTIME = "sendtime";
    public static final String LOCATIONTIME = "locationtime";
    public static final String ADDRESS = "address";
    public static final String MESSAGETYPE = "messagetype";
    public static final String NICKNAME = "nickname";
    
    
    /**
     * Fixed so that Java serialization does not reject stored instances when the computed class
     * hash would change.
     */
    private static final long serialVersionUID = -4370088832047508794L;
    /**
     * The database assigns this on insert. UserDao.insertUser copies it from the stored row before
     * an update, because update finds the row by this id.
     */
    @DatabaseField(generatedId = true, columnName = ID, useGetSet = true)
    private Integer id;
    /**
     * Not unique in the schema; UserDao uses it as the lookup key and takes the first match.
     */
    @DatabaseField(columnName = USERID, useGetSet = true)
    private String userid;
    @DatabaseField(columnName = IMEI, useGetSet = true)
    private String imei;
    @DatabaseField(columnName = REQUESTID, useGetSet = true)
    private String requestID;
    @DatabaseField(columnName = GROUPID, useGetSet = true)
    private String groupID;
    @DatabaseField(columnName = NICKNAME, useGetSet = true)
    private String nickname;
    /**
     * Boxed, so a missing coordinate is stored and read as null instead of 0.
     */
    @DatabaseField(columnName = LAT, useGetSet = true)
    private Double lat;
    @DatabaseField(columnName = LON, useGetSet = true)
    private Double lon;
    private Marker locationMarker;
    private Marker talkMarker;
    //消息的文本信息
    @DatabaseField(columnName = CONTENTTEXT, useGetSet = true)
    private String contentText;
    //标记是否是自己发送的消息
    @DatabaseField(columnName = SELFFLAG,useGetSet = true)
    private Integer selfflag;
    //发送时间
    @DatabaseField(columnName = SENDTIME,useGetSet = true)
    private Long sendtime;
    //位置时间
    @DatabaseField(columnName = LOCATIONTIME,useGetSet = true)
    private Long locationtime;
    
    //地址信息
    @DatabaseField(columnName = ADDRESS,useGetSet = true)
    private String address;
    
    
    //消息类型
    @DatabaseField(columnName = MESSAGETYPE,useGetSet = true)
    private Integer messagetype;
    
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Marker getLocationMarker() {
        return locationMarker;
    }

    public void setLocationMarker(Marker locationMarker) {
        this.locationMarker = locationMarker;
    }

    public Marker getTalkMarker() {
        return talkMarker;
    }

    public void setTalkMarker(Marker talkMarker) {
        this.talkMarker = talkMarker;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public Integer getSelfflag() {
        return selfflag;
    }

    
    public void setSelfflag(Integer selfflag) {
        this.selfflag = selfflag;
    }

    /**
     * Time values are boxed Long with no unit fixed here; null means not recorded.
     */
    public void setSendtime(Long sendtime) {
        this.sendtime = sendtime;
    }

    public void setLocationtime(Long locationtime) {
        this.locationtime = locationtime;
    }

    public Long getSendtime() {
        return sendtime;
    }

    public Long getLocationtime() {
        return locationtime;
    }

    /**
     * The address is stored in its own column next to lat and lon, and nothing here keeps it in
     * step with the coordinates.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(Integer messagetype) {
        this.messagetype = messagetype;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    
}
