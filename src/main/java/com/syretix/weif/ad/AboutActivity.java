/*
 * Shows the about page: version, app record number, links to the service and privacy documents,
 * and a contact entry that joins a QQ group. When the user leaves, it records that the page has
 * been seen. onCreate wires every view, and taps then go either through onClick by view id or
 * through lambdas to private handlers. Four of those handlers share one three-slot tap-time
 * buffer, so three quick taps on the version, logo, app name or top area start hidden actions. One
 * of these actions is a dialog that writes or deletes an AB test group file on external storage.
 */
package com.syretix.weif.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.AsyncRunner;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil;
import com.syretix.weif.GameUtil;
import com.syretix.weif.R;
import com.syretix.weif.ad.interstitial.AppDataDumper;
import com.syretix.weif.swipe.GlobalConfig;
import com.syretix.weif.uuu.ATFU;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * 关于
 */
public class AboutActivity extends StatusBarActivity implements View.OnClickListener {
    /**
     * Main and sub channel ids read from GlobalConfig in onCreate; they hold -1 until then.
     */
    int mainChannel = -1;
    int subChannel = -1;
    /**
     * android 上下文
     */
    private Context context;

    private AppEventReceiver receiver;
    /**
     * The "appsConfig" preferences, opened in onCreate and read again by onClick for the QQ group
     * key, so onClick depends on onCreate having run first.
     */
    private SharedPreferences prefs;


    /**
     * Times of the last three taps, oldest first. It is shared by the version, logo, app name and
     * top handlers, so taps spread across those views count toward the same burst. It starts as
     * zeros, so no burst fires until three real taps are recorded.
     */
    long[] clickTimes = new long[3];
    private ImageView logoView;
    private TextView gradeView;
    private TextView appNameView;
    /**
     * Bound to the main looper, so the delayed keyboard request and the results posted back from
     * the AB file work run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppDataDumper dataDumper;

    /**
     * The no-title feature is requested before super.onCreate and setContentView, because Android
     * rejects feature requests once content is added. Some view lookups are null-checked and
     * others are used directly, so the layout must contain tv_privacy, textView_grade, tv_company,
     * app_record_number and qq_group, or onCreate throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        dataDumper = new AppDataDumper(this, this);
        // 埋点
        BiReport.create().putKey("da_activity", getPageTitle())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        mainChannel = GlobalConfig.getMainChannel(context);
        subChannel = GlobalConfig.getSubChannel(context);
        setContentView(R.layout.ee9);
        ImageButton backBtn = findViewById(R.id.iv_back);
        backBtn.setImageResource(R.drawable.hw1);
        // 返回按钮
        backBtn.setOnClickListener(v -> onBackClick(v));
        // 设置版本号
        TextView version = findViewById(R.id.tv_version);
        // If reading the version name fails, the error is only printed. The version text stays
        // unset and the triple-tap listener is never attached.
        try {
            version.setText("V " + GameUtil.getVersionName(context, context.getPackageName()));
            version.setOnClickListener(v -> onVersionClick(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //用户协议查看
        TextView serviceProtocol = findViewById(R.id.tv_protocol);
        if (serviceProtocol != null) {
            serviceProtocol.setTag(3);
            serviceProtocol.setOnClickListener(this);
        }
        //隐私政策查看
        TextView privacyPolicy = findViewById(R.id.tv_privacy);
        privacyPolicy.setTag(4);
        privacyPolicy.setOnClickListener(this);

        findViewById(R.id.tv_privacy_summary).setOnClickListener(this);
        // The company row is hidden for every channel, independent of the channel check further
        // down.
        findViewById(R.id.ll_company).setVisibility(View.GONE);
        //应用备案号
        TextView tv_apprecord = findViewById(R.id.app_record_number);
        String text = ATFU.getRecordNumberText(context);
        tv_apprecord.setText(text);
        tv_apprecord.setMovementMethod(LinkMovementMethod.getInstance());//使链接可点击

        logoView = findViewById(R.id.iv_logo);
        if (logoView != null) {
            logoView.setOnClickListener(v -> onLogoClick(v));
        }

        appNameView = findViewById(R.id.tv_app_name);
        if (appNameView != null) {
            appNameView.setOnClickListener(v -> onAppNameClick(v));
        }

        gradeView = findViewById(R.id.textView_grade);
        gradeView.setTag(2);
        gradeView.setOnClickListener(this);
        gradeView.setOnLongClickListener(v -> onGradeLongClick(v));

        TextView tv_company = findViewById(R.id.tv_company);
        int subCh = DualaidApkInfoUser.getApkSubCh(context);
        //主渠道是18022、子渠道是52时不展示公司名称
        if (DualaidApkInfoUser.getApkMainCh(context) == 18022
                && subCh == 52) {
            tv_company.setVisibility(View.GONE);
        }


        View top = findViewById(R.id.top);
        if (top != null) {
            top.setOnClickListener(v -> onTopClick(v));
        }
        //联系我们
        findViewById(R.id.contact_us_layout).setOnClickListener(this);
        //获取qq群号
        prefs = getSharedPreferences("appsConfig", MODE_PRIVATE);
        // The QQ group number comes from pref "qg" and may be null, in which case the view shows
        // no text.
        String qg = prefs.getString("qg", null);
        ((TextView) findViewById(R.id.qq_group)).setText(qg);

    }

    /**
     * finish() only schedules the close, so the button's window token is still valid for hiding
     * the keyboard afterwards.
     */
    private void onBackClick(View v) {
        exitAbout();
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Build.VERSION.SDK_INT >= 3) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void onVersionClick(View v) {
        {
            // 1 秒内连续点击三次触发
            long dura = 1000;
            // Shifts the buffer left and appends now; the burst fires when the oldest of the three
            // taps is under 1000 ms old. Example: taps at 0, 400 and 800 ms leave [0, 400, 800],
            // and 800 - 0 < 1000 triggers; taps at 0, 600 and 1200 ms give 1200 - 0, which does
            // not.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
            if (System.currentTimeMillis() - clickTimes[0] < dura) {
                ATFU.onVersionTapped(context);
            }
        }
    }

