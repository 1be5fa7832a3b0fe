/*
 * Settings screen with a location toggle, a link to the nickname editor and a link to customer
 * service. The toggle's state is read from and written to MIMISharedPreferences, and turning it
 * off shows an informational SwitchDialog. Tapping the surrounding row flips the toggle, which
 * runs the same listener. The userid passed in the Intent is forwarded to the nickname screen.
 */
package com.chinamobile.iot.mimi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.chinamobile.iot.mimi.databases.dao.UserDao;
import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.chinamobile.iot.mimi.dialog.SwitchDialog;
import com.chinamobile.iot.mimi.sharedpreferences.MIMISharedPreferences;
import com.chinamobile.iot.mimi.utils.Contants;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView contactcustomerservice;
    private TextView updatenickname;
    private MIMISharedPreferences mmsp;
    private RelativeLayout location_switch_relativelayout;
    private ImageView backbutton;
    private ToggleButton switchbutton;
    private SwitchDialog switchDialog;
    private String groupid;
    private String userid;
    private UserDao userDao;
    private List<UserInfo> userInfoList;
    private ArrayList<String> userIdList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    private void initView() {
        mmsp = new MIMISharedPreferences(this);
        location_switch_relativelayout = (RelativeLayout)findViewById(R.id.location_switch_relativelayout);
        backbutton = (ImageView)findViewById(R.id.backbutton);
        switchbutton = (ToggleButton)findViewById(R.id.switchbutton);
        contactcustomerservice = (TextView)findViewById(R.id.contactcustomerservice);
        updatenickname = (TextView)findViewById(R.id.updatenickname);
        userDao = new UserDao(this);
        if(getIntent().hasExtra("groupid")) {
            groupid = getIntent().getStringExtra("groupid");
        }
        if(getIntent().hasExtra("userid")) {
            userid = getIntent().getStringExtra("userid");
        }
        location_switch_relativelayout.setOnClickListener(this);
        backbutton.setOnClickListener(this);
        contactcustomerservice.setOnClickListener(this);
        updatenickname.setOnClickListener(this);
        // Set before the listener is attached, so restoring the saved state neither shows the
        // dialog nor rewrites the preference.
        switchbutton.setChecked(mmsp.getLocationSwitch());
        switchbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The dialog appears only when switching off, while the new state is saved in both
                // directions.
                if(!isChecked) {
                    showSwitchDialog();
                }
                mmsp.setLocationSwitch(isChecked);
            }
        });
    }

    private void showSwitchDialog() {
        // A new SwitchDialog is built on every call rather than reused. Both of its callbacks are
        // empty, so the dialog only informs.
        switchDialog = new SwitchDialog(this);
        switchDialog.show();
        switchDialog.setOkButtonInfo("知道了");
        switchDialog.setButtonInterface(new SwitchDialog.IButtonInterface() {
            @Override
            public void clickSureButton() {

            }

            @Override
            public void clickCannelButton() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.updatenickname:
                Intent intent = new Intent(Contants.UPDATENICKNAME_ACTION_STRING);
                // userid is null when the Intent lacked the extra and is passed on as it is.
                intent.putExtra("userid", userid);
                startActivity(intent);
                break;
            case R.id.location_switch_relativelayout:
                // Flips the toggle programmatically, which triggers onCheckedChanged, so the
                // preference and the dialog behave as for a direct tap.
                switchbutton.setChecked(!switchbutton.isChecked());
                break;
            case R.id.contactcustomerservice:
                // Reuses the intent variable declared in the updatenickname case, because all
                // cases share one switch scope. It must be assigned here before use.
                intent = new Intent(Contants.CONTACTME_ACTION_STRING);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause so Baidu's statistics record when this page is visible.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
