/*
 * Collects a car loan application, with the car's details taken from an "apply" Bundle on the
 * launching Intent and the applicant's details typed into the form. Submitting runs a fixed chain:
 * onSubmit reads and validates the fields, check_Bank posts the card number and shows the server's
 * reply, and confirming that reply calls Apply, which posts the car and applicant data under the
 * stored token. A result code of 9002 leads through alert_Dialog to examineTab. getCode requests a
 * verification code and runs a 60-second countdown on the code button. Each request uses its own
 * LogonEngine, whose callbacks close the progress dialog.
 */
package com.fenronor.view.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fenronor.R;
import com.fenronor.bean.Status;
import com.fenronor.bean.data.PostResult;
import com.fenronor.constants.Constants;
import com.fenronor.framework.CarloanApplication;
import com.fenronor.framework.utils.AppUtils;
import com.fenronor.framework.utils.LogUtils;
import com.fenronor.framework.utils.SharedPreferencesUtils;
import com.fenronor.framework.utils.StringUtils;
import com.fenronor.framework.utils.ToastUtils;
import com.fenronor.framework.view.BaseActivity;
import com.fenronor.framework.view.utils.DialogUtils;
import com.fenronor.utils.volleyhelp.LogonEngine;
import com.fenronor.view.DatePickerPopWindow;
import com.lidroid.xutils.ViewUtils;
import com.fenronor.framework.view.annotation.ViewInject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ApplyActivity extends BaseActivity implements View.OnClickListener,TextWatcher {
    private static final String TAG="ApplyActivity";
    @ViewInject(R.id.bank_list_icon)
    private ImageView bank_list;
    @ViewInject(R.id.edit_apply_group3)
    private EditText code_number;
    @ViewInject(R.id.phone_code)
    private TextView code;
    @ViewInject(R.id.edit_apply_group6)
    private TextView year;
    @ViewInject(R.id.submit_back)
    private ImageView back;
    @ViewInject(R.id.car_apply_submit)
    private Button apply_submit;
    @ViewInject(R.id.edit_apply_group1)
    private EditText user_name;
    @ViewInject(R.id.edit_apply_group2)
    private EditText user_phone;
    @ViewInject(R.id.edit_apply_group5)
    private EditText apply_money;
    @ViewInject(R.id.edit_apply_group4)
    private EditText bank_name;
    @ViewInject(R.id.edit_ids)
    private EditText edit_ids;
    /**
     * Snapshots of the input fields, refreshed by initText at each submit and then read by the
     * validation checks and by the request maps.
     */
    private String bank_text,name_text,phone_text,code_text,money_text,year_text,ids_text;
    private Activity mActivity=null;
    /**
     * Seconds left on the code button's countdown. It is read on the Timer's thread and written by
     * runnables on the UI thread and by the network callbacks, hence volatile.
     */
    private volatile int count=0;
    /**
     * Created with the activity on the main thread, so runnables posted here run there; the timer
     * task uses it to touch the code button from its own thread.
     */
    private Handler mHandler=new Handler();
    private String alertMessage="";
    /**
     * Car details from the launching Intent; Apply reads every car parameter of its request from
     * this bundle.
     */
    private Bundle bundle=null;
    /**
     * Current countdown task and its timer; getCode replaces both on each call.
     */
    private TimerTask timerTask=null;
    private Timer timer=null;
    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_apply);
        mActivity = this;
        // Fills the @ViewInject fields, which only works once setContentView has created the
        // views.
        ViewUtils.inject(mActivity);
    }

    @Override
    public void initViews() {
        Intent intent=getIntent();
        if (intent!=null){
            // The car details must arrive as a Bundle under the "apply" extra; it is kept in the
            // bundle field for Apply.
            bundle=(Bundle) intent.getExtras().get("apply");
            LogUtils.iWithTag(TAG, bundle.getString("brand_name"));
            LogUtils.iWithTag(TAG, bundle.getString("system_name"));
            LogUtils.iWithTag(TAG, bundle.getString("models_name"));
            LogUtils.iWithTag(TAG, bundle.getString("year_name"));
            LogUtils.iWithTag(TAG, bundle.getString("mile"));
            LogUtils.iWithTag(TAG, bundle.getString("city_name"));
            LogUtils.iWithTag(TAG, bundle.getString("plate"));
            LogUtils.iWithTag(TAG, bundle.getString("exit_year"));
            LogUtils.iWithTag(TAG, bundle.getString("is_staging"));
        }
    }

    @Override
    public void setOnlistener() {
        back.setOnClickListener(this);
        apply_submit.setOnClickListener(this);
        bank_list.setOnClickListener(this);
        code.setOnClickListener(this);
        year.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // One listener serves all five controls registered in setOnlistener, choosing the action
        // by view id.
        switch (v.getId()){
            case R.id.submit_back:
                finish();
                break;
            case R.id.bank_list_icon:
                start_Activity(BankActivity.class);
                break;
            case R.id.phone_code:
                getCode();
                break;
            case R.id.edit_apply_group6:
                // The soft keyboard is hidden before the date popup is shown.
                AppUtils.hideSoftInputFromWindow(mActivity, bank_name);
                showTime();
                break;
            case R.id.car_apply_submit:
                onSubmit();
                break;
            default:
                break;
        }
    }
    @SuppressLint("SimpleDateFormat")
    private void showTime(){
        Date date = new Date();
        // The popup receives the current time as a 14-digit string: four digits of year, then two
        // each for month, day, hour, minute and second.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        DatePickerPopWindow popWindow = new DatePickerPopWindow(mActivity, df.format(date),year);
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Dims the activity to half opacity while the popup is up; the dismiss listener below sets
        // alpha back to 1 so the screen is not left dimmed.
        lp.alpha = 0.5f;
        mActivity.getWindow().setAttributes(lp);
        popWindow.showAtLocation((View) mActivity.findViewById(R.id.submit_group1), Gravity.CENTER_VERTICAL, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }
    /**
     * Checks run in order, and only the first failure is toasted: empty name, empty phone, phone
     * not exactly 11 characters, ID number not exactly 18, then empty bank card, amount or
     * repayment day. An empty ID field fails the length check, since 0 is not 18. For example, a
     * 10-digit phone shows the wrong-length toast and stops there.
     */
    private void onSubmit() {
        initText();
        if (StringUtils.isEmpty(name_text)) {
            ToastUtils.showShort(mActivity,"车主姓名不能为空");
        } else if (StringUtils.isEmpty(phone_text)) {
            ToastUtils.showShort(mActivity,"手机号码不能为空");
        }else if(phone_text.length()!=11){
            ToastUtils.showShort(mActivity,"您的手机号码位数不对");
        }else if(ids_text.length()!=18){
            ToastUtils.showShort(mActivity, "您的身份证号码位数不对");
        }else if (StringUtils.isEmpty(bank_text)) {
            ToastUtils.showShort(mActivity,"银行卡号不能为空");
        }else if (StringUtils.isEmpty(money_text)){
            ToastUtils.showShort(mActivity,"贷款金额不能为空");
        }else if (StringUtils.isEmpty(year_text)){
            ToastUtils.showShort(mActivity, "还款日不能为空");
        }else {
            // This progress dialog is closed by check_Bank's callbacks.
            DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "加载中...");
            check_Bank();
        }
    }

    /**
     *贷款申请
     */
    private void Apply() {
        // Sends the application. It needs a token and an idcard stored in the "user" preferences;
        // if either is empty, the dialog goes, a toast is shown and no request goes out.
        DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "正在申请...");
        String token=SharedPreferencesUtils.getString("user",mActivity, "token");
        if (StringUtils.isEmpty(token)){
            DialogUtils.removeDialog(mActivity);
            ToastUtils.showShort(mActivity, "网络出错请稍后重试");
        }else {
           String url=Constants.URL.APPLY_MEONEY+token;
            // Logs the URL without its token part. This relies on the URL containing "?token=",
            // because indexOf would return -1 otherwise and substring would throw.
            LogUtils.iWithTag(TAG, "请求地址" + url.substring(0, url.indexOf("?token=")));
            String idCarid=SharedPreferencesUtils.getString("user", mActivity, "idcard");
            if (StringUtils.isEmpty(idCarid)){
                DialogUtils.removeDialog(mActivity);
                ToastUtils.showShort(mActivity, "网络出错请稍后重试");
            }else {
                Map<String, String> map = new HashMap<String, String>();
            // The reference price comes from the "Car_Price" preferences, defaulting to "0".
            // check_Bank resets it only after this line has read it.
            map.put("reference_price", getSharedPreferences("Car_Price", MODE_PRIVATE).getString("dealer_price","0"));
            map.put("car_brand", bundle.getString("brand_name"));
            map.put("car_series", bundle.getString("system_name"));
            map.put("car_models", bundle.getString("models_name"));
            map.put("car_time", bundle.getString("year_name"));
            map.put("city", bundle.getString("city_name"));
            map.put("car_mileage", bundle.getString("mile"));
            map.put("license_plate", bundle.getString("plate"));
            map.put("staging_type", bundle.getString("is_staging"));
            map.put("yearly_inspection", bundle.getString("exit_year"));
            map.put("loaner_real_name", name_text);
            map.put("loaner_phone", phone_text);
            map.put("loaner_idcard", ids_text);
            map.put("loaner_bankcard", bank_text);
            map.put("loan_money", money_text);
            map.put("repaytime", year_text);
                LogUtils.iWithTag(TAG, "请求参数是:"+"car_brand ="+bundle.getString("brand_name"));
                LogUtils.iWithTag(TAG, "car_series =" + bundle.getString("system_name"));
                LogUtils.iWithTag(TAG, "car_models =" + bundle.getString("models_name"));
                LogUtils.iWithTag(TAG, "car_time =" + bundle.getString("year_name"));
                LogUtils.iWithTag(TAG, "city =" + bundle.getString("city_name"));
                LogUtils.iWithTag(TAG, "car_mileage =" + bundle.getString("mile"));
                LogUtils.iWithTag(TAG, "license_plate =" + bundle.getString("plate"));
                LogUtils.iWithTag(TAG, "staging_type =" + bundle.getString("is_staging"));
                LogUtils.iWithTag(TAG, "yearly_inspection =" + bundle.getString("exit_year"));
                LogUtils.iWithTag(TAG, "loan_name =" + name_text);
                LogUtils.iWithTag(TAG, "loan_phone =" + phone_text);
                LogUtils.iWithTag(TAG, "msgcode =" + "123456");
                // Only the last four digits of the card and ID numbers reach the log.
                LogUtils.iWithTag(TAG, "idcard =" + idCarid.replaceAll(".(?=.{4})", "*"));
                LogUtils.iWithTag(TAG, "bankcard =" + bank_text.replaceAll(".(?=.{4})", "*"));
                LogUtils.iWithTag(TAG, "repaytime =" + money_text);
                LogUtils.iWithTag(TAG, "loan_money =" + year_text);
            // A fresh engine per request; LogonEngine routes parsed results to getResult and
            // failures to onError below.
            LogonEngine logonEngine = new LogonEngine(mActivity);
            logonEngine.setPostResult(new PostResult<String>() {
                @Override
                public void onError(VolleyError error) {
                    // On failure the dialog is closed and the error only logged; the user sees no
                    // message.
                    DialogUtils.removeDialog(mActivity);
                    LogUtils.iWithTag(TAG, error.getMessage());
                }

                @Override
                public void getResult(Status status, List<String> datas) {
                    DialogUtils.removeDialog(mActivity);
                    LogUtils.iWithTag(TAG, "申请贷款结果:" + datas.toString());
                    // The status code is parsed to an int for alert_Dialog; a null or non-numeric
                    // error_code makes parseInt throw NumberFormatException.
                    alert_Dialog(Integer.parseInt(status.error_code));
                }
            });
            // Sends the form as a POST; the outcome is reported through the callbacks set above.
            logonEngine.getData(Request.Method.POST, url, map);
            }
        }


    }

    /**
     * Only code 9002 counts as success. Its dialog offers a progress query, which calls
     * examineTab, or cancel, which closes this activity. Any other code, for example 9001, gets a
     * one-button error dialog and leaves the form filled in for another try.
     */
    private void alert_Dialog(int code){
        if (code==9002) {
        // items holds the title, message, negative label and positive label, in that order.
        String[] items={"申请状态","提交成功","取消","进度查询"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity).setIcon(R.drawable.ic_launcher).setTitle(items[0]).setMessage(items[1])
                .setPositiveButton(items[3], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        examineTab();

                    }
                }).setNegativeButton(items[2], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        mActivity.finish();
                    }
                });
        dialog.show();
        }else {
            String[] items={"信息出错,请您稍后重试","确定"};
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity).setMessage(items[0])
                    .setPositiveButton(items[1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            dialog.show();
        }
    }
