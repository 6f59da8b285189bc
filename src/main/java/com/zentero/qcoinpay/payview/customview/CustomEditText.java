/*
 * Text field that shows a delete icon at its right edge whenever it holds text, and clears the
 * text when a touch both starts and ends on that icon. A TextWatcher keeps the icon in step with
 * each text change. Once setMaxCount gives a positive limit, the same watcher trims longer input
 * and reports through countnumCallback when the length first reaches the limit and when it drops
 * back below it. isMeetMax records which side was last reported, so each crossing is reported
 * once; a callback must be set before text reaches the limit.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.utils.PPUtils;

public class CustomEditText extends EditText {

	public interface countnumCallback {
		public void fisrtMeetMax();

		public void fisrtnotMeetMax();
	}

	private static final String TAG = "CustomEditText";

	private Context mContext;
	private countnumCallback mCountnumCallback;

	private boolean ifCrossDown;
	private int padding;
	private Drawable delBtn;
	private LoadResource loadResource;

	/**
	 * -1 means no limit; afterTextChanged returns at once for any value <= 0.
	 */
	private int mMaxCountNum = -1;
	private boolean isMeetMax = false;

	public CustomEditText(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {
		loadResource = LoadResource.getInstance(mContext);
		delBtn = loadResource.getResourceDrawable(1073741880);
		padding = PPUtils.dip2px(mContext, 10F);
		int imgHeidht = PPUtils.dip2px(mContext, 45);
		LogUtil.d(TAG, "initView, height is : " + imgHeidht);
		loadResource.loadViewBackgroundDrawable(this, -1073741781);
		setPadding(padding, padding, padding, padding);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.addTextChangedListener(mTextWatcher);
		// The icon is half of 45 dp square; onTouchEvent uses this width to find the tap area at
		// the right edge.
		delBtn.setBounds(0, 0, imgHeidht / 2, imgHeidht / 2);// 要显示的图片大小
		this.setCursorVisible(true);
	}

	/**
	 * 清空默认的最大长度限制
	 */
	public void clearMaxCount() {
		// Calls the callback first, so a callback must already be set. It then marks the limit as
		// reached and removes the limit, so later edits send no reports.
		mCountnumCallback.fisrtMeetMax();
		isMeetMax = true;
		mMaxCountNum = -1;
	}

	private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			handleDelBtn();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (mMaxCountNum <= 0)
				return;

			int length = editable.length();
			// Deleting the excess fires this watcher again with the length equal to the limit,
			// which then takes the reach branch; with a limit of 4, pasting 6 characters deletes
			// 2, and the second pass reports reaching the max.
			if (length > mMaxCountNum) {
				editable.delete(mMaxCountNum, length);
			} else if (length == mMaxCountNum && !isMeetMax) {
				mCountnumCallback.fisrtMeetMax();
				isMeetMax = true;
			} else if (length < mMaxCountNum && isMeetMax) {
				mCountnumCallback.fisrtnotMeetMax();
				isMeetMax = false;
			}
		}
	};

	public void handleDelBtn() {
		String inputCont = this.getText().toString();
		if (TextUtils.isEmpty(inputCont)) {
			removeDelBtn();
		} else {
			addDelBtn();
		}
	}

	private void addDelBtn() {
		Drawable[] drawables = this.getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], delBtn, drawables[3]);
	}

	public void removeDelBtn() {
		Drawable[] drawables = this.getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = true;
		// Each touch starts afresh; only its own DOWN on the icon counts.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ifCrossDown = false;
		}
		if (getCompoundDrawables()[2] == null) {
			flag = super.onTouchEvent(event);
		} else {
			// touch on the delete button area clears the text
			if (event.getX() > (getWidth() - getPaddingRight() - delBtn
					.getBounds().width())) {
				// A DOWN on the icon is consumed without reaching EditText, so the cursor does not
				// move; the matching UP clears the text only if this flag was set by that DOWN.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ifCrossDown = true;
					return flag;
				}
				if (event.getAction() == MotionEvent.ACTION_UP && ifCrossDown) {
					setText("");
					handleDelBtn();
					ifCrossDown = false;
					return flag;
				}
			}
			// Moves, and touches outside the icon area, go to the normal EditText handling.
			flag = super.onTouchEvent(event);
		}
		return flag;
	}

	/**
	 * A null callback is rejected and the previous one is kept.
	 */
	public void setCountNumCallback(countnumCallback callback) {
		if (callback == null) {
			LogUtil.e(TAG, "setCountNumCallback callback == null.");
			return;
		}

		mCountnumCallback = callback;
	}

	/**
	 * Non-positive values are ignored, so only clearMaxCount sets the limit back to -1. The limit
	 * applies from the next text change; text that is already longer is not trimmed until then.
	 */
	public void setMaxCount(int maxCount) {
		if (maxCount <= 0) {
			LogUtil.e(TAG, "setMaxCount count <= 0.");
			return;
		}

		mMaxCountNum = maxCount;

	}
}
