/*
 * Covers the tab screen's navigation and the more tab. Tab buttons swap the fragment in
 * R.id.content and switch their icons; Back is sent straight to onKeyDown to test the exit toast
 * and its time window. The more tab's user display, token refresh, about screens, call dialog,
 * version check, logout and partner app download are driven through clicks. The activity's restart
 * clears the partner file once that package shows as installed. The last tests call the resource,
 * asset and RSA helpers directly.
 */
package com.fenronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.fenronor.framework.utils.ResourceUtils;
import com.fenronor.framework.view.ResLoader;
import com.fenronor.framework.view.ResType;
import com.fenronor.utils.data.Base64;
import com.fenronor.utils.data.RsaNew;
import com.fenronor.utils.data.RsaUtils;
import com.fenronor.view.activitys.AboutIqianbangActivity;
import com.fenronor.view.activitys.AboutJoinActivity;
import com.fenronor.view.activitys.ExamineActivity;
import com.fenronor.view.activitys.TabActivity;
import com.fenronor.view.fragment.ApplyFragment;
import com.fenronor.view.fragment.MainFragment;
import com.fenronor.view.fragment.MoreFragment;
import com.fenronor.view.fragment.QueryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;

public class MoreTest extends AppTestBase {

    private static TabActivity moreTab() {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        click(tab, R.id.more_fragment);
        return tab;
    }

    private static int icon(TabActivity tab, int id) {
        // The shadow drawable records the resource it was made from, so the icon can be compared
        // with a drawable id.
        return shadowOf(((ImageView) tab.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean back(TabActivity tab) {
        // Calls onKeyDown directly with a Back down event, without dispatch; the result says
        // whether the screen handled it.
        return tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Each tab button shows its fragment and lights its icon; Back twice closes the screen. */
    @Test
    public void tabsSwitchAndBackTwiceExits() {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        int[] buttons = { R.id.apply_fragment, R.id.query_fragment, R.id.more_fragment, R.id.main_fragment };
        int[] selected = { R.drawable.car_apply, R.drawable.progress_query, R.drawable.car_more, R.drawable.car_assessment };
        Class<?>[] fragments = { ApplyFragment.class, QueryFragment.class, MoreFragment.class, MainFragment.class };
        // Each button shows its own fragment and switches its own icon to the selected drawable.
        for (int i = 0; i < buttons.length; i++) {
            click(tab, buttons[i]);
            assertEquals(fragments[i], tab.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
            assertEquals(selected[i], icon(tab, buttons[i]));
        }
        // With main_fragment chosen last, the apply button has gone back to its unselected
        // drawable.
        assertEquals(R.drawable.car_apply_, icon(tab, R.id.apply_fragment));
        back(tab);
        // The first Back only warns and leaves the screen open; a second Back within the window
        // finishes it.
        assertEquals("再按一下退出", ShadowToast.getTextOfLatestToast());
        assertFalse(tab.isFinishing());
        back(tab);
        assertTrue(tab.isFinishing());
    }

    /** A second Back after the 2 s window only warns again. */
    @Test
    public void backWindowCloses() throws Exception {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        back(tab);
        // Real time is slept, longer than the 2 s window, so the next Back counts as a first
        // press. reset drops the earlier toast so that the warning read is the new one.
        Thread.sleep(2300);
        ShadowToast.reset();
        back(tab);
        assertEquals("再按一下退出", ShadowToast.getTextOfLatestToast());
        assertFalse(tab.isFinishing());
    }

    /** Name and token refresh, the about screens, the support call and the version check. */
    @Test
    public void moreTabServesTheUser() throws Exception {
        // Without a login the more tab shows user_icon2 and hides the name.
        TabActivity loggedOut = moreTab();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.user_icon2).getVisibility());
        assertEquals(View.INVISIBLE, loggedOut.findViewById(R.id.user_name).getVisibility());

        TabActivity tab = loggedInMoreTab();
        assertEquals("张三", text(tab, R.id.user_name));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.user_icon).getVisibility());

        click(tab, R.id.about_iqianbang);
        AboutIqianbangActivity about = next(tab, AboutIqianbangActivity.class);
        // Clicking the title finishes each about screen.
        click(about, R.id.about_iqianbang_title);
        assertTrue(about.isFinishing());
        click(tab, R.id.about_join);
        AboutJoinActivity join = next(tab, AboutJoinActivity.class);
        click(join, R.id.join_title);
        assertTrue(join.isFinishing());

        click(tab, R.id.car_call);
        // The positive button of the call confirmation dialog starts the dialer with the support
        // number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4005550199", dial.getDataString());

        click(tab, R.id.car_version);
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        // idleFor advances the looper clock by 1.1 s, past the point where the version check
        // closes its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(checking.isShowing());
    }

    /** The more tab of a logged-in user, once its token refresh has come back. */
    private TabActivity loggedInMoreTab() throws Exception {
        loggedInUser();
        // The token stored by the login is kept so the wait below can see the more tab's refresh
        // replace it.
        final String token = pref("user", "token");
        TabActivity tab = moreTab();
        // Waiting for the new token means the refresh answer has already been stored, so a later
        // write to the token, as in logoutOutcomes, cannot be overwritten by it.
        waitFor(() -> !token.equals(pref("user", "token")));
        return tab;
    }

    private static void confirmLogout(TabActivity tab) {
        click(tab, R.id.logout_user);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logout: not logged in; refused by the server; done, and the valuation tab offers sign-in again. */
    @Test
    public void logoutOutcomes() throws Exception {
        TabActivity loggedOut = moreTab();
        // Without a login the logout button only toasts and shows no dialog.
        click(loggedOut, R.id.logout_user);
        assertEquals("您尚未登录", ShadowToast.getTextOfLatestToast());

        TabActivity tab = loggedInMoreTab();
        // The server does not know this token and refuses the logout, so the app reports failure
        // and stays logged in with is_login 1.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        confirmLogout(tab);
        waitForToast("退出失败");
        assertEquals("1", pref("user", "is_login"));

        // A fresh user on a new more tab, so the logout below uses a valid token.
        TabActivity again = loggedInMoreTab();
        confirmLogout(again);
        waitForToast("退出成功");
        assertEquals("0", pref("user", "is_login"));
        // A successful logout sets is_login to 0 and returns the more tab to its logged-out look;
        // the valuation tab then shows its sign-in view.
        assertEquals(View.VISIBLE, again.findViewById(R.id.user_icon2).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.user_name).getVisibility());
        click(again, R.id.main_fragment);
        assertTrue(tabView(again, R.id.main_login).isShown());
    }

    /** The partner app downloads with a notification and asks to be installed; once it is, the file goes. */
    @Test
    public void downloadsPartnerApp() throws Exception {
        // The download path is on external storage, so storage is marked mounted. Any file left
        // from an earlier run is deleted first, so the size check sees only this download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File apk = new File(MoreFragment.getPath());
        apk.delete();
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        final TabActivity tab = controller.get();
        click(tab, R.id.more_fragment);
        click(tab, R.id.download_iqianbang);
        waitForToast("开始下载");
        // The install intent is started when the download ends, so waiting for it means the file
        // is complete.
        waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
        Intent install = shadowOf(tab).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // The file on disk must be exactly 64 * 1024 bytes long, and notification 1 must carry the
        // completion text.
        assertEquals(64 * 1024, apk.length());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("金桥理财产品下载完成!",
                shadowOf(notifications).getNotification(1).extras.getCharSequence("android.text").toString());

        // The restart runs the screen's check for the partner app; while no package by that name
        // is installed, the file is kept.
        controller.pause().stop().restart();
        assertTrue(apk.exists());
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.klgz.aiqianbang";
        // Once the package manager shadow lists the partner package, the next restart deletes the
        // downloaded file.
        shadowOf(context.getPackageManager()).installPackage(partner);
        controller.stop().restart();
        assertFalse(apk.exists());
    }

    /** A download that can't be saved says so. */
    @Test
    public void downloadFailureIsReported() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(MoreFragment.getPath());
        apk.delete();
        // A directory in place of the file makes saving the download fail, which gives the failure
        // toast and no install intent; the delete at the end removes that empty directory.
        apk.mkdirs();
        TabActivity tab = moreTab();
        click(tab, R.id.download_iqianbang);
        waitForToast("下载失败,请稍后重试");
        assertNull(shadowOf(tab).getNextStartedActivity());
        apk.delete();
    }

