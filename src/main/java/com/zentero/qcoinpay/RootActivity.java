package com.zentero.qcoinpay;

import android.app.Activity;
import android.os.Bundle;

import com.zentero.qcoinpay.common.BundleFlag;

/**
 * An SDK activity kept in ActPageStack, so that a flow's pages can be closed together.
 */
public abstract class RootActivity extends Activity {

	private int[] mTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTags = new int[] { getIntent().getIntExtra(BundleFlag.TAGMODE, ActivityTag.NORMAL) };
		for (int tag : mTags) {
			ActPageStack.add(tag, this);
		}
		int startTag = getIntent().getIntExtra(BundleFlag.TAGSTARTMODE, getStartTag());
		if (startTag != 0) {
			ActPageStack.addStartTag(startTag, this);
		}
	}

	/** The start tag used when the intent names none; 0 for none. */
	protected int getStartTag() {
		return 0;
	}

	int[] getTags() {
		return mTags;
	}

	@Override
	public void finish() {
		// ActPageStack's loops rely on the activity leaving the stack right here.
		ActPageStack.innerRemove(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		ActPageStack.innerRemove(this);
		super.onDestroy();
	}

	public static void killAll() {
		ActPageStack.clear();
	}

	public static void killFromStartTag(int tag) {
		ActPageStack.removeFromTag(tag);
	}

	public static void killFromStartTag(int tag, boolean keepStart) {
		ActPageStack.removeFromTag(tag, keepStart);
	}
}
