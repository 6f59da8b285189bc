/*
 * Moves one page's code field, state tip and get-code button through the request states.
 * StartRequestSMSCode disables the button and shows the sending text. RequestSMSCodeSucc shows the
 * sent text plus the bind-phone tip and runs a 60-second countdown on the button. A failure or the
 * end of the countdown re-enables the button. resetState cancels any countdown and restores the
 * tip text captured at construction.
 */
package com.zentero.qcoinpay.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentero.qcoinpay.common.OutRes;

/**
 * Drives a page's SMS-code row: the get-code button, its state text and the resend countdown.
 */
public class RequestSMSCodeUtil {
	private static final int COUNTDOWN_SECONDS = 60;

	private final EditText mCodeEdit;
	private final TextView mStateTip;
	private final TextView mGetCode;
	/**
	 * Captured in the constructor, so the tip must already be set when this object is created.
	 */
	private final CharSequence mOriTip;
	private String mBindPhoneTip = "";
	private int mIdentifyLength = 6;
	private CountDownTimer mTimer;

	public RequestSMSCodeUtil(EditText codeEdit, TextView stateTip, TextView getCode) {
		mCodeEdit = codeEdit;
		mStateTip = stateTip;
		mGetCode = getCode;
		mOriTip = stateTip.getText();
	}

	public void setGetIdentifyClickListener(View.OnClickListener listener) {
		mGetCode.setOnClickListener(listener);
	}

	public void set_identify_nocan_click() {
		mGetCode.setEnabled(false);
	}

	public void setBindPhoneTip(String tip) {
		mBindPhoneTip = tip;
	}

	/** Asks for a code as if the button were tapped, if it can be. */
	public void requestSMSAuto() {
		// The check keeps an automatic request from being sent while the button is disabled by a
		// pending request or a countdown.
		if (mGetCode.isEnabled()) {
			mGetCode.performClick();
		}
	}

	public void setIdentifyLength(int length) {
		mIdentifyLength = length;
	}

	public void SetIdentify(String code) {
		mCodeEdit.setText(code);
	}

	public void StartRequestSMSCode() {
		mGetCode.setEnabled(false);
		mStateTip.setText(OutRes.getString(OutRes.string.identify_sending));
	}

	public void RequestSMSCodeSucc() {
		mStateTip.setText(OutRes.getString(OutRes.string.identify_sent) + mBindPhoneTip);
		// Any earlier countdown is cancelled first, so two timers never write the button text at
		// once.
		stopTimer();
		mGetCode.setEnabled(false);
		mTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up: 59 500 ms left gives (59500 + 999) / 1000 = 60, so the first tick
				// shows 60 rather than 59.
				mGetCode.setText(String.format(OutRes.getString(OutRes.string.identify_resend), (millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				enableGetCode();
			}
		}.start();
	}

	public void RequestSMSCodeFail() {
		enableGetCode();
		mStateTip.setText(OutRes.getString(OutRes.string.identify_send_fail));
	}

	public String getIdentify() {
		return mCodeEdit.getText().toString().trim();
	}

	/** The code has the expected number of digits. */
	public boolean checkIdentify() {
		String code = getIdentify();
		// With the default length of 6, "12345" fails on length and "12a456" fails on digits; only
		// six digits pass.
		return code.length() == mIdentifyLength && PPUtils.isDigitsOnly(code);
	}

	public void resetState() {
		stopTimer();
		enableGetCode();
		mStateTip.setText(mOriTip);
	}

	private void enableGetCode() {
		mGetCode.setEnabled(true);
		mGetCode.setText(OutRes.getString(OutRes.string.get_identify));
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
