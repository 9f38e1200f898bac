/*
 * Shows a feedback form where the user may pick one type chip, writes text of at most 128
 * characters, gives a contact and attaches up to three images, then submits through
 * CommonParams.sendFeedback. The activity is the TextWatcher for both edit fields, so
 * afterTextChanged recomputes the submit button state, the character counter and the clear icon on
 * every edit. Picked images live in two lists, bitmaps and imagePaths, kept index-aligned: adds
 * and removals touch both at the same position, and the paths go with the request. onCreate must
 * set activityContext before initViews, and setContentView must come before any findViewById.
 */
package com.syretix.weif.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.ViewBackgroundUtil;
import com.syretix.weif.CommonParams;
import com.syretix.weif.R;
import com.syretix.weif.ads.interstitial.AvatarUtil;
import com.syretix.weif.ad.util.BitmapUtils;
import com.syretix.weif.info.PhoneInfoUser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity implements TextWatcher {
    private final String TAG = "FeedbackActivity";
    private EditText contentEdit, addressEdit;
    private TextView wordNum, wordNumTotal, typeTitle, uploadTitle;
    private Button submitButton;
    private CommonParams session;
    private Context activityContext;
    /**
     * typeButtons holds only the chips actually created, because entries with an empty label are
     * skipped. The chips sit in a RelativeLayout, not a RadioGroup, so onTypeChecked enforces
     * single choice by hand.
     */
    private List<TypeBean> typeList = new ArrayList<>();
    private List<RadioButton> typeButtons = new ArrayList<>();
    /**
     * Stays -1 until a chip is checked, and is submitted as-is, so -1 reaches the request when no
     * type is chosen.
     */
    private int selectedType = -1;
    /**
     * bitmaps and imagePaths must stay the same length with matching indexes, since removal uses
     * one position for both.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private ArrayList<String> imagePaths = new ArrayList<>();
    private final int maxImages = 3;
    private final int maxImageBytes = 200 * 1024;
    private ImageView clearIcon;
    private LinearLayout uploadLayout;
    private RelativeLayout typeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before content is set on the window, so it precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Assigned before initViews because initViews and dpToPx read activityContext.
        activityContext = this;
        setContentView(R.layout.iv7);
        initViews();
        BiReport.create().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        session = CommonParams.getInstance();
        session.init(activityContext);
        addressEdit = findViewById(R.id.et_address);
        addressEdit.addTextChangedListener(this);
        clearIcon = findViewById(R.id.iv_clear);
        // Sets the clear icon's initial visibility from any preset text; afterwards
        // afterTextChanged keeps it in step.
        if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
            clearIcon.setVisibility(View.GONE);
        } else {
            clearIcon.setVisibility(View.VISIBLE);
        }
        clearIcon.setOnClickListener(view -> {
            if (addressEdit != null) {
                addressEdit.setText("");
            }
        });
        addressEdit.addTextChangedListener(this);
        NestedScrollView scrollView = findViewById(R.id.activity_scroll_view_layout);
        EditText editText = findViewById(R.id.editTextFeedback);
        editText.addTextChangedListener(this);
        editText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // When the feedback text can scroll, the outer NestedScrollView is told not to intercept,
        // so drags scroll the text box. Interception is allowed again on ACTION_UP. Returning
        // false lets the EditText still handle the touch for cursor and focus.
        editText.setOnTouchListener((v, event) -> {
            boolean canScroll = editText.canScrollVertically(-1) || editText.canScrollVertically(1);
            Log.d(TAG, "onCreate: canScroll=" + canScroll);
            if (canScroll) {
                scrollView.requestDisallowInterceptTouchEvent(true);
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });
        findViewById(R.id.noInput).setOnClickListener(this::hideKeyboard);
        uploadLayout = findViewById(R.id.ll_upload_pic);
        uploadTitle = findViewById(R.id.tv_upload_pic_title);
        // Shows the "0/3" count before the list is built; with no bitmaps, refreshImageList draws
        // a single add tile.
        updateUploadCount(0);
        refreshImageList();
        initTypes();
        initBackButton();
        setupFaqLink();
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软件盘
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds "current/max" and formats it into upload_pic_title, e.g. size 2 gives "2/3", so that
     * string needs one format placeholder.
     */
    private void updateUploadCount(int size) {
        String currImage = String.valueOf(size);
        String maxImage = String.valueOf(maxImages);
        String number = currImage.concat("/").concat(maxImage);
        String title = String.format(activityContext.getResources().getString(R.string.upload_pic_title), number);
        this.uploadTitle.setText(title);
    }

    private void initTypes() {
        typeTitle = findViewById(R.id.type_title);
        typeLayout = findViewById(R.id.rl_type);
        if (typeTitle == null || typeLayout == null) {
            return;
        }
        // Each entry must have the form "label||tag"; the regex escapes make the split use a
        // literal "||". An entry without "||" makes split[1] throw in the log line.
        String[] typeArray = getResources().getStringArray(R.array.feedback_tag_list);
        for (int i = 0; i < typeArray.length; i++) {
            String typeInfo = typeArray[i];
            String[] split = typeInfo.split("\\|\\|");
            Log.d(TAG, "initType: split = " + split[0] + ", " + split[1]);
            TypeBean typeBean = new TypeBean(split[0], split[1]);
            typeList.add(typeBean);
        }
        if (typeList.isEmpty()) {
            typeTitle.setVisibility(View.GONE);
            typeLayout.setVisibility(View.GONE);
        } else {
            typeTitle.setVisibility(View.VISIBLE);
            typeLayout.setVisibility(View.VISIBLE);
            typeLayout.measure(0, 0);
            // Chips flow left to right within the screen width minus 24dp and wrap to a new row
            // 40dp lower. Example at density 2 with a 720px screen: maxWidth is 672, and 200px
            // chips with a 14px gap sit at left 0, 214 and 428. The fourth chip gives 642+200 >
            // 672, so it wraps to top 80 at left 0.
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int layoutPaddingStart = dpToPx(24);
            int maxWidth = screenWidth - layoutPaddingStart;
            int topMargin = 0;
            int lastWidthEnd = 0;
            for (int i = 0; i < typeList.size(); i++) {
                TypeBean typeBean = typeList.get(i);
                String type = typeBean.type;
                if (!TextUtils.isEmpty(type)) {
                    RadioButton radioButton = new RadioButton(activityContext);
                    // A 32dp chip on a 40dp row step leaves an 8dp gap between rows.
                    int height = dpToPx(32);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
                    radioButton.setButtonDrawable(null);
                    radioButton.setText(type);
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    int textColor = Color.parseColor("#666666");
                    radioButton.setTextColor(textColor);
                    radioButton.setSingleLine();
                    radioButton.setPadding(dpToPx(15), 0, dpToPx(15), 0);
                    radioButton.setBackgroundResource(R.drawable.wn1);
                    typeButtons.add(radioButton);
                    typeLayout.addView(radioButton);
                    // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the chip's
                    // natural text width plus its 15dp side padding.
                    radioButton.measure(0, 0);
                    int currWidth = radioButton.getMeasuredWidth();
                    if (lastWidthEnd + currWidth > maxWidth) {
                        // 换行
                        topMargin += dpToPx(40);
                        lastWidthEnd = 0;
                    }
                    lp.leftMargin = lastWidthEnd;
                    lp.topMargin = topMargin;
                    radioButton.setLayoutParams(lp);
                    lastWidthEnd += currWidth;
                    lastWidthEnd += dpToPx(7);
                    // textColor is passed in so that unchecking can restore the grey.
                    radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onTypeChecked(textColor, buttonView, isChecked));
                    Log.d(TAG, "initType: " + typeBean);
                    // The tag is parsed with Integer.parseInt when the chip is checked, so each
                    // tag must be integer text.
                    radioButton.setTag(typeBean.tag);
                }
            }
            // One 40dp row plus the accumulated wrap offset, e.g. two rows give 40 + 40 = 80dp.
            int layoutHeight = dpToPx(40) + topMargin;
            typeLayout.getLayoutParams().height = layoutHeight;
            typeLayout.invalidate();
        }
    }

    /**
     * Checking one chip unchecks every other chip, and each of those calls re-enters here with
     * isChecked false to restore grey text. A checked RadioButton does not uncheck itself on tap,
     * so selectedType only moves to another chip and never back to -1.
     */
    private void onTypeChecked(int textColor, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setTextColor(Color.parseColor("#000000"));
            selectedType = Integer.parseInt(buttonView.getTag().toString());
            for (int i = 0; i < typeButtons.size(); i++) {
                RadioButton otherButton = typeButtons.get(i);
                if (buttonView == otherButton) {
                    continue;
                }
                otherButton.setChecked(false);
            }
        } else {
            buttonView.setTextColor(textColor);
        }
    }

    /**
     * The cast truncates, e.g. 24dp at density 2.75 gives 66px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activityContext.getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ActivityTracker.update();
    }

    /*
     * 校驗合法手機號
     * true,that's a real phone number
     */
    public boolean isValidPhone(String cellphone) {
        // Accepts 11 digits that start with the listed prefixes. [^4,\D] means any digit except 4,
        // so "13812345678" matches and "14412345678" does not.
        Pattern p_phone = Pattern.compile("^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[\\d])|(18[0-9])|166|198|199)\\d{8}$");
        Matcher m_phone = p_phone.matcher(cellphone);
        return m_phone.matches();
    }

    public boolean isValidQq(String qq) {
        //不能包含特殊字符，不能输入首位为0的数字，QQ号码必须是5-10位的数字。
        Pattern pattern = Pattern.compile("^[1-9][0-9]{4,9}$");
        Matcher matcher = pattern.matcher(qq);
        return matcher.matches();
    }

    /**
     * Overriding updateDrawState without calling super gives the link only the feedback_tx_c2
     * colour, with no underline. onClick opens FaqActivity whatever listener is stored.
     */
    class FaqSpan extends ClickableSpan {

        private final View.OnClickListener listener;

        public FaqSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(getResources().getColor(R.color.feedback_tx_c2));
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(widget.getContext(), FaqActivity.class);
            // setPackage limits the intent to this app's own package.
            intent.setPackage(widget.getContext().getPackageName());
            widget.getContext().startActivity(intent);
        }
    }

    /**
     * The span covers the faq string where it appears inside the prompt text. If it is absent,
     * indexOf gives -1: start is clamped to 0 while end stays length - 1, so a four-character faq
     * string yields a span over 0..3.
     */
    private void setupFaqLink() {
        TextView promptView = findViewById(R.id.tx_prompt);
        promptView.setTypeface(BitmapUtils.getTypeface(this));
        String faqText = getResources().getString(R.string.faq);
        String content = promptView.getText().toString();
        if (faqText != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            int start = content.indexOf(faqText);
            int end = start + faqText.length();
            if (start < 0) start = 0;
            builder.setSpan(new FaqSpan(null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            promptView.setText(builder);
            // ClickableSpan receives taps only when the TextView has LinkMovementMethod.
            promptView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void initBackButton() {
        ImageButton backButton = findViewById(R.id.ib_back);
        backButton.setImageResource(R.drawable.hw1);
        TextView title = findViewById(R.id.title);
        backButton.setImageResource(R.drawable.button_back_normal_black);
        title.setTextColor(getResources().getColor(R.color.color_333333));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden after finish() using the back button's window token.
                FeedbackActivity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软件盘
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed arrive here. Any view's token in the window
        // works for hiding the keyboard, so the submit button's token is used, guarded against
        // null.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // 隐藏软件盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                if (submitButton != null)
                    imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Must run after setContentView and after activityContext is set; onCreate later reassigns
     * addressEdit from the same id.
     */
    public void initViews() {
        addressEdit = findViewById(R.id.et_address);
        GradientDrawable editGd = new GradientDrawable();
        editGd.setCornerRadius(DensityUtil.dip2px(activityContext, 20.0F));
        editGd.setColor(Color.parseColor("#F5F5F5"));
        addressEdit.setBackground(editGd);
        addressEdit.setTypeface(BitmapUtils.getTypeface(this));
        contentEdit = findViewById(R.id.editTextFeedback);
        contentEdit.setTypeface(BitmapUtils.getTypeface(this));
        wordNum = findViewById(R.id.word_num);
        wordNumTotal = findViewById(R.id.word_num_total);
        submitButton = findViewById(R.id.button_feedback_submit);
        ViewBackgroundUtil.setBgDrawable(submitButton, activityContext.getResources().getDrawable(R.drawable.qg2), "button_feedback_submit");
        submitButton.setOnClickListener(this::submitFeedback);
        TextView finishView = findViewById(R.id.button_feedback_finish);
        ViewBackgroundUtil.setBgDrawable(finishView, activityContext.getResources().getDrawable(R.drawable.qg2), "button_feedback_finish");
        finishView.setOnClickListener(view -> {
            onFinishClick(view);
        });
    }

    /**
     * An invalid contact is not rejected but replaced with an empty string and sent that way. The
     * checks run in order: network, contact length, content presence, content length.
     */
    private void submitFeedback(View view) {
        String contact = addressEdit.getText().toString();
        if (!isValidPhone(contact) && !isValidQq(contact)) {
            contact = "";
        }
        String feedbackString = contentEdit.getText().toString();
        Log.d(TAG, "onClick: contact=" + contact);
        if (!PhoneInfoUser.isNetworkAvailable(activityContext)) {
            Toast.makeText(getApplicationContext(),
                    R.string.network_error_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        if (contact.length() > 32) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_ceelphone_long, Toast.LENGTH_SHORT).show();
            return;
        }
        // Content of 1 to 128 characters is accepted; 129 shows the too-long toast, and empty
        // content shows error_feedback_content.
        if (feedbackString != null && feedbackString.length() > 0) {
            if (feedbackString.length() > 128) {
                Toast.makeText(getApplicationContext(),
                        R.string.error_feedback_content_long,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            FeedbackRequestInfo request = new FeedbackRequestInfo();
            request.setContent(feedbackString);
            request.setType(selectedType);
            request.setPhoneNum(contact);
            // The imagePaths list itself is handed to the request object.
            request.setLocalPathList(imagePaths);
            session.sendFeedback(request);
            // Clearing both fields fires afterTextChanged, which disables submit. The form is then
            // swapped for the finish view.
            addressEdit.setText("");
            contentEdit.setText("");
            LinearLayout noInputView = findViewById(R.id.noInput);
            noInputView.setVisibility(View.GONE);
            View v = findViewById(R.id.finish);
            v.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) activityContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软件盘
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.error_feedback_content, Toast.LENGTH_SHORT).show();
        }
    }

    private void onFinishClick(View view) {
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable argument is ignored because one watcher serves both fields, so both are
        // read directly. Submit is enabled only when both fields are non-empty and the contact
        // passes a pattern, e.g. contact "12345" with content "hi" enables it, while "0123" does
        // not.
        Editable contact = addressEdit.getText();
        boolean canSubmit = false;
        if (contact.toString() != null && contact.toString().length() > 0
                && contentEdit.getText().toString() != null
                && contentEdit.getText().toString().length() > 0
                && (isValidPhone(contact.toString()) || isValidQq(contact.toString()))) {
            canSubmit = true;
        }
        submitButton.setEnabled(canSubmit);
        int num = contentEdit.getText().toString().length();
        if (num == 0) {
            wordNum.setVisibility(View.GONE);
            wordNumTotal.setVisibility(View.GONE);
        } else {
            wordNum.setVisibility(View.VISIBLE);
            wordNumTotal.setVisibility(View.VISIBLE);
            // Above 128 characters the counter keeps its last value instead of updating, e.g.
            // typing to 130 still shows the earlier count.
            if (num <= 128) {
                wordNum.setText(String.valueOf(num));
            }
        }

        if (addressEdit.getText().toString().length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Draws min(count + 1, 3) tiles, and the last tile is the add tile unless three images are
     * held. So 0 images give one add tile, 2 give two pictures plus add, and 3 give three pictures
     * and no add tile.
     */
    private void refreshImageList() {
        uploadLayout.removeAllViews();
        Log.d(TAG, "updateViewList: size=" + bitmaps.size());
        int waitSize = bitmaps.size() + 1;
        int size = Math.min(waitSize, maxImages);
        for (int i = 0; i < size; i++) {
            final View itemView = LayoutInflater.from(activityContext).inflate(R.layout.ym0, null);
            ImageView picImage = itemView.findViewById(R.id.iv_upload_pic);
            ImageView removeImage = itemView.findViewById(R.id.iv_upload_pic_del);
            ImageView addImage = itemView.findViewById(R.id.iv_add);
            TextView uploadText = itemView.findViewById(R.id.iv_upload_text);
            picImage.setBackgroundResource(R.drawable.eu);
            boolean isAddUI = false;
            if (i == size - 1 && bitmaps.size() != maxImages) {
                // 最后一个
                isAddUI = true;
            }
            addImage.setVisibility(isAddUI ? View.VISIBLE : View.GONE);
            uploadText.setVisibility(isAddUI ? View.VISIBLE : View.GONE);
            if (isAddUI) {
                removeImage.setVisibility(View.GONE);
                picImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboardFor(activityContext, picImage);
                        if (bitmaps.size() < maxImages) {
                            pickImage(picImage);
                        }
                    }
                });
            } else {
                removeImage.setVisibility(View.VISIBLE);
                picImage.setImageBitmap(bitmaps.get(i));
                // The index is captured per tile. Removal deletes that index from both lists and
                // then rebuilds every tile, so the captured positions are recomputed each time.
                int position = i;
                removeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bitmaps.remove(position);
                        imagePaths.remove(position);
                        refreshImageList();
                    }
                });
            }
            int width = dpToPx(100);
            int height = dpToPx(90);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
            uploadLayout.addView(itemView, lp);
            // Runs once per tile; the loop runs at least once because size is never below 1.
            updateUploadCount(bitmaps.size());
        }
    }

    /**
     * The picked file is decoded to the tapped tile's current pixel size and rotated by the degree
     * getImageDegree reports for that path. Only then is it appended to both lists together. A
     * null decode adds nothing and shows an error toast.
     */
    private void pickImage(final ImageView picImage) {
        Log.d(TAG, "getBitmap: ");
        AvatarUtil.getInstance().pickImage(this, new AvatarUtil.ImageLoadCallback() {
            @Override
            public void imageLoadComplete(String path) {
                Log.d(TAG, "imageLoadComplete: path = " + path);
                int width = picImage.getWidth();
                int height = picImage.getHeight();
                Bitmap bitmap = AvatarUtil.decodeBitmap(path, width, height);
                if (bitmap != null) {
                    Bitmap rotatedBitmap = AvatarUtil.rotateBitmap(AvatarUtil.getImageDegree(path), bitmap);
                    Log.d(TAG, "imageLoadComplete: bitmap=" + rotatedBitmap);
                    bitmaps.add(rotatedBitmap);
                    imagePaths.add(path);
                    refreshImageList();
                } else {
                    ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.custom_more_error));
                }
            }

            @Override
            public void imageLoadFailed(String path) {
                Log.d(TAG, "imageLoadFailed: ");
                ToastUtil.show(activityContext, getResources().getString(R.string.custom_more_error));
            }
        }, false, true);
    }

    private void hideKeyboardFor(Context context, View pickButton) {
        // Returns without doing anything when either argument is null.
        if (pickButton == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(pickButton.getWindowToken(), 0);
        }
    }

    /**
     * Holds one parsed entry from feedback_tag_list: type is the chip label and tag is the integer
     * text read into selectedType.
     */
    class TypeBean {
        String type;
        String tag;
        boolean checked;

        public TypeBean(String type, String tag) {
            this.type = type;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "TypeBean{" +
                    "type='" + type + '\'' +
                    ", tag='" + tag + '\'' +
                    ", isCheck=" + checked +
                    '}';
        }
    }

    @Override
    public String getPageName() {
        // This page name is the value reported to BiReport in onCreate.
        return "意见反馈";
    }
}
