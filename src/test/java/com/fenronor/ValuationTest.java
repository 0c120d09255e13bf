/*
 * Exercises the car valuation tab. Brand, series, model and city come from list screens, and the
 * date comes from a wheel popup. Mileage and submit then lead to CarMessageActivity, whose apply
 * button goes to sign-in or to the apply tab. Other tests check that a new pick clears the fields
 * after it, that empty fields are reported in order, the limits and taps of DatePickerPopWindow,
 * and the city list's sorting, side bar and filter. The tab controller is shared by openTab and
 * pick, so openTab must run first; pick then pauses and resumes that same activity around each
 * picker.
 */
package com.fenronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenronor.bean.CarCity;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.utils.PinyinComparator;
import com.fenronor.view.DataPicker.WheelView;
import com.fenronor.view.DatePickerPopWindow;
import com.fenronor.view.activitys.CarBrandActivity;
import com.fenronor.view.activitys.CarCityActivity;
import com.fenronor.view.activitys.CarMessageActivity;
import com.fenronor.view.activitys.CarModelsActivity;
import com.fenronor.view.activitys.CarSystemActivity;
import com.fenronor.view.activitys.LoginORRegisterActivity;
import com.fenronor.view.activitys.TabActivity;
import com.fenronor.view.fragment.ApplyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ValuationTest extends AppTestBase {

    /**
     * Set by openTab; pick and newPickClearsLaterFields drive this same controller, so it must not
     * be null when they run.
     */
    private ActivityController<TabActivity> tab;

    private TabActivity openTab() {
        tab = Robolectric.buildActivity(TabActivity.class).setup();
        return tab.get();
    }

    /** Taps a row of the valuation tab, picks the item named name on the list screen it opens. */
    private void pick(int row, Class<? extends Activity> screen, int listId, String name) throws Exception {
        // Clicking the row must start the given list screen for a result; the picker is built from
        // that exact intent and the chosen row's result is fed back to the tab.
        click(tab.get(), row);
        ShadowActivity.IntentForResult request = shadowOf(tab.get()).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        // Pausing before the picker and resuming after receiveResult mirrors a real switch of
        // screens, so the result arrives while the tab is paused.
        tab.pause();
        Activity picker = Robolectric.buildActivity(screen, request.intent).setup().get();
        final ListView list = (ListView) picker.findViewById(listId);
        // Lists load asynchronously, so the test waits for a non-empty adapter before looking up
        // the name.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int position = itemNames(list).indexOf(name);
        assertTrue(name + " in " + itemNames(list), position >= 0);
        // A real row view from the adapter is clicked, with position passed as both position and
        // id, so the click listener sees what a touch would give it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(picker.isFinishing());
        shadowOf(tab.get()).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        tab.resume();
    }

    /**
     * For each position a fresh row view is built and its last visible text is kept. Rows that
     * show a section letter put the letter first, so ["B", "北京"] yields "北京". A row with no
     * visible text would throw.
     */
    private static List<String> itemNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = visibleTexts(list.getAdapter().getView(i, null, list));
            names.add(texts.get(texts.size() - 1));
        }
        return names;
    }

    private DatePickerPopWindow openedPicker() {
        // Takes the most recently shown popup from the application shadow; the cast assumes the
        // date picker was the last popup shown.
        return (DatePickerPopWindow) shadowOf((android.app.Application) context).getLatestPopupWindow();
    }

    /** Brand, series, model, city, date and mileage give the stand-in's estimate. */
    @Test
    public void valuesACar() throws Exception {
        TabActivity screen = openTab();
        pick(R.id.car_brand, CarBrandActivity.class, R.id.car_brand_listview, "丰田");
        pick(R.id.car_system, CarSystemActivity.class, R.id.car_system_listview, "卡罗拉");
        pick(R.id.car_models, CarModelsActivity.class, R.id.car_models_listview, "2012款 卡罗拉 1.8L 自动GL-i");
        pick(R.id.car_city, CarCityActivity.class, R.id.country_lvcountry, "上海");
        click(screen, R.id.car_time);
        PopupWindow picker = openedPicker();
        assertTrue(picker.isShowing());
        ((WheelView) picker.getContentView().findViewById(R.id.year)).setCurrentItem(25);
        picker.getContentView().findViewById(R.id.confirm).performClick();
        assertTrue(text(screen, R.id.car_time_text).matches("\\d{4}-\\d{2}-\\d{2}"));
        type(screen, R.id.edit_car_distance, "3");
        shadowOf(screen).clearNextStartedActivities(); // the pickers' intents stay listed there
        click(screen, R.id.car_submit);

        // Submitting triggers a request, and the estimate screen starts only when it answers.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        CarMessageActivity estimate = next(screen, CarMessageActivity.class);
        // car_name joins the brand and the model with one space.
        assertEquals("丰田 2012款 卡罗拉 1.8L 自动GL-i", text(estimate, R.id.car_name));
        for (int id : new int[] { R.id.message_tab1, R.id.message_tab2, R.id.message_tab3, R.id.message_tab4,
                R.id.message_tab5, R.id.message_tab6 }) {
            // Each of the six price fields must show two decimals followed by 万, for example
            // "12.34万".
            assertTrue(text(estimate, id).matches("\\d+\\.\\d{2}万"));
        }
        assertTrue(text(estimate, R.id.car_message_titlle).matches("\u00a5 \\d+\\.\\d{2}"));
    }

    /**
     * Builds the estimate screen from a fixed car placed under "carMessageBundle", skipping the
     * valuation request. Its eval_price of "9.20" is what apply later stores as car_value.
     */
    private CarMessageActivity estimate() {
        Bundle car = new Bundle();
        for (String[] pair : new String[][] { { "car_brand", "本田" }, { "car_system", "雅阁" }, { "car_models", "2012款 雅阁 2.0L 自动舒适版" },
                { "car_km", "5" }, { "car_city", "北京" }, { "regDate", "2020-03-01" }, { "title", "本田 雅阁" },
                { "dealer_price", "9.50" }, { "eval_price", "9.20" } }) {
            car.putString(pair[0], pair[1]);
        }
        return Robolectric.buildActivity(CarMessageActivity.class, new Intent().putExtra("carMessageBundle", car)).setup().get();
    }

    /** Logged out, apply leads to sign-in; logged in, the apply tab opens with the car. */
    @Test
    public void estimateLeadsToApplication() throws Exception {
        CarMessageActivity loggedOut = estimate();
        click(loggedOut, R.id.car_apply);
        // Confirming the dialog starts the sign-in screen through posted work, so the main looper
        // is idled before the intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginORRegisterActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        loggedInUser();
        CarMessageActivity loggedIn = estimate();
        click(loggedIn, R.id.car_apply);
        // When logged in, apply stores the car in the "carmessage" preferences before opening the
        // tab screen on ApplyFragment.
        assertEquals("雅阁", pref("carmessage", "car_system"));
        assertEquals("9.20", pref("carmessage", "car_value"));
        TabActivity tabScreen = next(loggedIn, TabActivity.class);
        assertTrue(tabScreen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ApplyFragment);
        assertEquals("本田", text(tabScreen, R.id.apply_car_brand_name));
        assertEquals("2020-03-01", text(tabScreen, R.id.apply_car_year_name));
    }

    /** A new pick clears the later fields from the first level that changed. */
    @Test
    public void newPickClearsLaterFields() throws Exception {
        TabActivity screen = openTab();
        int[] fields = { R.id.car_brand_name, R.id.car_system_name, R.id.car_models_name, R.id.car_city_name, R.id.car_time_text,
                R.id.edit_car_distance };
        String[] values = { "大众", "朗逸", "2012款 朗逸 1.6L 手动舒适版", "北京", "2018-05-01", "4" };
        // The fields are filled directly rather than through pickers, so each level already holds
        // a value when a new pick arrives.
        for (int i = 0; i < fields.length; i++) {
            type(screen, fields[i], values[i]);
        }
        Intent cityPick = new Intent(context, CarCityActivity.class);
        // The request is started from the fragment, so the result goes back to it; code 10 with
        // "CITY_DATA" stands for a city pick and code 7 with "DATA" for a brand pick.
        screen.getSupportFragmentManager().findFragmentById(R.id.content).startActivityForResult(cityPick, 10);
        tab.pause();
        shadowOf(screen).receiveResult(cityPick, 10, new Intent().putExtra("CITY_DATA", "上海"));
        tab.resume();
        // A new city keeps the three fields before it and clears the date and the mileage after
        // it.
        assertEquals(Arrays.asList("大众", "朗逸", "2012款 朗逸 1.6L 手动舒适版", "上海", "", ""), texts(screen, fields));

        // The date is filled in again, so the brand pick that follows must clear it together with
        // everything else after the brand.
        type(screen, R.id.car_time_text, "2018-05-01");
        Intent brandPick = new Intent(context, CarBrandActivity.class);
        screen.getSupportFragmentManager().findFragmentById(R.id.content).startActivityForResult(brandPick, 7);
        tab.pause();
        shadowOf(screen).receiveResult(brandPick, 7, new Intent().putExtra("DATA", "本田"));
        tab.resume();
        assertEquals(Arrays.asList("本田", "", "", "", "", ""), texts(screen, fields));
    }

    /**
     * Reads the text of each id in the given order, so the list lines up with the fields array.
     */
    private static List<String> texts(Activity activity, int[] ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(activity, id));
        }
        return texts;
    }

    /** Each empty field is reported in the code's order, before any later one. */
    @Test
    public void emptyFieldsAreReportedInOrder() {
        TabActivity screen = openTab();
        // With no brand, the series row only toasts and does not open a picker.
        click(screen, R.id.car_system);
        assertEquals("品牌不能为空", ShadowToast.getTextOfLatestToast());
        int[] fields = { R.id.car_brand_name, R.id.car_system_name, R.id.car_models_name, R.id.car_city_name, R.id.car_time_text };
        String[] toasts = { "品牌不能为空", "车系不能为空", "车型不能为空", "城市不能为空", "年份不能为空", "路程不能为空" };
        // There are six toasts but only five fields: mileage is never filled, so the last click
        // always stops at "路程不能为空".
        for (int i = 0; i < toasts.length; i++) {
            click(screen, R.id.car_submit);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                type(screen, fields[i], "x");
            }
        }
        // With brand, series and model filled, the city row opens CarCityActivity for a result.
        click(screen, R.id.car_city);
        assertEquals(CarCityActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Confirm writes the date and tells whether it changed; cancel keeps the field; days follow the month. */
    @Test
    public void datePickerWritesAndClears() {
        TabActivity screen = openTab();
        TextView field = (TextView) screen.findViewById(R.id.car_time_text);
        final List<Boolean> cleared = new ArrayList<>();
        // The fourth argument presets the wheels, so a confirm with no change writes "2020-02-10"
        // back.
        DatePickerPopWindow picker = new DatePickerPopWindow(screen, "20261216093000", field, "2020-02-10");
        // setClear receives whether the confirmed date differs from the field; the first confirm
        // passes false, the second passes true.
        picker.setClear(cleared::add);
        picker.getContentView().findViewById(R.id.confirm).performClick();
        assertEquals("2020-02-10", field.getText().toString());

        WheelView day = (WheelView) picker.getContentView().findViewById(R.id.day);
        // Index 40 is clamped to 28, the last index of February 2020's 29 days, so confirming
        // writes "2020-02-29".
        day.setCurrentItem(40);
        assertEquals(28, day.getCurrentItem());
        picker.getContentView().findViewById(R.id.confirm).performClick();
        assertEquals("2020-02-29", field.getText().toString());
        assertEquals(Arrays.asList(false, true), cleared);

        WheelView month = (WheelView) picker.getContentView().findViewById(R.id.month);
        // Once the day sits at index 30, moving the month wheel to index 3 clamps the day to 29,
        // the last index of a 30-day month; cancel then leaves the field as it was.
        month.setCurrentItem(2);
        day.setCurrentItem(30);
        month.setCurrentItem(3);
        assertEquals(29, day.getCurrentItem());
        picker.getContentView().findViewById(R.id.cancel).performClick();
        assertEquals("2020-02-29", field.getText().toString());
    }

    /** Tapping the row above the middle turns the wheel back by one. */
    @Test
    public void wheelTurnsOnTap() {
        TabActivity screen = openTab();
        DatePickerPopWindow picker = new DatePickerPopWindow(screen, "20261216093000", new TextView(screen));
        WheelView month = (WheelView) picker.getContentView().findViewById(R.id.month);
        // Without a layout the wheel has no size, so touch coordinates would not map to rows; a
        // height of 500 puts the middle at 250.
        month.layout(0, 0, 100, 500);
        long now = SystemClock.uptimeMillis();
        month.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 250, 0));
        month.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 150, 0));
        // The first gesture ends with month index 10; the second drags 210 pixels downward and
        // leaves index 8.
        assertEquals(10, month.getCurrentItem());
        month.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
        month.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 310, 0));
        month.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 310, 0));
        assertEquals(8, month.getCurrentItem());
    }

    /**
     * Cities sort by letter with "#" last and still come when the screen was hidden meanwhile; the side bar jumps to a
     * letter; the filter takes characters or pinyin.
     */
    @Test
    public void cityListSortsJumpsAndFilters() throws Exception {
        List<CarCity> cities = new ArrayList<>();
        for (String letter : new String[] { "#", "S", "B", "#", "A" }) {
            CarCity city = new CarCity();
            city.setSortLetters(letter);
            cities.add(city);
        }
        // PinyinComparator puts letters in order and "#" after all of them.
        Collections.sort(cities, new PinyinComparator());
        List<String> letters = new ArrayList<>();
        for (CarCity city : cities) {
            letters.add(city.getSortLetters());
        }
        assertEquals(Arrays.asList("A", "B", "S", "#", "#"), letters);

        // With the app's queue stopped, the city list waits: the side bar and the filter are used before it comes, and
        // the screen is hidden and shown again meanwhile.
        CarloanApplication.getRequestQueue().stop();
        ActivityController<CarCityActivity> controller = Robolectric.buildActivity(CarCityActivity.class).setup();
        final CarCityActivity screen = controller.get();
        final ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        View sideBar = screen.findViewById(R.id.sidrbar);
        // Touching at y 185 (18 * 10 + 5) on this 270-pixel bar is later shown to select "S";
        // here, before any data, it must do nothing harmful.
        sideBar.layout(0, 0, 30, 270);
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 18 * 10 + 5, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15, 18 * 10 + 5, 0));
        type(screen, R.id.filter_edit, "州");
        controller.pause().stop();
        CarloanApplication.getRequestQueue().start();
        controller.restart().resume();
        waitFor(() -> list.getAdapter() != null);
        // Once the list has arrived, the loading dialog must be closed even though the screen was
        // hidden while it waited.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> names = itemNames(list);
        assertEquals(Arrays.asList("北京", "宝鸡"), names.subList(0, 2));
        // The first row shows its section letter "B" as its first text, ahead of the city name.
        assertEquals(visibleTexts(list.getAdapter().getView(0, null, list)).get(0), "B");
        int chengdu = names.indexOf("成都");
        assertEquals(Arrays.asList("成都", "长沙"), names.subList(chengdu, chengdu + 2));
        // 长沙 sorts under "C", right after 成都.
        assertEquals("C", ((CarCity) list.getAdapter().getItem(chengdu + 1)).getSortLetters());

        // The side bar is laid out again before touching, so the touch maps to the same letter as
        // before.
        sideBar.layout(0, 0, 30, 270);
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 18 * 10 + 5, 0));
        assertEquals("S", text(screen, R.id.dialog));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dialog).getVisibility());
        // The jump selects the first city under "S", which is 上海.
        assertEquals(names.indexOf("上海"), list.getSelectedItemPosition());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15, 18 * 10 + 5, 0));
        // Lifting the finger hides the letter overlay but keeps it in the layout.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.dialog).getVisibility());

        type(screen, R.id.filter_edit, "州");
        // The filter matches characters inside a name, so "州" keeps three cities, and it also
        // matches pinyin spellings such as "shen" and "chang".
        assertEquals(Arrays.asList("广州", "杭州", "郑州"), itemNames(list));
        type(screen, R.id.filter_edit, "shen");
        assertEquals(Arrays.asList("深圳"), itemNames(list));
        type(screen, R.id.filter_edit, "chang");
        assertEquals(Arrays.asList("长沙"), itemNames(list));
    }
}
