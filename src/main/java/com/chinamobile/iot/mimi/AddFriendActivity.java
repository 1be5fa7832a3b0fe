/*
 * Lets the user send a friend request. The typed friend ID and the userid from the launching
 * Intent go to AddFriendRequest, and its asynchronous callback turns the server reply into a
 * toast. A clear icon beside the input is shown only while the field holds text, driven by a
 * TextWatcher, and tapping the icon empties the field. The activity also initializes the Baidu map
 * SDK and reports resume and pause to Baidu's StatService.
 */
package com.chinamobile.iot.mimi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.chinamobile.iot.mimi.http.AsynchronizationHttpRequest;
import com.chinamobile.iot.mimi.http.request.AddFriendRequest;
import com.chinamobile.iot.mimi.http.response.AddFriendResponse;
import com.chinamobile.iot.mimi.http.response.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AddFriendActivity.class.getName();
    private TextView addbutton;
    private EditText useridedittext;
    private ImageView backbutton;
    private ImageView deltext;
    /**
     * Sender's id, taken from the "userid" Intent extra in initView. It stays null when the extra
     * is absent and is passed to the request as it is.
     */
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized with the application context rather than the activity, before setContentView
        // inflates the layout.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_addfriend);
        initView();
    }

    private void initView() {
        addbutton = (TextView)findViewById(R.id.addbutton);
        useridedittext = (EditText)findViewById(R.id.useridedittext);
        backbutton = (ImageView)findViewById(R.id.backbutton);
        deltext = (ImageView)findViewById(R.id.deltext);
        addbutton.setOnClickListener(this);
        backbutton.setOnClickListener(this);
        deltext.setOnClickListener(this);
        useridedittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the programmatic clear in onClick, so the icon
                // always follows whether the field is empty.
                if(null != s && s.length() > 0) {
                    deltext.setVisibility(View.VISIBLE);
                }else {
                    deltext.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if(getIntent().hasExtra("userid")) {
            userid = getIntent().getStringExtra("userid");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the statistics library records when this page
        // is visible.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.addbutton:
                // Trimmed, so input made only of spaces counts as empty and sends nothing.
                String friendId = useridedittext.getText().toString().trim();
                if(friendId.length() == 0) {
                    showLongToast("请输入好友ID。");
                    return;
                }
                // Both callbacks dismiss this dialog first, so it closes whatever the outcome.
                showProgressDialog("正在增加...");
                AddFriendRequest addFriendRequest = new AddFriendRequest();
                addFriendRequest.excute(this, userid, friendId, new AsynchronizationHttpRequest.IHttpCallBack() {
                    @Override
                    public void success(String result) {
                        dissmissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Log.e(TAG, "result:" + result);
                            AddFriendResponse addFriendResponse = new AddFriendResponse(jsonObject);
                            Common common = addFriendResponse.getCommon();
                            // An error code of 0 means the request was accepted and now waits for
                            // the friend's reply. Any other code shows the server's own error
                            // message instead.
                            if(common.getErrorCode() == 0) {
                                showLongToast("请求成功，等待回复");
                            }else {
                                showLongToast(common.getErrorMsg());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLongToast("请求失败");
                        }

                    }

                    @Override
                    public void fail(String result) {
                        dissmissProgressDialog();
                        showLongToast("请求失败");
                    }
                });


                break;
            case R.id.deltext:
                // Clearing the text also fires onTextChanged, which hides the icon as well.
                useridedittext.setText("");
                deltext.setVisibility(View.GONE);
                break;
        }
    }
}
