/*
 * Shows a mobile-password field as a horizontal row of six equal-width boxes. Each box copies the
 * row's pressed and other states so that its background follows the row.
 */
package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.imageutils.LoadResource;

/**
 * The mobile password field: six boxes, the first setLength(n) of them masked. Tapping it is left
 * to the page, which opens the secure keyboard.
 */
public class MobileKeyBoardEditView extends LinearLayout {
	private static final int LENGTH = 6;
	private final TextView[] mBoxes = new TextView[LENGTH];

	public MobileKeyBoardEditView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setClickable(true);
		LoadResource loadResource = LoadResource.getInstance(context);
		for (int i = 0; i < LENGTH; i++) {
			mBoxes[i] = new TextView(context);
			mBoxes[i].setGravity(Gravity.CENTER);
			mBoxes[i].setTextColor(Color.BLACK);
			mBoxes[i].setTextSize(20);
			mBoxes[i].setDuplicateParentStateEnabled(true);
			mBoxes[i].setBackgroundDrawable(loadResource.getResourceDrawable(0xC000002B));
			addView(mBoxes[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	/**
	 * For example, setLength(3) shows three dots followed by three blank boxes. A negative value
	 * blanks every box, and any value above 6 fills all six.
	 */
	public void setLength(int length) {
		for (int i = 0; i < LENGTH; i++) {
			mBoxes[i].setText(i < length ? "●" : "");
		}
	}

	public void clear() {
		setLength(0);
	}
}
