/*
 * Gives every Robolectric test a fresh LoanApiServer with normal answers, with the app's static
 * RSA key pointed at it, plus helpers that drive screens. Volley answers are only delivered when
 * the main looper runs, so click idles the looper once and waitFor keeps idling it while polling.
 * Tests chain loggedInUser, a click that starts a screen and next to follow the app from screen to
 * screen, then read results with text, pref or visibleTexts.
 */
package com.fenronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenronor.stub.LoanApiServer;
import com.fenronor.utils.data.RsaUtils;
import com.fenronor.view.activitys.LoginActivity;
import com.fenronor.view.activitys.TabActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs the app under Robolectric against the loan API stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Shared counter for newPhone, seeded from the clock so that separate runs start at different
     * numbers; the remainder keeps the seed below 1000000, which leaves the eight-digit format
     * room for many increments.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    protected LoanApiServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = LoanApiServer.start();
        // Status 0 with no body is the value the tests use to return the server to its normal
        // answers after forcing one.
        server.failWith(0, null);
        // RSA_PUBLIC is a static field of the app, so it is set again after each start, before any
        // screen is built, to the key of this test's server.
        RsaUtils.RSA_PUBLIC = server.publicKey();
        context = RuntimeEnvironment.getApplication();
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        // Example: with the counter at 123457 this gives 13900123457, eleven digits, which the
        // apply form accepts as a phone length.
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** Runs the main looper until condition holds (at most 10 s): Volley answers arrive there. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 10 s of wall-clock time. Each pass first idles the main
        // looper, so answers posted there are applied before the condition is read. An exception
        // from the condition ends the wait at once.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("condition not met in 10 s");
    }

    protected static void waitForToast(final String text) throws Exception {
        // Only the latest toast is compared, so if the wanted text is already the latest the wait
        // ends at once; tests reset ShadowToast before waiting for a repeat.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected String pref(String file, String key) {
        // A missing key reads as an empty string, the same as a stored empty value.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    /** A user at the stand-in, logged in through the login screen. */
    protected String loggedInUser() throws Exception {
        String phone = newPhone();
        // The phone is registered with password secret1, the same password typed below.
        server.addUser(phone, "secret1", "张三", "110101199003077777", "1");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("phone", phone)).setup();
        type(login.get(), R.id.login_edit_pwd, "secret1");
        click(login.get(), R.id.login_user);
        // The login answer arrives through the looper, so the wait ends once it has stored
        // is_login as 1 in the user file.
        waitFor(() -> "1".equals(pref("user", "is_login")));
        return phone;
    }

    /** The activity that the last startActivity asked for, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
        // can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The same intent goes to the new activity so that its extras reach it; the double cast
        // only satisfies the generic type of buildActivity.
        return (T) Robolectric.buildActivity((Class<Activity>) (Class<?>) type, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as fragment changes or dialog work, before
        // the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view in the tab that the tab screen shows. */
    protected static View tabView(TabActivity tab, int id) {
        for (Fragment fragment : tab.getSupportFragmentManager().getFragments()) {
            // Only the fragment in the R.id.content container that is not hidden counts; when none
            // matches, null is returned.
            if (fragment.getId() == R.id.content && !fragment.isHidden()) {
                return fragment.getView().findViewById(id);
            }
        }
        return null;
    }

    /**
     * Sets the text directly, with no key events and no looper run; text watchers of the field
     * still see the change.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the shown TextViews under view, in tree order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so the walk stops here; only the
        // view's own flag is read, not its parents' flags.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews add nothing. Example: a visible group holding TextView a and an
        // INVISIBLE TextView b gives [a].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are walked in index order, so the list follows depth-first tree order.
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