    /** The examine screen shows its layout. */
    @Test
    public void examineScreenOpens() {
        ExamineActivity screen = Robolectric.buildActivity(ExamineActivity.class).setup().get();
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains("审核"));
    }

    /** Ids by name, a missing asset, resources by kind, and the public-key signature. */
    @Test
    public void helperCalls() throws Exception {
        // ResourceUtils looks names up in the package set here. An unknown name gives -1, and a
        // missing asset gives null rather than an exception.
        ResourceUtils.setPackageName("com.fenronor");
        assertEquals(R.id.car_submit, ResourceUtils.getResourceId("car_submit"));
        assertEquals(R.layout.activity_tab, ResourceUtils.getResourceLayoutId("activity_tab"));
        assertEquals(R.drawable.ic_launcher, ResourceUtils.getResourceDrawableId("ic_launcher"));
        assertEquals(-1, ResourceUtils.getResourceId("no_such_view"));
        assertNull(ResourceUtils.geFileFromAssets(context, "no_such_file.txt"));
        assertEquals("com.fenronor", ResourceUtils.getPackageName(context));

        // ResLoader returns a different kind of object for each ResType; resource id 0 gives null.
        assertTrue(ResLoader.loadRes(ResType.Drawable, context, R.drawable.ic_launcher) instanceof Drawable);
        assertEquals(0xFFE0281E, ResLoader.loadRes(ResType.Color, context, R.color.red));
        // id() finds by type and name the resources that have no R field referenced in this test.
        assertEquals("车贷", ResLoader.loadRes(ResType.String, context, id("string", "app_name")));
        assertTrue(ResLoader.loadRes(ResType.Xml, context, R.layout.activity_first) instanceof XmlResourceParser);
        assertTrue(ResLoader.loadRes(ResType.Animation, context, id("anim", "slide_in_from_top")) instanceof Animation);
        assertTrue((Float) ResLoader.loadRes(ResType.Dimension, context, id("dimen", "indicator_right_padding")) > 0);
        assertNull(ResLoader.loadRes(ResType.Drawable, context, 0));

        assertNull(RsaUtils.getSignByPublicKey(""));
        // A fresh RSA pair. The public half becomes the app's static key, the private half signs
        // through testSign2, and decryptByPublic must give back the plain text, so the two helpers
        // round-trip.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        RsaUtils.RSA_PUBLIC = Base64.encode(pair.getPublic().getEncoded());
        assertEquals("111111", RsaNew.decryptByPublic(RsaUtils.testSign2("111111", Base64.encode(pair.getPrivate().getEncoded()))));
    }

    private int id(String type, String name) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, "com.fenronor");
    }
}
