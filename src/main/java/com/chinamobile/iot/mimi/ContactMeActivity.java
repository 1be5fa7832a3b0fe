/*
 * Opens the WeChat page given by KUAIWEI_URL from a button. If MobileUtil.isWeixinAvilible reports
 * the WeChat client present, a fixed text is first put on the system clipboard and then
 * MobileUtil.lancherWeixin is called. Otherwise a toast asks the user to install WeChat.
 */
package com.chinamobile.iot.mimi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.chinamobile.iot.mimi.utils.MobileUtil;

public class ContactMeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backbutton;
    private Button lanchweixin;
    private static final String KUAIWEI_URL = "https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=YOUR_BIZ_ID#wechat_redirect";
    private ClipData mClipData;
    private ClipboardManager mClipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactme);
        initView();
    }

    private void initView() {
        lanchweixin = (Button)findViewById(R.id.lanchweixin);
        backbutton = (ImageView)findViewById(R.id.backbutton);
        lanchweixin.setOnClickListener(this);
        backbutton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.lanchweixin:
                if(MobileUtil.isWeixinAvilible(this)) {
                    // The clipboard is filled before launching, so the text is already there when
                    // WeChat opens.
                    initClipData();
                    MobileUtil.lancherWeixin(this, KUAIWEI_URL);
                }else {
                    showLongToast("未安装微信客户端，请安装~");
                }
                return;
        }
    }

    private void initClipData() {
        // The ClipboardManager is fetched once and kept. The clip itself is rebuilt on each tap
        // and replaces the current primary clip.
        if(mClipboardManager == null) {
            mClipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        }
        mClipData = ClipData.newPlainText("text", "demoAccount");
        mClipboardManager.setPrimaryClip(mClipData);
    }
}
