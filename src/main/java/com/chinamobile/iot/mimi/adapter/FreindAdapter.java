/*
 * Backs a friends list with one text row per UserInfo, showing the nickname or, when it is blank,
 * the userid. Two ids set the text colour: userid is the viewer's own id, and checkUserid picks
 * the row to highlight. The constructor starts with the viewer's own row selected. setCheckUserid
 * and setUserInfoList change that state and call notifyDataSetChanged, so the list redraws every
 * visible row.
 */
package com.chinamobile.iot.mimi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.iot.mimi.R;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 好友列表
 */
public class FreindAdapter extends BaseAdapter {
  
    private static final String TAG = FreindAdapter.class.getName();
    private Context context;
    private List<UserInfo> userInfoList;
    private HashMap<Integer, View> viewCachMap = new HashMap<Integer, View>();
    private String userid;
    /**
     * Userid of the highlighted row; null means this rule highlights no row.
     */
    private String checkUserid;
    

    public FreindAdapter(Context context, List<UserInfo> userInfoList, String userid){
        this.context = context;
        this.userInfoList = userInfoList;
        this.userid = userid;
        this.checkUserid = userid;
    }
    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return userInfoList ==null? 0:userInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return userInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo userInfo = userInfoList.get(position);
        View view = viewCachMap.get(position);
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_freind,null);
            holder = new ViewHolder();
            holder.nameornickname = (TextView) view.findViewById(R.id.nameornickname);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
       
        // The background colour is set on every bind, whatever the row.
        view.setBackgroundColor(context.getResources().getColor(R.color.color_88000000));
        if(userid != null){
            if(userInfo.getUserid().equals(userid)){
                //显示自己
                holder.nameornickname.setTextColor(context.getResources().getColor(R.color.color_ffffff));
            }else{
                holder.nameornickname.setTextColor(context.getResources().getColor(R.color.color_ffffff));
            }
        }else{
            // With no viewer id, the first row is highlighted; other rows keep the text colour the
            // view already has.
            if(position==0){
                holder.nameornickname.setTextColor(context.getResources().getColor(R.color.color_0bf9f6));
            }
        }
        // This check runs after the colour choices above, so the selected row's highlight always
        // wins over them.
        if(checkUserid != null && checkUserid.equals(userInfo.getUserid())){
            holder.nameornickname.setTextColor(context.getResources().getColor(R.color.color_0bf9f6));
        }
        // Blank means null or only whitespace, so a nickname of "  " falls back to showing the
        // userid.
        holder.nameornickname.setText(userInfo.getNickname() == null || userInfo.getNickname().trim().equals("")?userInfo.getUserid():userInfo.getNickname());
        return view;
    }

    public void setUserInfoList(List<UserInfo> userInfoList) {
        this.userInfoList = userInfoList;
        notifyDataSetChanged();
    }
    
    /**
     * Replaces both ids together and redraws; passing the same id twice highlights the viewer's
     * own row, as the constructor does.
     */
    public void setCheckUserid(String userid,String checkUserid){
       this.userid = userid;
       this.checkUserid = checkUserid;
       notifyDataSetChanged();
    }
    
    public String getCheckUserid(){
        return checkUserid;
    }
    
    class ViewHolder{
        TextView nameornickname;
    }
}
