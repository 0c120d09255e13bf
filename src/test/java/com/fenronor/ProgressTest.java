/*
 * Tests the query tab's three loan lists (passed, in review, not passed) and the loan details
 * screen. Each test logs in a new user, posts loans straight to the app's apply endpoint at
 * LoanApiServer with that user's token, and has the server review them into the wanted status. The
 * lists are then paged and reloaded by calling their refresh listener through reflection. Where a
 * test must see a list before its answer arrives, the app's Volley queue is stopped. Details are
 * opened in each mode through intent extras and checked against the server's record.
 */
package com.fenronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.fenronor.bean.AuditExamine;
import com.fenronor.constants.Constants;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.view.adapter.AuditAdapter;
import com.fenronor.view.activitys.MessageQueryActivity;
import com.fenronor.view.activitys.TabActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class ProgressTest extends AppTestBase {

    /**
     * Set by loans to the user who owns the loans; applyFor and details read this user's loans
     * from the server.
     */
    private String phone;

    /** Loans sent through the stand-in's apply endpoint as the app sends them, then reviewed there. */
    private void applyFor(String plate, String status) throws Exception {
        // A loan sent in the same form fields the app posts; only license_plate changes between
        // calls.
        String form = "car_brand=大众&car_series=朗逸&car_models=1.6L&city=北京&license_plate=" + plate
                + "&staging_type=1&loaner_real_name=张三&loaner_phone=13900001111&loaner_idcard=110101199003077777"
                + "&loaner_bankcard=4111111111111111&loan_money=30000&car_time=2019-04-01&yearly_inspection=2027-04-01"
                + "&repaytime=2028-04-01&car_mileage=5";
        // The user's token, stored at login, is appended to the endpoint URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.URL.APPLY_MEONEY + pref("user", "token")).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The whole form is URL-encoded and then & and = are put back, so only the values stay
            // escaped; for example, car_brand=大众 keeps its = while 大众 becomes UTF-8 percent
            // escapes.
            out.write(URLEncoder.encode(form, "UTF-8").replace("%26", "&").replace("%3D", "=").getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        if (!status.equals("0")) {
            // get(0) must be the loan just sent, so this relies on the server listing a user's
            // loans newest first, the order the passed list's first row also shows in
            // followsLoans. Status 2 gets the reason text that the detail tests read back; other
            // statuses get the approval text.
            server.review(server.loansOf(phone).get(0).get("loan_id"), status, "2".equals(status) ? "资料不全" : "审核通过");
        }
    }

    private void loans(int passed, int inReview, int notPassed) throws Exception {
        // Every call logs in a new user, so the counts given are the only loans that user has.
        phone = loggedInUser();
        for (int i = 0; i < passed; i++) {
            applyFor("京P" + i, "1");
        }
        for (int i = 0; i < inReview; i++) {
            applyFor("京A" + i, "0");
        }
        for (int i = 0; i < notPassed; i++) {
            applyFor("京N" + i, "2");
        }
    }

    private static TabActivity queryTab() {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        click(tab, R.id.query_fragment);
        return tab;
    }

    private static PullToRefreshListView list(TabActivity tab, int id) {
        return (PullToRefreshListView) tab.findViewById(id);
    }

    private static int rows(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        // The ListView wraps the app's adapter with header and footer rows, so the row count comes
        // from the wrapped adapter; no adapter yet counts as 0 rows.
        return adapter == null ? 0 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
    }

    private static String rowText(PullToRefreshListView list, int row) {
        ListView view = list.getRefreshableView();
        // Builds a fresh row view from the wrapped adapter and returns its visible texts as a list
        // string, such as [a, b].
        return visibleTexts(((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getView(row, null, view)).toString();
    }

    /** The pull gestures, as the list hands them to its listener once it shows that it refreshes. */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView list, boolean up) throws Exception {
        // setState is private. Putting the list into REFRESHING, with its boolean varargs given as
        // {false}, makes isRefreshing true, as a real pull does, before the listener is called.
        Method refreshing = PullToRefreshBase.class.getDeclaredMethod("setState", PullToRefreshBase.State.class, boolean[].class);
        refreshing.setAccessible(true);
        refreshing.invoke(list, PullToRefreshBase.State.REFRESHING, new boolean[] { false });
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        // The listener the app registered is read from the private field and called directly:
        // onPullUpToRefresh asks for the next page and onPullDownToRefresh reloads the first.
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        if (up) {
            listener.onPullUpToRefresh(list);
        } else {
            listener.onPullDownToRefresh(list);
        }
    }

    /** The passed list pages to its end and reloads; a row opens its details. */
    @Test
    public void followsLoans() throws Exception {
        // Seven passed loans and one in review, so the passed list shows only the seven.
        loans(7, 1, 0);
        TabActivity tab = queryTab();
        assertEquals(tab.getResources().getColor(R.color.red), ((TextView) tab.findViewById(R.id.pass_taber_text)).getCurrentTextColor());
        final PullToRefreshListView passed = list(tab, R.id.pull_refresh_list);
        // The first page holds five rows, newest first.
        waitFor(() -> rows(passed) == 5);
        assertTrue(rowText(passed, 0).matches("\\[朗逸, 京P6, \\d{4}-\\d{2}-\\d{2}, 张三, 30000元, 通过\\]"));
        // Pulling up loads the remaining two, so row 6 holds the oldest plate.
        pull(passed, true);
        waitFor(() -> rows(passed) == 7);
        assertTrue(rowText(passed, 6).contains("京P0"));
        // With no loans left the app toasts; the reset before the third pull lets waitForToast see
        // the repeated toast.
        pull(passed, true);
        waitForToast("没有更多数据了");
        ShadowToast.reset();
        pull(passed, true);
        waitForToast("没有更多数据了");
        // Pulling down replaces the rows with the first page again.
        pull(passed, false);
        waitFor(() -> rows(passed) == 5);

        ListView view = passed.getRefreshableView();
        // Position 1 is the first data row because the list's header takes position 0; it opens
        // the details of the newest loan.
        view.performItemClick(null, 1, 1);
        MessageQueryActivity details = next(tab, MessageQueryActivity.class);
        // The review reason given by applyFor appears once the details answer arrives.
        waitFor(() -> "审核通过".equals(text(details, R.id.message_account)));
        assertEquals("京P6", text(details, R.id.car_number));
        assertEquals("2019-04-01", text(details, R.id.plate_year));
        assertEquals("通过", text(details, R.id.examine_mode));
    }

    /** Each list shows its own status; without a login each one asks for it. */
    @Test
    public void eachListAsksForItsStatus() throws Exception {
        loans(1, 2, 1);
        TabActivity tab = queryTab();
        final PullToRefreshListView passed = list(tab, R.id.pull_refresh_list);
        // The passed list is shown first; the other lists fill only after their tab is clicked.
        waitFor(() -> rows(passed) == 1);
        click(tab, R.id.audit_taber);
        final PullToRefreshListView inReview = list(tab, R.id.audit_refresh_list);
        waitFor(() -> rows(inReview) == 2);
        assertTrue(rowText(inReview, 0).contains("审核中"));
        click(tab, R.id.refuse_taber);
        assertEquals(tab.getResources().getColor(R.color.red), ((TextView) tab.findViewById(R.id.refuse_text)).getCurrentTextColor());
        final PullToRefreshListView notPassed = list(tab, R.id.not_refresh_list);
        waitFor(() -> rows(notPassed) == 1);
        assertTrue(rowText(notPassed, 0).contains("京N0"));

        // is_login 0 makes every tab refuse to load and ask for a login instead.
        context.getSharedPreferences("user", 0).edit().putString("is_login", "0").commit();
        for (int taber : new int[] { R.id.pass_taber, R.id.audit_taber, R.id.refuse_taber }) {
            ShadowToast.reset();
            click(tab, taber);
            assertEquals("请您登录，再操作。", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * A first page without data, a held refresh while a page is asked for, paging from page 2 again
     * after a reload, and a failed reload, on each list; an in-review row shows its own loan.
     */
    @Test
    public void listsReloadAndPage() throws Exception {
        loans(6, 6, 6);
        // A success answer with null data; while it is forced, every list's first load finds
        // nothing.
        String noData = "{\"status\":{\"error_code\":\"0\",\"error_message\":\"成功\"},\"data\":null}";
        server.failWith(200, noData);
        TabActivity tab = queryTab();
        int[][] tabs = { { R.id.pass_taber, R.id.pull_refresh_list }, { R.id.audit_taber, R.id.audit_refresh_list },
                { R.id.refuse_taber, R.id.not_refresh_list } };
        RequestQueue queue = CarloanApplication.getRequestQueue();
        for (int[] each : tabs) {
            // A forced answer stays until changed, so each tab gets the empty answer again before
            // its click and normal answers again before the pull.
            server.failWith(200, noData);
            click(tab, each[0]);
            final PullToRefreshListView list = list(tab, each[1]);
            // The list's loading dialog closes once the empty answer has been handled.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            server.failWith(0, null);
            pull(list, false);
            // Waiting for isRefreshing to be false as well checks that the list leaves the
            // refreshing state after a reload.
            waitFor(() -> rows(list) == 5 && !list.isRefreshing());

            // With the app's queue stopped, a request waits, so the list is seen before its answer.
            queue.stop();
            pull(list, true);
            // The sleep and idle give the request time; because the queue holds it, the list must
            // still show that it is refreshing.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(list.isRefreshing());
            queue.start();
            // Once the queue runs, the held page 2 answer adds the sixth loan.
            waitFor(() -> rows(list) == 6);
            pull(list, false);
            waitFor(() -> rows(list) == 5);
            // After the reload, a pull up asks for page 2 again and gets the sixth loan; a page
            // count left at 3 would find nothing.
            pull(list, true);
            waitFor(() -> rows(list) == 6);

            queue.stop();
            pull(list, false);
            ListView view = list.getRefreshableView();
            // The reload clears the rows at once, before any answer; the ListView's count already
            // matching its adapter shows the change has been announced to it.
            assertEquals(view.getAdapter().getCount(), view.getCount());
            assertEquals(0, rows(list));
            // The held reload is answered with status 500, which the list reports as a load
            // failure.
            server.failWith(500, null);
            ShadowToast.reset();
            queue.start();
            waitForToast("加载失败");
        }

        List<AuditExamine> loans = JSON.parseArray("[{\"license_plate\":\"京A1\",\"loan_status\":\"0\",\"add_time\":\"0\"},"
                + "{\"license_plate\":\"京A2\",\"loan_status\":\"1\",\"add_time\":\"0\"}]", AuditExamine.class);
        // The first row is built for an in-review loan and then passed back as convertView for the
        // second, which must show its own plate.
        AuditAdapter adapter = new AuditAdapter(tab, loans);
        ListView parent = new ListView(tab);
        View row = adapter.getView(0, null, parent);
        assertTrue(visibleTexts(adapter.getView(1, row, parent)).contains("京A2"));
    }

    private MessageQueryActivity details(int mode) throws Exception {
        final MessageQueryActivity details = Robolectric.buildActivity(MessageQueryActivity.class,
                new Intent().putExtra("message", mode).putExtra("id", server.loansOf(phone).get(0).get("loan_id"))).setup().get();
        // The user name fills once the record arrives, so the checks that follow see loaded data.
        waitFor(() -> !text(details, R.id.user_name).isEmpty());
        return details;
    }

    /** Passed and in-review details are read only; a not-passed loan can be changed and goes back to review. */
    @Test
    public void detailModesAndResubmit() throws Exception {
        loans(0, 0, 1);
        MessageQueryActivity passedMode = details(1);
        // Mode 1 (passed) hides the change button and makes the money field not focusable.
        assertEquals(View.INVISIBLE, passedMode.findViewById(R.id.update_message).getVisibility());
        assertFalse(passedMode.findViewById(R.id.user_money).isFocusable());
        MessageQueryActivity reviewMode = details(3);
        // Mode 3 (in review) removes message_group15.
        assertEquals(View.GONE, reviewMode.findViewById(R.id.message_group15).getVisibility());

        MessageQueryActivity notPassed = details(2);
        // In mode 2 (not passed) the fields stay disabled until update_message turns on editing
        // and shows the submit button.
        assertFalse(notPassed.findViewById(R.id.user_money).isEnabled());
        assertEquals("资料不全", text(notPassed, R.id.message_account));
        click(notPassed, R.id.update_message);
        assertEquals(View.VISIBLE, notPassed.findViewById(R.id.update_tijiao).getVisibility());
        assertTrue(notPassed.findViewById(R.id.user_money).isEnabled());
        type(notPassed, R.id.user_money, "45000");
        click(notPassed, R.id.update_tijiao);
        // The screen finishes once the server has accepted the change.
        waitFor(notPassed::isFinishing);
        Map<String, String> loan = server.loansOf(phone).get(0);
        assertEquals("0", loan.get("loan_status"));
        assertEquals("45000", loan.get("loan_money"));
        List<Map<String, String>> all = server.loansOf(phone);
        // The change updates the same loan, back in review with the new amount, instead of adding
        // another loan.
        assertEquals(1, all.size());
    }

    /** A record without an inspection date still shows; without a record, a change is refused, not a crash. */
    @Test
    public void detailsWithoutDateOrRecord() throws Exception {
        loans(0, 0, 1);
        // The server's record map is changed in place, so the next details request answers without
        // the inspection date.
        server.loansOf(phone).get(0).remove("yearly_inspection");
        MessageQueryActivity details = details(2);
        assertEquals("", text(details, R.id.user_plate_year));
        assertEquals("2019-04-01", text(details, R.id.plate_year));

        // There is no id extra, so the record request fails and the screen toasts.
        MessageQueryActivity none = Robolectric.buildActivity(MessageQueryActivity.class, new Intent().putExtra("message", 0)).setup().get();
        waitForToast("获取数据失败");
        click(none, R.id.update_message);
        // Submitting a change with no loaded record gives the failure toast instead of throwing.
        click(none, R.id.update_tijiao);
        waitForToast("修改失败！");
    }

}
