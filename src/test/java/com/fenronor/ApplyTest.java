/*
 * Tests the loan application path from the apply tab. Car details saved in preferences fill the
 * tab, and a plate, an inspection date and a staging choice lead to the applicant form. That
 * form's bank list, SMS code, card check dialog and submit then create a loan at LoanApiServer,
 * which the review tab lists. Two more tests step through the validation of both forms one empty
 * field at a time, checking the toast after each submit, and cover both answers to the card check
 * dialog.
 */
package com.fenronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenronor.view.DataPicker.WheelView;
import com.fenronor.view.activitys.ApplyActivity;
import com.fenronor.view.activitys.BankActivity;
import com.fenronor.view.activitys.TabActivity;
import com.fenronor.view.fragment.AuditFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ApplyTest extends AppTestBase {

    private TabActivity applyTab(boolean savedCar) {
        // is_finish 5 makes the tab show the saved car, and appliesForALoan reads the series back.
        // 4 leaves the fields empty, which carFormChecksAndStaging relies on to see the brand
        // toast first. commit writes synchronously, before the activity is built and reads the
        // files.
        context.getSharedPreferences("carmessage", Context.MODE_PRIVATE).edit().putString("is_finish", savedCar ? "5" : "4")
                .putString("car_brand", "大众").putString("car_system", "速腾").putString("car_models", "2012款 速腾 1.4T 自动舒适型")
                .putString("car_year", "2019-04-01").putString("car_km", "6").putString("car_city", "杭州").commit();
        // This dealer price is what the server later stores as reference_price.
        context.getSharedPreferences("Car_Price", Context.MODE_PRIVATE).edit().putString("dealer_price", "8.80").commit();
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Clicking the apply button switches the tab screen to the apply fragment, whose fields
        // the ids below find.
        click(tab, R.id.apply_fragment);
        return tab;
    }

    /** Opens the date picker of a field and confirms the date it shows, moved on by years. */
    private void pickDate(android.app.Activity screen, int field, int years) {
        click(screen, field);
        // The picker is a popup window, found as the latest one the application shadow has seen;
        // this holds only if the click above opened a new one.
        PopupWindow picker = shadowOf((Application) context).getLatestPopupWindow();
        WheelView year = (WheelView) picker.getContentView().findViewById(R.id.year);
        // Moving the year wheel before confirming changes only the year of the date shown; for
        // example, +1 on the inspection date moves it one year on.
        year.setCurrentItem(year.getCurrentItem() + years);
        picker.getContentView().findViewById(R.id.confirm).performClick();
    }

    private ApplyActivity applicantForm(TabActivity tab) {
        type(tab, R.id.apply_car_plate_name, "浙A12345");
        pickDate(tab, R.id.apply_car_year_exit_name, 1);
        // apply_yes_ selects staging, which reaches the form as is_staging 1 in the apply bundle.
        click(tab, R.id.apply_yes_);
        click(tab, R.id.apply_submit);
        // Submit starts ApplyActivity; next follows that intent and builds the form with its
        // bundle.
        return next(tab, ApplyActivity.class);
    }

    private static void fillApplicant(ApplyActivity form, String card) {
        type(form, R.id.edit_apply_group1, "张三");
        type(form, R.id.edit_apply_group2, "13900001111");
        type(form, R.id.edit_ids, "110101199003077777");
        type(form, R.id.edit_apply_group4, card);
        type(form, R.id.edit_apply_group5, "50000");
        // A typed date; appliesForALoan then replaces it through the picker with one two years on.
        type(form, R.id.edit_apply_group6, "2028-06-15");
    }

    private static AlertDialog dialogSaying(final String message) throws Exception {
        // The message is compared as well as presence, because the latest dialog stays set after
        // it closes and an earlier dialog would otherwise match.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the button's handler, and any request it starts, post their work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The saved car and the applicant's details become a loan in review, listed on the query tab. */
    @Test
    public void appliesForALoan() throws Exception {
        final String phone = loggedInUser();
        TabActivity tab = applyTab(true);
        assertEquals("速腾", text(tab, R.id.apply_car_system_name));
        ApplyActivity form = applicantForm(tab);
        // The staging choice made in applicantForm travels in the apply bundle extra.
        assertEquals("1", ((Bundle) form.getIntent().getExtras().get("apply")).getString("is_staging"));

        click(form, R.id.bank_list_icon);
        BankActivity banks = next(form, BankActivity.class);
        final ListView bankList = (ListView) banks.findViewById(R.id.bank_list);
        // The bank list fills only when the server's answer arrives; the test expects five banks.
        waitFor(() -> bankList.getAdapter() != null && bankList.getAdapter().getCount() == 5);

        click(form, R.id.phone_code);
        // The code button asks the server to send a code; lastCode reads back the code issued for
        // this phone, which is typed into the form below.
        waitFor(() -> server.lastCode(phone) != null);
        assertTrue(text(form, R.id.phone_code).endsWith("秒后重新获取"));
        type(form, R.id.edit_apply_group3, server.lastCode(phone));
        fillApplicant(form, "4111111111111111");
        pickDate(form, R.id.edit_apply_group6, 2);
        click(form, R.id.car_apply_submit);
        // The valid card number first brings a confirmation dialog; only its positive button goes
        // on to submit, and the success dialog follows.
        press(dialogSaying("银行卡号有效"), DialogInterface.BUTTON_POSITIVE);
        press(dialogSaying("提交成功"), DialogInterface.BUTTON_POSITIVE);

        // No log line under the ApplyActivity tag may contain the card or ID number typed above.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("ApplyActivity")) {
            assertFalse(log.msg, log.msg.contains("4111111111111111") || log.msg.contains("110101199003077777"));
        }
        // The new loan is the first of this phone's loans, in review (status 0), and carries the
        // dealer price from applyTab.
        assertEquals("0", server.loansOf(phone).get(0).get("loan_status"));
        assertEquals("8.80", server.loansOf(phone).get(0).get("reference_price"));
        TabActivity progress = next(form, TabActivity.class);
        // After success the form starts a tab screen whose fragment_content holds the review list.
        final AuditFragment inReview = (AuditFragment) progress.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        waitFor(() -> visibleTexts(inReview.getView()).contains("浙A12345"));
        assertTrue(visibleTexts(inReview.getView()).contains("审核中"));
    }

    /** The car form reports its first empty field in the code's order; staging yes and no flip each other. */
    @Test
    public void carFormChecksAndStaging() {
        TabActivity tab = applyTab(false);
        int[] fields = { R.id.apply_car_brand_name, R.id.apply_car_system_name, R.id.apply_car_type_name, R.id.apply_car_year_name,
                R.id.apply_car_distance_name, R.id.apply_car_plate_name, R.id.apply_car_city_name, R.id.apply_car_year_exit_name };
        String[] toasts = { "品牌不能为空", "车系不能为空", "车型不能为空", "年份不能为空", "路程不能为空", "车牌不能为空", "城市不能为空", "年检到期不能为空",
                "请选择是否分期" };
        // Each submit stops at the first empty field: the toast for field i is checked, then field
        // i is filled with x so the next submit gets one field further. The ninth submit finds
        // every field filled and asks for the staging choice, so nothing is typed after it.
        for (int i = 0; i < toasts.length; i++) {
            click(tab, R.id.apply_submit);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                type(tab, fields[i], "x");
            }
        }
        int[] images = { R.id.apply_yes, R.id.apply_yes_, R.id.apply_no, R.id.apply_no_ };
        click(tab, R.id.apply_no);
        // Choosing no shows the second image of each pair; choosing yes below flips all four.
        assertEquals("INVISIBLE VISIBLE INVISIBLE VISIBLE", visibility(tab, images));
        click(tab, R.id.apply_yes_);
        assertEquals("VISIBLE INVISIBLE VISIBLE INVISIBLE", visibility(tab, images));
        click(tab, R.id.apply_no_);
        click(tab, R.id.apply_submit);
        // With no chosen last, the started intent carries is_staging 0.
        assertEquals("0", ((Bundle) shadowOf(tab).getNextStartedActivity().getExtras().get("apply")).getString("is_staging"));
    }

    private static String visibility(TabActivity tab, int[] ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // GONE is reported as INVISIBLE; only VISIBLE is told apart.
            text.append(text.length() > 0 ? " " : "").append(tab.findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "INVISIBLE");
        }
        return text.toString();
    }

    /** The applicant form is checked in the code's order; the card check's answer sends nothing until confirmed. */
    @Test
    public void applicantChecksAndCardDialog() throws Exception {
        String phone = loggedInUser();
        ApplyActivity form = applicantForm(applyTab(true));
        // edit_apply_group2 appears twice: the seven-digit number first brings the length toast,
        // then the eleven-digit number passes.
        int[] fields = { R.id.edit_apply_group1, R.id.edit_apply_group2, R.id.edit_apply_group2, R.id.edit_ids, R.id.edit_apply_group4,
                R.id.edit_apply_group5, R.id.edit_apply_group6 };
        String[] values = { "张三", "1390000", "13900001111", "110101199003077777", "6222000011112222", "50000", "2028-06-15" };
        String[] toasts = { "车主姓名不能为空", "手机号码不能为空", "您的手机号码位数不对", "您的身份证号码位数不对", "银行卡号不能为空", "贷款金额不能为空",
                "还款日不能为空" };
        // After the seventh step every field holds a value, so the next submit reaches the card
        // check.
        for (int i = 0; i < toasts.length; i++) {
            click(form, R.id.car_apply_submit);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            type(form, fields[i], values[i]);
        }
        click(form, R.id.car_apply_submit);
        // This card number is reported invalid. The negative button sends nothing and leaves the
        // form as typed, so the phone has no loans.
        press(dialogSaying("银行卡号无效,请核对"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(server.loansOf(phone).isEmpty());
        assertEquals("2028-06-15", ((TextView) form.findViewById(R.id.edit_apply_group6)).getText().toString());

        // Removing the stored idcard makes the confirmed submit below fail with the network error
        // toast. reset clears the previous dialog, whose identical message would otherwise satisfy
        // dialogSaying at once.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().remove("idcard").commit();
        ShadowAlertDialog.reset();
        click(form, R.id.car_apply_submit);
        press(dialogSaying("银行卡号无效,请核对"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("网络出错请稍后重试", ShadowToast.getTextOfLatestToast());
        // The progress dialog opened for the submit is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