    private void onLogoClick(View v) {
        long dura = 1000;
        // Same three-tap test on the shared buffer. The buffer is not reset, so a fourth quick tap
        // triggers again.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (System.currentTimeMillis() - clickTimes[0] < dura) {
            ATFU.onLogoTapped(this);
        }
    }

    private void onAppNameClick(View v) {
        long dura = 1000;
        // A qualifying burst opens the AB group dialog. With no reset, a fourth quick tap opens
        // another one.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (System.currentTimeMillis() - clickTimes[0] < dura) {
            showAbDialog();
        }
    }

    /**
     * Returns true to consume the long press, so a normal click is not also delivered to the grade
     * view.
     */
    private boolean onGradeLongClick(View v) {
        dumpAppData();
        return true;
    }

    private void onTopClick(View v) {
        long dura = 1000;
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (System.currentTimeMillis() - clickTimes[0] < dura) {
            // Only this handler clears the buffer after firing, so a further burst here needs
            // three fresh taps.
            clickTimes = new long[3];
            ATFU.onTopTapped(this);
        }
    }

    /**
     * Shows the toast first, then hands the work to the AppDataDumper built in onCreate.
     */
    private void dumpAppData() {
        Toast.makeText(AboutActivity.this,
                ResourceUtil.getString(AboutActivity.this, R.string.app_data_dumping), Toast.LENGTH_SHORT).show();
        dataDumper.dump();
    }


    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("AboutActivity", "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reuses the su4 layout's nickname field as the group input. Cancel clears the text and closes
     * the dialog. OK or the keyboard Go action calls saveAbGroup, which closes the dialog only
     * once the file work reports success. The dialog is shown only while the activity is not
     * finishing, since showing a dialog on a finishing activity can fail with a bad window token.
     */
    private void showAbDialog() {
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.su4);

        EditText etGroup = dialog.findViewById(R.id.et_nickname);
        etGroup.setHint("例如：A");
        TextView tvTitleView = dialog.findViewById(R.id.tv_title);
        tvTitleView.setText("AB测试分组");
        // The keyboard is requested for the text field after a 200 ms delay so the dialog has time
        // to appear.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (etGroup != null) {
                    showKeyboard(etGroup);
                }
            }
        }, 200);

        final ImageView ivClear = dialog.findViewById(R.id.iv_clear);
        // The field starts empty, so the clear icon starts hidden. The watcher below keeps the
        // icon and the OK colour in step with the text.
        boolean isCleanerInvisible = etGroup.getText().toString().isEmpty();
        ivClear.setVisibility(isCleanerInvisible ? View.GONE : View.VISIBLE);
        ivClear.setOnClickListener(v -> clearText(etGroup, v));
        etGroup.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                TextView ok = dialog.findViewById(R.id.tv_ok);
                // Empty text colours OK with button_cancel and any text colours it with button_ok.
                // The button still accepts taps either way, and an empty value clears the stored
                // group.
                ok.setTextColor(ResourceUtil.getColor(context, TextUtils.isEmpty(editable) ? R.color.button_cancel : R.color.button_ok));
                ivClear.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        etGroup.setOnEditorActionListener((v, actionId, event) -> onEditorAction(etGroup, dialog, v, actionId, event));

        // 取消
        TextView cancel = dialog.findViewById(R.id.tv_cancle);
        cancel.setOnClickListener(v -> onCancel(etGroup, dialog, v));
        // 确定
        TextView ok = dialog.findViewById(R.id.tv_ok);
        ok.setOnClickListener(v -> onConfirm(etGroup, dialog, v));
        // 显示Dialog
        if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private static void clearText(EditText etGroup, View v) {
        etGroup.setText("");
    }

    private boolean onEditorAction(EditText etGroup, Dialog dialog, TextView v, int actionId, KeyEvent event) {
        // Only the Go action saves; returning false for other actions lets the default handling
        // run.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            saveAbGroup(etGroup, dialog);
            return true;
        }
        return false;
    }

    private void onCancel(EditText etGroup, Dialog dialog, View v) {
        etGroup.setText("");
        etGroup.setSelection(0);
        hideKeyboard(v);
        dialog.dismiss();
    }

    private void onConfirm(EditText etGroup, Dialog dialog, View v) {
        saveAbGroup(etGroup, dialog);
    }

    /**
     * Does nothing, leaving the dialog open, when external storage is not mounted. The target is
     * .test.cfg inside a dot-prefixed directory named after the package at the storage root. The
     * trimmed text is passed to applyAbGroup through AsyncRunner.
     */
    private void saveAbGroup(EditText etGroup, Dialog dialog) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (etGroup != null) {
                String externalStorageDir = Environment.getExternalStorageDirectory().toString() + "/."
                        + context.getPackageName() + "/";
                File groupFile = new File(externalStorageDir + ".test.cfg");
                String groupName = etGroup.getText().toString().trim();
                Log.d("AboutActivity", "handleChangeAbResult: " + groupName);
                AsyncRunner.execute(() -> applyAbGroup(groupName, groupFile, dialog));
            }
        }
    }

    /**
     * An empty group deletes the file and reports it cleared, and a missing file also counts as
     * cleared; if the delete fails, nothing is posted and the dialog stays open. A non-empty group
     * replaces the file, creating parent directories, and writes the name as UTF-8. Every UI
     * update goes through mainHandler. After a write error only the failure toast appears and the
     * dialog stays open.
     */
    private void applyAbGroup(String groupName, File groupFile, Dialog dialog) {
        BufferedWriter bw;
        if (TextUtils.isEmpty(groupName)) {
            if (groupFile != null && groupFile.exists()) {
                if (groupFile.delete()) {
                    // 清理完成
                    mainHandler.post(() -> notifyDataCleared(dialog));
                }
            } else {
                // 清理完成
                mainHandler.post(() -> notifyDataCleared(dialog));
            }
        } else {
            if (groupFile != null) {
                if (groupFile.exists()) {
                    groupFile.delete();
                }
                if (!groupFile.getParentFile().exists()) {
                    groupFile.getParentFile().mkdirs();
                }
                try {
                    groupFile.createNewFile();
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(groupFile), "UTF-8"));
                    {
                        Log.d("AboutActivity", "onClick: groupName = " + groupName);
                        bw.write(groupName);
                        bw.flush();
                        bw.close();

                        mainHandler.post(() -> notifyDataUpdated(dialog));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(() -> ToastUtil.show(context, "AB测试分组数据保存失败"));
                }
            }
        }
    }

    private void notifyDataCleared(Dialog dialog) {
        ToastUtil.show(context, "已清空AB测试分组数据");
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    private void notifyDataUpdated(Dialog dialog) {
        ToastUtil.show(context, "已更新AB测试分组数据，请清除数据后查看");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void prepare(Context context) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The foreground flag is set on resume but cleared on stop rather than pause, so it stays true
     * while the page is paused but still visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GameUtil.setForeground(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameUtil.setForeground(false);
    }

    /**
     * Unregisters only when a receiver is set, then nulls the field so a later call cannot
     * unregister twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    // 记录关于开启
    @Override
    public void onBackPressed() {
        // Lets the framework handle back first, then records the seen state through exitAbout.
        super.onBackPressed();
        exitAbout();
    }

    /**
     * Both the back button and system back end here. finish runs before the save, which is fine
     * because finish only schedules the close.
     */
    private void exitAbout() {
        finish();
        saveAboutState();
    }

    /**
     * Marks the page as seen and copies the stored mVerName into seeVn, defaulting to an empty
     * string. The log line reads the flag back.
     */
    private void saveAboutState() {
        PrefsHelper.getInstance(context).putBoolean("isSeeAbout", true);
        Log.d("AboutActivity", "isSeeAbout = " + PrefsHelper.getInstance(context).getBoolean("isSeeAbout", false));
        PrefsHelper.getInstance(context).putString("seeVn", PrefsHelper.getInstance(context).getString("mVerName", ""));
    }

    /**
     * 公用的点击方法
     */
    @Override
    public void onClick(View view) {
        // Dispatches by view id rather than by the tags set in onCreate. A grade tap reports an
        // event of type 105 with value 1, then calls ActivityTracker. The three document links
        // open through GameUtil.openUrl with a label.
        int key = view.getId();
        if (key == R.id.textView_grade) {
            PayStatsTracker.getInstance().newEvent().setType(105).setValue(1).build().report(context);
            ActivityTracker.track(context);
            return;
        } else if (key == R.id.tv_protocol) {
            GameUtil.openUrl(context, CommonData.APP_SERVICE_PROTOCOL_18_URL, "protocol");
            return;
        } else if (key == R.id.tv_privacy_summary) {
                GameUtil.openUrl(context, CommonData.PRIVACY_SUMMARY_MAJIA_URL, "privacy");
            return;
        } else if (key == R.id.tv_privacy) {
            GameUtil.openUrl(context, CommonData.PRIVACY_18_URL, "privacy");
            return;
        }else if (key == R.id.contact_us_layout) {
            // Prefers the group key from pref "qgk" and falls back to the qq_group_key string
            // resource when it is null or empty.
            String qgKey = prefs.getString("qgk", null);
            if (qgKey == null || qgKey.length() == 0) {
                qgKey = getResources().getString(R.string.qq_group_key);
            }
            GameUtil.joinQqGroup(context, qgKey);
            return;
        }
    }

    /**
     * Page name sent as da_activity in the onCreate report.
     */
    @Override
    public String getPageTitle() {
        return "关于";
    }

}
