/*
 * Drives the sign-in screens under Robolectric. The phone screen routes a number to register or
 * login, the register form validates its fields and runs a code countdown, login and password
 * reset both end in a login, and an alarm refreshes the token. Each test builds its activities
 * directly, types and clicks through helpers inherited from AppTestBase, then checks toasts,
 * started intents and the "user" preferences. The shared server object holds users and SMS codes.
 * Adding a user there is what makes the phone screen choose login, and failWith sets the status
 * and body it answers with. Requests finish asynchronously, so tests wait on a condition such as
 * isFinishing before reading results.
 */
package com.fenronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenronor.utils.service.RefreshService;
import com.fenronor.view.activitys.FranchiseeActivity;
import com.fenronor.view.activitys.LoginActivity;
import com.fenronor.view.activitys.LoginORRegisterActivity;
import com.fenronor.view.activitys.ModifyPwdActivity;
import com.fenronor.view.activitys.RegisterActivity;
import com.fenronor.view.activitys.TabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume so listeners are attached; each
     * call builds a new instance, which is needed because a screen that moved on has finished and
     * cannot be clicked again.
     */
    private static LoginORRegisterActivity phoneScreen() {
        return Robolectric.buildActivity(LoginORRegisterActivity.class).setup().get();
    }

    /**
     * Passes the number under the "phone" extra, the same key phoneLeadsToRegisterOrLogin finds on
     * the intent the phone screen starts.
     */
    private static RegisterActivity registerScreen(String phone) {
        return Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("phone", phone)).setup().get();
    }

    /**
     * Passes the number the same way as registerScreen, so the screen opens for an already known
     * user.
     */
    private static LoginActivity loginScreen(String phone) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("phone", phone)).setup().get();
    }

    /** The phone is checked, then the stand-in sends new numbers to register and known ones to login. */
    @Test
    public void phoneLeadsToRegisterOrLogin() throws Exception {
        LoginORRegisterActivity screen = phoneScreen();
        // With the field empty, the emptiness check fires before any format check; the seven
        // digits typed next pass that check but fail the format check.
        click(screen, R.id.login_next);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edit_phone, "1234567");
        click(screen, R.id.login_next);
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());

        // newPhone gives a number the server does not know yet, which sends the screen to
        // RegisterActivity.
        String phone = newPhone();
        type(screen, R.id.edit_phone, phone);
        click(screen, R.id.login_next);
        // The screen finishes itself once the asynchronous check has answered, so isFinishing
        // marks the point where the started intent can be read.
        waitFor(screen::isFinishing);
        Intent register = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(phone, register.getStringExtra("phone"));

        // The same number is now known to the server, so a fresh phone screen must send it to
        // LoginActivity instead.
        server.addUser(phone, "secret1", "李四", "110101199003077777", "1");
        LoginORRegisterActivity again = phoneScreen();
        type(again, R.id.edit_phone, phone);
        click(again, R.id.login_next);
        waitFor(again::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        LoginORRegisterActivity failing = phoneScreen();
        type(failing, R.id.edit_phone, newPhone());
        // Two failing answers follow: a 500 with no body, then a 200 whose body is HTML rather
        // than the expected data; in both cases the progress dialog must close and the screen must
        // stay open.
        server.failWith(500, null);
        click(failing, R.id.login_next);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        server.failWith(200, "<html>busy</html>");
        click(failing, R.id.login_next);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(failing.isFinishing());
    }

    /** Code, franchisee and form register the user, who is then logged in. */
    @Test
    public void registers() throws Exception {
        final String phone = newPhone();
        // The controller is kept so the form can be recreated later with its entries in place.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("phone", phone)).setup();
        RegisterActivity screen = controller.get();
        click(screen, R.id.get_checknumber);
        // Both halves are needed: the server must have issued a code, and the button must have
        // switched to its countdown text ending in "秒后重新获取".
        waitFor(() -> server.lastCode(phone) != null && text(screen, R.id.get_checknumber).endsWith("秒后重新获取"));
        assertFalse(screen.findViewById(R.id.get_checknumber).isEnabled());

        click(screen, R.id.franchisee);
        // The franchisee is chosen through startActivityForResult; building the picker from the
        // recorded intent gives it the same extras the register screen sent.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        FranchiseeActivity picker = Robolectric.buildActivity(FranchiseeActivity.class, request.intent).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.franisee_list);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 1, 1);
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are handed to the register screen by hand.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("上海浦东加盟店", text(screen, R.id.franchisee));

        type(screen, R.id.check_number, server.lastCode(phone));
        type(screen, R.id.edit_pwd, "secret1");
        type(screen, R.id.edit_user_name, "王五");
        type(screen, R.id.edit_idnumber_name, "11010119900307777X");
        // recreate() destroys and rebuilds the activity as a rotation would; the later
        // franchisee_id of "2" shows that the chosen id survived as well as the label.
        RegisterActivity rotated = controller.recreate().get();
        assertEquals("上海浦东加盟店", text(rotated, R.id.franchisee));
        click(rotated, R.id.regiser_user);
        waitFor(rotated::isFinishing);
        // is_login "1" in the "user" preferences is what the tab screen reads to hide its login
        // prompt.
        assertEquals("1", pref("user", "is_login"));
        assertEquals(phone, pref("user", "user_phone"));
        assertEquals("2", pref("user", "franchisee_id"));
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        assertFalse(tab.findViewById(R.id.main_login).isShown());
    }

    /** The register form is checked field by field, in the code's order. */
    @Test
    public void registerChecksRunInOrder() {
        RegisterActivity screen = registerScreen(newPhone());
        // Each row holds the toast expected on the next click, then the field id as a string and
        // the value that clears that error. For example, "12345" clears "密码不能为空" but triggers the
        // six-character hint, which "123456" then clears. The last row types nothing, because the
        // franchisee is chosen by a picker.
        String[][] steps = { { "验证码不能为空", "" + R.id.check_number, "123456" }, { "密码不能为空", "" + R.id.edit_pwd, "12345" },
                { "密码建议设置6位以上数字,字母组合", "" + R.id.edit_pwd, "123456" }, { "姓名不能为空", "" + R.id.edit_user_name, "王五" },
                { "身份证号不能为空", "" + R.id.edit_idnumber_name, "1101011990" },
                { "身份证号格式不正确", "" + R.id.edit_idnumber_name, "110101199003077777" }, { "加盟商不能为空", null, null } };
        for (String[] step : steps) {
            click(screen, R.id.regiser_user);
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            if (step[1] != null) {
                type(screen, Integer.parseInt(step[1]), step[2]);
            }
        }
        // register_group2 takes focus_border while edit_pwd has focus and switches back to import_
        // once focus moves to edit_user_name.
        screen.findViewById(R.id.edit_pwd).requestFocus();
        assertEquals(R.drawable.focus_border, shadowOf(screen.findViewById(R.id.register_group2).getBackground()).getCreatedFromResId());
        screen.findViewById(R.id.edit_user_name).requestFocus();
        assertEquals(R.drawable.import_, shadowOf(screen.findViewById(R.id.register_group2).getBackground()).getCreatedFromResId());
    }

    /** A refused code ends the countdown at its next tick. */
    @Test
    public void countdownEndsWhenTheCodeIsRefused() throws Exception {
        // The server refuses a code for "12345", so the countdown stops at its next tick instead
        // of running out.
        RegisterActivity screen = registerScreen("12345");
        click(screen, R.id.get_checknumber);
        waitFor(() -> "重新获取".equals(text(screen, R.id.get_checknumber)));
        // The toast carries the text of the refusal, and the button is enabled again with "重新获取".
        assertEquals("9001", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.get_checknumber).isEnabled());
    }

    /** The login screen refuses one password with "密码错误" and logs in with the other. */
    private static void refusesThenLogsIn(LoginActivity screen, String refused, String accepted) throws Exception {
        // logsIn and resetsPassword both use this helper, so the reset test proves that the old
        // password is refused afterwards.
        type(screen, R.id.login_edit_pwd, refused);
        click(screen, R.id.login_user);
        // The refusal arrives after an asynchronous request, so the test waits for the toast
        // rather than reading it at once.
        waitForToast("密码错误");
        type(screen, R.id.login_edit_pwd, accepted);
        click(screen, R.id.login_user);
        waitFor(screen::isFinishing);
    }

    /** An empty or wrong password is refused; the right one stores the profile, and the more tab shows the name. */
    @Test
    public void logsIn() throws Exception {
        // The tab screen is opened on the more tab before logging in, so the later tab switch
        // shows whether it picks up the stored profile.
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        click(tab, R.id.more_fragment);
        String phone = newPhone();
        server.addUser(phone, "secret1", "赵六", "110101199003077777", "3");
        LoginActivity screen = loginScreen(phone);
        // An empty password is refused locally, so the toast is already there with no wait.
        click(screen, R.id.login_user);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        refusesThenLogsIn(screen, "wrong12", "secret1");
        assertEquals("1", pref("user", "is_login"));
        assertEquals("赵六", pref("user", "real_name"));
        assertFalse(pref("user", "token").isEmpty());
        // Leaving and re-entering the more tab makes it read the stored name again.
        click(tab, R.id.main_fragment);
        click(tab, R.id.more_fragment);
        assertTrue(tabView(tab, R.id.user_name).isShown());
        assertEquals("赵六", ((TextView) tabView(tab, R.id.user_name)).getText().toString());
    }

    /** "forgot" resets the password with an SMS code; only the new one logs in. */
    @Test
    public void resetsPassword() throws Exception {
        final String phone = newPhone();
        server.addUser(phone, "oldpass", "钱七", "110101199003077777", "1");
        LoginActivity login = loginScreen(phone);
        click(login, R.id.reset_pwd);
        // next builds the activity that the login screen started, here the reset screen.
        ModifyPwdActivity reset = next(login, ModifyPwdActivity.class);
        click(reset, R.id.modify_get_number);
        waitFor(() -> server.lastCode(phone) != null);
        type(reset, R.id.modify_check_number, server.lastCode(phone));
        type(reset, R.id.new_pwd, "newpass");
        click(reset, R.id.forget_pwd);
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // The login screen stays open during the reset, so the same instance now refuses the old
        // password and accepts the new one.
        refusesThenLogsIn(login, "oldpass", "newpass");
    }

    /** The tab screen's alarm starts the service, whose broadcast refreshes the token; leaving stops it. */
    @Test
    public void alarmRefreshesToken() throws Exception {
        // loggedInUser stores a logged-in user with a token, which the refresh has to replace.
        loggedInUser();
        final String oldToken = pref("user", "token");
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 60 * 1000 ms means the alarm repeats every minute.
        assertEquals(60 * 1000L, alarm.interval);
        // Robolectric never fires alarms by itself, so the intent saved in the alarm's
        // PendingIntent is used to start RefreshService directly.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(RefreshService.class, fired).create().startCommand(0, 1);
        waitFor(() -> !pref("user", "token").equals(oldToken));
        assertNotEquals("", pref("user", "token"));

        // Taking the tab screen through destroy must cancel its alarm, leaving none scheduled.
        tab.pause().stop().destroy();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

}