/**
 * Records the submission in the "submitStates" preferences and sets the static APPLY_SELECT flag
 * before TabActivity is started, so both are in place when it opens; commit writes synchronously.
 * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing TabActivity, and this one finishes
 * as well.
 */
private void examineTab(){
    SharedPreferences submitStates=getSharedPreferences("submitStates",mActivity.MODE_PRIVATE);
    submitStates.edit().putString("states", "1").commit();
    Constants.Select_Fragment.APPLY_SELECT=true;
    Intent intent=new Intent(CarloanApplication.getContext(), TabActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("onback",11);
    mActivity.startActivity(intent);
            finish();
}
    /**
     * Posts the trimmed bank card number to CHECK_BANK. Every reply, whatever its code, shows the
     * server's error_message in a confirm dialog: OK goes on to Apply, and Cancel leaves the form
     * open. On a request or parse error the dialog closes with only a log entry.
     */
    private void check_Bank() {
        Map<String,String> map=new HashMap<>();
        map.put("card",bank_text);
        LogonEngine engine=new LogonEngine(mActivity);
        engine.setPostResult(new PostResult<String>() {
            @Override
            public void getResult(Status status, List<String> datas) {
                DialogUtils.removeDialog(mActivity);
                LogUtils.iWithTag(TAG, "验证银行卡号:" + datas.toString());
                String[] items={"银行卡检验","确定","取消"};
                AlertDialog.Builder alertBuilder=new AlertDialog.Builder(mActivity).setTitle(items[0]).setIcon(R.drawable.ic_launcher)
                        .setMessage(status.error_message).setPositiveButton(items[1], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Apply();
                                // Runs after Apply has already read dealer_price into its request
                                // map, so the reset clears the stored price for the next
                                // application without changing this one.
                                getSharedPreferences("Car_Price", MODE_PRIVATE).edit().putString("dealer_price","0").commit();
                            }
                        }).setNegativeButton(items[2], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                alertBuilder.show();
            }
            @Override
            public void onError(VolleyError error) {
                DialogUtils.removeDialog(mActivity);
                LogUtils.iWithTag(TAG,error.getMessage());

            }
        });
        engine.getData(Request.Method.POST, Constants.URL.CHECK_BANK, map);
    }
