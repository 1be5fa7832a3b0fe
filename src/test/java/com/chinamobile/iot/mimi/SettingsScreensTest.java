/*
 * Starts the settings, nickname and contact activities by their intent actions and drives them by
 * clicks. The checks cover stored preferences, dialogs, started intents and the clipboard. The
 * nickname test needs a registered user and a real backend round trip, so it starts the main
 * screen first and waits for the nickname screen to finish.
 */
package com.chinamobile.iot.mimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.chinamobile.iot.mimi.databases.dao.UserDao;
import com.chinamobile.iot.mimi.dialog.SwitchDialog;
import com.chinamobile.iot.mimi.http.request.GetFriendByGroupRequest;
import com.chinamobile.iot.mimi.sharedpreferences.MIMISharedPreferences;
import com.chinamobile.iot.mimi.utils.Contants;

import org.junit.Test;

/** Settings, nickname and contact screens. */
public class SettingsScreensTest extends AppTestBase {

    @Test
    public void settingsSwitchNicknameAndContactEntries() throws Exception {
        Activity screen = startByAction(Contants.SETTINGS_ACTION_STRING, "userid", "42");
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.switchbutton);
        // The location switch starts on by default.
        assertTrue(toggle.isChecked());

        // Clicking the row, not the toggle, flips the switch and stores it at once; turning it off
        // shows a SwitchDialog, and turning it back on shows none.
        screen.findViewById(R.id.location_switch_relativelayout).performClick();
        assertFalse(toggle.isChecked());
        assertFalse(new MIMISharedPreferences(screen).getLocationSwitch());
        assertTrue(AppHost.showingDialog() instanceof SwitchDialog);
        AppHost.showingDialog().findViewById(R.id.ok).performClick();
        assertNull(AppHost.showingDialog());

        screen.findViewById(R.id.location_switch_relativelayout).performClick();
        assertTrue(new MIMISharedPreferences(screen).getLocationSwitch());
        assertNull(AppHost.showingDialog());

        screen.findViewById(R.id.updatenickname).performClick();
        Intent nickname = shadowOf(screen).getNextStartedActivity();
        assertEquals(Contants.UPDATENICKNAME_ACTION_STRING, nickname.getAction());
        // The userid extra that settings received is passed on to the nickname screen.
        assertEquals("42", nickname.getStringExtra("userid"));
        screen.findViewById(R.id.contactcustomerservice).performClick();
        assertEquals(Contants.CONTACTME_ACTION_STRING, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void nicknameIsSentAndStoredButNotWhenEmpty() throws Exception {
        startRegisteredMain();
        String me = MainActivity.myselfUserInfo.getUserid();
        Activity screen = startByAction(Contants.UPDATENICKNAME_ACTION_STRING, "userid", me);
        EditText field = (EditText) screen.findViewById(R.id.nicknameedittext);
        // A name of only blanks counts as empty and is refused with the toast "请输入昵称".
        field.setText(" ");
        screen.findViewById(R.id.surebutton).performClick();
        assertEquals("请输入昵称", AppHost.lastToast());

        field.setText("小明");
        screen.findViewById(R.id.surebutton).performClick();
        // The screen finishes only after the backend accepts the name.
        assertTrue(AppHost.runUntil(screen::isFinishing, 15000));
        assertEquals("小明", new UserDao(screen).getUserByUserId(me).getNickname());
        Reply circle = new Reply().awaitOn(r -> new GetFriendByGroupRequest().excute(screen, me, r, false));
        // A backend query of the circle for this user still answers with errorcode 0 after the
        // change.
        assertTrue(circle.success.contains("\"errorcode\":0"));

        // the main screen shows the new name once a fetch brings it back from the backend
        formCircle();
        // The main screen shows the nickname followed by the user id in brackets.
        assertEquals("小明(" + me + ")", CircleScreensTest.text(main, R.id.useridtext));
    }

    @Test
    public void contactCopiesTextAndOpensWeixinOnlyWhenInstalled() throws Exception {
        Activity screen = startByAction(Contants.CONTACTME_ACTION_STRING);
        // Without the target package installed, the button only shows a toast and starts nothing.
        screen.findViewById(R.id.lanchweixin).performClick();
        assertEquals("未安装微信客户端，请安装~", AppHost.lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Registering a package of that name with the shadow package manager is enough for the
        // install check to pass.
        shadowOf(screen.getPackageManager()).installPackage(weixin);
        screen.findViewById(R.id.lanchweixin).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mm", open.getPackage());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The intent is a VIEW limited to that package and opens an https link.
        assertTrue(open.getDataString().startsWith("https://mp.weixin.qq.com/"));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The account text is also put on the clipboard as the first clip item.
        assertEquals("demoAccount", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
