/*
 * Reads and writes UserInfo rows through an ORMLite RuntimeExceptionDao taken from the shared
 * DatabaseHelper. Lookups for one row return the first match or null. List queries return null
 * when the query throws SQLException. Deletes run raw SQL on the userinfo table with bound
 * parameters. insertUser works as an upsert keyed on userid, not on the generated id.
 */
package com.chinamobile.iot.mimi.databases.dao;

import android.content.Context;

import com.chinamobile.iot.mimi.databases.DatabaseHelper;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class UserDao {

    public RuntimeExceptionDao<UserInfo, Integer> dao = null;

    private DatabaseHelper helper = null;
    private Context context;

    public UserDao(Context context) {
        helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        dao = helper.getRuntimeExceptionDao(UserInfo.class);
        this.context = context;
    }

    public UserInfo getUserByUserId(String userid) {
        List<UserInfo> datas = null;
        try {
            datas = dao.queryBuilder().where().eq(UserInfo.USERID, userid)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // If several rows share the userid, only the first one returned is used; a failed query
        // also ends here as null.
        if (datas == null || datas.size() <= 0) {
            return null;
        } else {
            return datas.get(0);
        }
    }
    

    public UserInfo getUserByImei(String imei) {
        List<UserInfo> datas = null;
        try {
            datas = dao.queryBuilder().where().eq(UserInfo.IMEI, imei)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (datas == null || datas.size() <= 0) {
            return null;
        } else {
            return datas.get(0);
        }
    }

    /**
     * Returns every row whose userid differs from the given one, or null if the query fails.
     */
    public List<UserInfo> getOtherUser(String userid) {
        List<UserInfo> datas = null;
        try {
            datas = dao.queryBuilder().where().notIn(UserInfo.USERID, userid)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return datas;
    }
    
    /**
     * Returns the users whose userid is not in the comma-separated list. Entries are not trimmed,
     * so "a, b" excludes "a" and " b".
     */
    public List<UserInfo> getExistsUser(String userids) {
        List<UserInfo> datas = null;
        String s[] = null;
        if(userids.contains(",")){
            s = userids.split(",");
        }else{
            s = new String[1];
            s[0] = userids;
        }
        
        try {
            datas = dao.queryBuilder().where().notIn(UserInfo.USERID,s)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return datas;
    }

    public List<UserInfo> getAllUser() {
        List<UserInfo> datas = null;
        try {
            datas = dao.queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return datas;
    }
    
    /**
     * Deletes every row whose userid is not in the comma-separated list. For "a, b" the ids become
     * "a" and "b", and the SQL reads not in(?,?), with one bound placeholder per id. Returns true
     * only when at least one row is removed.
     */
    public boolean deleteOtherExistsUser(String userids){
        String[] ids = userids.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        String sql = "DELETE FROM userinfo WHERE userid not in("+placeholders+")";
        return dao.executeRaw(sql, ids)>0;
    }

    public boolean insertUser(UserInfo user) {
        boolean b = true;
        List<UserInfo> datas = null;
        try {
            datas = dao.queryBuilder().where()
                    .eq(UserInfo.USERID, user.getUserid()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // If no row is found, or the lookup itself failed, the user is inserted.
        if (datas == null || datas.size() <= 0) {
            b = dao.createIfNotExists(user) == null ? false : true;
        } else {
            // Copying the stored id onto user makes the update hit that row, and every mapped
            // column is overwritten with user's values, nulls included.
            user.setId(datas.get(0).getId());
            user.setLat(user.getLat());
            user.setLon(user.getLon());
            if(user.getContentText() != null && user.getContentText().trim().length()>0){
                user.setContentText(user.getContentText());
            }
            if(user.getSendtime() != null && user.getSendtime()>0){
                user.setSendtime(user.getSendtime());
            }
            if(user.getLocationtime() != null && user.getLocationtime()>0){
                user.setLocationtime(user.getLocationtime());
            }
            
            // update returns the number of rows changed, so true means the row was written.
            b = dao.update(user) > 0;
        }
        return b;
    }
    
    public boolean updateUser(UserInfo user){
     return dao.update(user)>0;
    }
    
    
    //删除其他人，保留自己
    public boolean deleteOtherUser(UserInfo userInfo){
     // Keeps only the rows with this user's userid and returns true if any other row was deleted.
     String sql = "DELETE FROM userinfo WHERE userid <> ?";
        return dao.executeRaw(sql, userInfo.getUserid())>0;
    }
    
    public boolean deleteUser(UserInfo userInfo){
        String sql = "DELETE FROM userinfo WHERE userid = ?";
        // Deletes every row with this userid, which may be more than one, and returns true if any
        // were removed.
        return dao.executeRaw(sql, userInfo.getUserid())>0;
       }
}