/**
 * Starts the countdown first, then posts the phone stored under "user_phone" in the "user"
 * preferences, not the phone field, to GET_CODE_NUMBER. If no phone is stored, a toast is shown
 * and no request is made.
 */
@SuppressLint("ResourceAsColor")
private void getCode(){
    // Reset to 60 on each call, so the button shows 60, 59, down to 1 before it is enabled again.
    count=60;
    // A countdown still running from an earlier request ends here, so only one ticks.
    if (timer != null) {
        timer.cancel();
    }
    timerTask=new TimerTask() {
        @Override
        public void run() {
            if (count > 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        code.setEnabled(false);
                        code.setText(count + "秒后重新获取");
                        code.setTextColor(Color.BLACK);
                        code.setTextSize(15);
                        count--;
                    }
                });
            } else if (count <= 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        code.setEnabled(true);
                        code.setTextSize(15);
                        code.setTextColor(Color.BLACK);
                        code.setText("重新获取");
                    }
                });
                // Stops further ticks, and the timer's thread, once the countdown reaches zero.
                cancel();
                timer.cancel();
            }
        }
    };

    timer = new Timer();
    // The first tick runs at once and then every 1000 ms. With count at 60, the label steps from
    // 60 down to 1, and about a second after 1 the button is enabled again, roughly 60 seconds in
    // all.
    timer.schedule(timerTask, 0, 1000);
    DialogUtils.showProgressDialog(mActivity, Constants.Loading.LOADING_MODE, "正在发送验证码\r\n请稍后...");
    // Blocks taps while the request is in flight; setEnabled(false) from the countdown keeps the
    // button blocked until count reaches 0.
    code.setClickable(false);
    LogonEngine logonEngine = new LogonEngine(mActivity);
            logonEngine.setPostResult(new PostResult<String>() {
                @Override
                public void onError(VolleyError error) {
                    ToastUtils.showShort(mActivity,"网络出错");
                    DialogUtils.removeDialog(mActivity);
                    code.setClickable(true);
                    code.setEnabled(true);
                    // Zeroing count makes the next tick enable the button and cancel the timer,
                    // which ends the countdown early after a failure.
                    count=0;
                }

                @Override
                public void getResult(Status status, List<String> datas) {
                    DialogUtils.removeDialog(mActivity);
                    String error_code = status.error_code;
                   String message=status.error_message;
                    // 9002 shows the server's message and lets the countdown run on. 9001 shows
                    // the code itself and zeroes count, so the button frees up at the next tick.
                    // Any other code only clears the tap block.
                    if ("9002".equals(error_code)) {
                        ToastUtils.showShort(mActivity, message);
                    }else if ("9001".equals(status.error_code)){
                        ToastUtils.showShort(mActivity, error_code);
                        count=0;
                    }
                    code.setClickable(true);
                }
            });
    String phone = SharedPreferencesUtils.getString("user", mActivity, "user_phone");
    if(StringUtils.isEmpty(phone)){
        ToastUtils.showShort(mActivity, "网络出错,请稍后重试");
    }else {
        Map<String, String> mMap = new HashMap<>();
        mMap.put("phone", phone);
        logonEngine.getData(Request.Method.POST, Constants.URL.GET_CODE_NUMBER, mMap);
    }
}
    /**
     * Trims every field, so input made only of spaces counts as empty, and spaces at either end do
     * not count toward the 11 and 18 length checks.
     */
    private void initText(){
        name_text=user_name.getText().toString().trim();
        phone_text=user_phone.getText().toString().trim();
        code_text=code_number.getText().toString().trim();
        money_text=apply_money.getText().toString().trim();
        year_text=year.getText().toString().trim();
        bank_text=bank_name.getText().toString().trim();
        ids_text=edit_ids.getText().toString().trim();
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Any non-empty text enables submit with its normal background; clearing the text disables
        // it and shows a white background.
        if (charSequence.toString().length()>0){
            apply_submit.setBackgroundResource(R.drawable.btn_submit_);
            apply_submit.setEnabled(true);
        }else {
            apply_submit.setBackgroundResource(R.color.white);
            apply_submit.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
