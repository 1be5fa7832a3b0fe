/*
 * Lists circle members as rows with a name and a delete button, and hides the button on the
 * viewer's own row. A click on delete passes that row's UserInfo to the registered
 * IDeleteButtonListener, so the caller does the actual removal. The caller can then pass new data
 * to setUserInfoList, which redraws the rows.
 */
package com.chinamobile.iot.mimi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.iot.mimi.R;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;

import java.util.HashMap;
import java.util.List;

public class IntimateCircleAdapter extends BaseAdapter {
  
    private static final String TAG = IntimateCircleAdapter.class.getName();
    private Context context;
    private List<UserInfo> userInfoList;
    private HashMap<Integer, View> viewCachMap = new HashMap<Integer, View>();
    private String userid;
    private IDeleteButtonListener deleteButtonListener;


    public IntimateCircleAdapter(Context context,String userid,List<UserInfo> userInfoList){
        this.context = context;
        // Must be non-null, because getView calls equals on it for every row.
        this.userid = userid;
        this.userInfoList = userInfoList;
        
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return userInfoList ==null? 0:userInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return userInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserInfo userInfo = userInfoList.get(position);
        View view = viewCachMap.get(position);
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_intimatecircle,null);
            holder = new ViewHolder();
            holder.nameornickname = (TextView) view.findViewById(R.id.nameornickname);
            holder.delete = (Button) view.findViewById(R.id.delete);
            // The name is written only when a row view is newly inflated, so a reused view keeps
            // its old text. A blank nickname falls back to the userid.
            holder.nameornickname.setText(userInfo.getNickname() == null || userInfo.getNickname().trim().equals("")?userInfo.getUserid():userInfo.getNickname());
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
       
        //如果是自己，设置删除按钮不可见
        if(userid.equals(userInfo.getUserid())){
            holder.delete.setVisibility(View.GONE);
        }else{
            holder.delete.setVisibility(View.VISIBLE);
        }
        
        // A new listener is attached on every bind, so a click reports the UserInfo of the row now
        // shown and not one captured by an earlier bind.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a click does nothing.
                if(deleteButtonListener !=null){
                    deleteButtonListener.click(userInfo);
                }
            }
        });
        return view;
    }

    public void setUserInfoList(List<UserInfo> userInfoList) {
        this.userInfoList = userInfoList;
        notifyDataSetChanged();
    }
    
    class ViewHolder{
        TextView nameornickname;
        Button delete;
    }
    
    /**
     * Callback for delete clicks; it receives the row's UserInfo as it is in the adapter's list.
     */
    public interface IDeleteButtonListener{
        void click(UserInfo userInfo);
    }
    
    public IDeleteButtonListener getDeleteButtonListener() {
        return deleteButtonListener;
    }
    public void setDeleteButtonListener(IDeleteButtonListener deleteButtonListener) {
        this.deleteButtonListener = deleteButtonListener;
    }
    
}
