/*
 * Shows a numeric keypad as an overlay for entering six keys. showKeyBoard rebuilds the key grid
 * from the images SafeBoardUtil supplies, then places a full-size cover holding that grid into the
 * parent of the given view group. Every key click goes through onKeyClick, which stores or removes
 * the key's index at the current position through SafeBoardUtil and tracks the count in length,
 * capped at six. Listeners get onTextChanged after each click, and onStateChanged with 1 on Enter
 * at six entries or with -1 on cancel. initParam sets the key sizes; the constructor and each
 * configuration change run it.
 */
package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.LogUtil;
import com.zentero.framework.util.NoProGuard;
import com.zentero.framework.util.Utils;
import com.zentero.qcoinpay.common.LoadLib;
import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.res.GSR;
import com.zentero.qcoinpay.utils.LayoutConfig;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.SafeBoardUtil;

import java.lang.reflect.Field;

/**
 * 移动会员安全键盘
 */
public class MobileKeyBoard implements NoProGuard {

	/**
	 * Chosen from the device orientation in initConfig; Landscape picks the two-row grid, and any
	 * other value, including null, picks the four-row grid in initView.
	 */
	private enum Orientation {
		Potrait, Landscape
	}

	/**
	 * Full-size cover placed in the host's parent, with the keypad as its child; touches the
	 * keypad does not consume reach this class.
	 */
	private class MainLayout extends RelativeLayout {
		public MainLayout(Context context) {
			super(context);
		}

		@Override
		protected void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// A configuration change hides the keypad without calling cancel, so listeners get no
			// -1 here; it then recomputes sizes and rebuilds the keys, which also drops any
			// entered keys.
			rlayout_cover.setVisibility(View.GONE);
			initConfig();
			initView();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A touch anywhere on the cover outside the keyboard hides it and reports a cancel
			// with count -1, once per touch: on its down event.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				rlayout_cover.setVisibility(View.GONE);
				cancel();
			}
			return true;
		}
	}

	/**
	 * One key: a TextView filling a RelativeLayout, whose click is passed to onKeyClick.
	 */
	private class Cell implements View.OnClickListener {
		/**
		 * Position of this key's image in imgs, or -1 for delete and -2 for Enter, the values
		 * onKeyClick tests.
		 */
		private int index;
		private RelativeLayout rlayout;
		private TextView tv;

		public Cell(Context context) {
			rlayout = new RelativeLayout(context);
			tv = new TextView(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			rlayout.addView(tv, lp);
			tv.setOnClickListener(this);
		}

		public int getIndex() {
			return index;
		}

		public View getInnerView() {
			return tv;
		}

		public View getView() {
			return rlayout;
		}

		@Override
		public void onClick(View v) {
			onKeyClick(this);
		}

		public void setBackground(String png) {
			LogUtil.w(TAG, "setBackground png " + png);
			// The name must contain a dot, because the text after the last dot is cut off before
			// the field lookup.
			png = png.substring(0, png.lastIndexOf("."));
			int resdrawable = 0;

			// resource id is looked up by the image name on GSR
			try {
				Field f = GSR.class.getField(png);
				// The field is static, so the object argument is ignored; if the lookup fails, the
				// id stays 0.
				resdrawable = f.getInt(f);
			} catch (Exception e) {
			}

			// The found id is passed first and third, and the id plus one second.
			loadResource.loadViewBackgroundDrawable(tv, resdrawable, resdrawable + 1, resdrawable );
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	/**
	 * 数字文本变化回调接口
	 */
	public interface KeyChangedListener extends NoProGuard {
		/**
		 * Called with the secret and 1 when Enter confirms six keys, and with empty text and -1 on
		 * cancel.
		 */
		public void onStateChanged(String sec, int count);

		/**
		 * Called after every key click with the current count; the secret is given only when the
		 * count is 6, otherwise empty text.
		 */
		public void onTextChanged(String sec, int count);
	}

	/**
	 * Same calls as KeyChangedListener, with the MD5 text from SafeBoardUtil added.
	 */
	public interface KeyChangedListenerWithTwo extends NoProGuard {
		public void onStateChanged(String sec, String md5, int count);

		public void onTextChanged(String sec, String md5, int count);
	}

	// 列间隔
	private int margin;
	/**
	 * Key images in the order that gives each cell its index; each call to initView refreshes it.
	 */
	private String[] imgs;
	private LinearLayout llayout_main;
	// 格子宽高
	private int cellWidth, cellHeight;
	private Orientation mOrient;
	private KeyChangedListener mListener;
	private KeyChangedListenerWithTwo mMd5Listener;
	// 总高度
	private int mHeight;
	private LoadResource loadResource;

	private Cell mDelete;
	private Cell mEnter;
	private Context mContext;

	private MainLayout rlayout_cover;
	private final String TAG = "MobileKeyBoard";
	/**
	 * Number of keys entered, and the position where the next key is stored; onKeyClick keeps it
	 * in 0..6.
	 */
	private int length;

	public MobileKeyBoard(Context context) {
		mContext = context;
		loadResource = LoadResource.getInstance(mContext);
		LoadLib.loadlib(mContext);
		// Only computes sizes here; the views are built later, in showKeyBoard.
		init();
	}

	/*
	 * 横排布局
	 */
	private void addInLandLayout(Cell cell, int index) {
		// X的坐标位置
		int column = index % 5;
		// With ten images: indexes 0-4 fill row 0 and get delete appended after index 4, while 5-9
		// fill row 1 and get Enter after index 9, giving six cells per row.
		int row = index / 5;
		if (column == 4) {
			RowLayout rl = (RowLayout) llayout_main.getChildAt(row);
			rl.addChildEach(cell.getView());
			if (row == 0) {
				// 最后一个格子情况，退格和确定按钮
				mDelete = new Cell(mContext);
				mDelete.setIndex(-1);
				mDelete.setBackground("n_key_del_nor.png");
				rl.addChildEach(mDelete.getView());
			} else {
				mEnter = new Cell(mContext);
				mEnter.setIndex(-2);
				mEnter.setBackground("n_key_con_nor.png");
				rl.addChildEach(mEnter.getView());
			}
		} else if (column == 0) {
			RowLayout rl = new RowLayout(mContext, 6);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the last row gets a bottom margin, so the height is two cells plus three
			// margins, matching mHeight.
			if (row == 1) {
				lp.setMargins(margin, margin, margin, margin);
			} else {
				lp.setMargins(margin, margin, margin, 0);
			}
			llayout_main.addView(rl, lp);
			rl.addChildEach(cell.getView());
		} else {
			RowLayout rl = (RowLayout) llayout_main.getChildAt(row);
			rl.addChildEach(cell.getView());
		}
	}

	/*
	 * 竖排布局
	 */
	private void addInPotraitLayout(Cell cell, int index) {
		// X的坐标位置
		int column = index % 3;
		int row = index / 3;
		// With ten images, index 9 is the only one on row 3; it sits between Enter and delete, in
		// a row that also has a bottom margin.
		if (row == 3) {
			RowLayout rl = new RowLayout(mContext, 3);

			mEnter = new Cell(mContext);
			mEnter.setIndex(-2);
			mEnter.setBackground("n_key_con_nor.png");
			rl.addChildEach(mEnter.getView());

			rl.addChildEach(cell.getView());

			mDelete = new Cell(mContext);
			mDelete.setIndex(-1);
			mDelete.setBackground("n_key_del_nor.png");
			rl.addChildEach(mDelete.getView());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, margin, margin, margin);
			llayout_main.addView(rl, lp);
		} else if (column == 0) {
			RowLayout rl = new RowLayout(mContext, 3);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, margin, margin, 0);
			llayout_main.addView(rl, lp);
			rl.addChildEach(cell.getView());
		} else {
			RowLayout rl = (RowLayout) llayout_main.getChildAt(row);
			rl.addChildEach(cell.getView());
		}
	}

	private void addNum(int count, int key) {
		LogUtil.w(TAG, "addNum index : " + count);
		// Stores the key's image index, not a digit value, at position count.
		SafeBoardUtil.add(count, key);
	}

	private void cancel() {
		if (mListener != null) {
			mListener.onStateChanged("", -1);
		}
		if (mMd5Listener != null) {
			mMd5Listener.onStateChanged("", "", -1);
		}
	}

	private void deleteNum(int position) {
		// Removes the key stored at the given position.
		SafeBoardUtil.delete(position);
	}

	private String getSec() {
		String n = SafeBoardUtil.getSec();
		LogUtil.e("", "getSec");
		return n;
	}

	private String getSecMd5() {
		String n = SafeBoardUtil.getSecMd5();
		LogUtil.e("", "getSecMd5");
		return n;
	}

	private void init() {
		if (llayout_main == null) {
			initConfig();
		}
	}

	/**
	 * Any orientation other than landscape or portrait leaves orient null.
	 */
	private void initConfig() {
		Orientation orient = null;

		int ori = PPUtils.getOrientation(mContext);
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			orient = Orientation.Landscape;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			orient = Orientation.Potrait;
		}

		initParam(orient);
	}

	private void initParam(Orientation ori) {
		// 列间隔
		margin = Utils.dip2px(mContext, 9f);
		// 横排格子 宽高
		cellWidth = Utils.dip2px(mContext, 90f);
		cellHeight = Utils.dip2px(mContext, 56.5f);
		mOrient = ori;

		int windowWidth = LayoutConfig.getWindowWidth(mContext);
		int windowHeight = LayoutConfig.getWindowHeight(mContext);

		if (mOrient == Orientation.Potrait) {
			int width = windowWidth > windowHeight ? windowHeight : windowWidth;
			// If three cells plus four margins overflow the shorter window side, the cells shrink
			// while their aspect ratio is kept. Example: margin 9, cells 90x56 and width 300 give
			// 306 > 300, so cellWidth = (300-36)/3 = 88 and cellHeight = (int)(88/1.607) = 54,
			// making mHeight = 54*4 + 9*5 = 261.
			if (cellWidth * 3 + margin * 4 > width) {
				float radio = cellWidth / (float) cellHeight;
				cellWidth = (width - margin * 4) / 3;
				cellHeight = (int) (cellWidth / radio);
			}
			mHeight = cellHeight * 4 + margin * 5;
		} else {
			// Landscape fits six cells and seven margins across the longer window side.
			int width = windowWidth < windowHeight ? windowHeight : windowWidth;
			if (cellWidth * 6 + margin * 7 > width) {
				float radio = cellWidth / (float) cellHeight;
				cellWidth = (width - margin * 7) / 6;
				cellHeight = (int) (cellWidth / radio);
			}
			mHeight = cellHeight * 2 + margin * 3;
		}
	}

	private void initView() {

		// Drops the stored keys, so every rebuild starts an empty entry.
		SafeBoardUtil.release();
		length = 0;

		// 获取所有图片
		imgs = SafeBoardUtil.getImages();

		// 初始化 llayout_main
		if (llayout_main == null) {
			llayout_main = new LinearLayout(this.mContext);
			llayout_main.setOrientation(LinearLayout.VERTICAL);
			// Consumes touches on the keypad background, so they never reach the cover's
			// onTouchEvent, which would cancel.
			llayout_main.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// do nothing
					return true;
				}
			});
		} else {
			llayout_main.removeAllViews();
		}
		// Reuses the same LinearLayout after the first build, so the cover that already holds it
		// keeps showing the new keys.
		loadResource.loadViewBackgroundDrawable(llayout_main, -1073741782);

		// 添加0 - 9
		for (int i = 0; i < imgs.length; i++) {
			Cell cell = new Cell(mContext);
			cell.setIndex(i);
			cell.setBackground(imgs[i]);
			if (mOrient == Orientation.Landscape) {
				addInLandLayout(cell, i);
			} else {
				addInPotraitLayout(cell, i);
			}
		}
	}

	private void onKeyClick(Cell cell) {
		int index = cell.getIndex();
		LogUtil.e(TAG, "cell clicked");
		// A count over 6 is only clamped back to 6; that click sends no callbacks.
		if (length > 6) {
			length = 6;
		} else {
			// Delete at zero keys and Enter below six do nothing, but listeners still get
			// onTextChanged with the unchanged count.
			if (index == -1 && length > 0) {
				// 退格
				deleteNum(length - 1);
				length--;
			} else if (index == -2 && length == 6) {
				// 确定
				rlayout_cover.setVisibility(View.GONE);
				if (mListener != null) {
					// Enter hides the keypad but leaves the keys stored; the onTextChanged calls
					// below then repeat the secret with 6.
					mListener.onStateChanged(getSec(), 1);
				}
				if (mMd5Listener != null) {
					mMd5Listener.onStateChanged(getSec(), getSecMd5(), 1);
				}
			} else if (index >= 0 && length < 6) {
				// 添加数字
				addNum(length, index);
				length++;
			}
			if (mListener != null) {
				if (length == 6) {
					mListener.onTextChanged(getSec(), length);
				} else {
					mListener.onTextChanged("", length);
				}
			}
			if (mMd5Listener != null) {
				if (length == 6) {
					mMd5Listener.onTextChanged(getSec(), getSecMd5(), length);
				} else {
					mMd5Listener.onTextChanged("", "", length);
				}
			}

			// mEnter is set while the grid is built, so this needs initView to have run.
			if (length == 6) {
				mEnter.setBackground("n_key_con_highlight_nor.png");
			} else {
				mEnter.setBackground("n_key_con_nor.png");
			}
		}
	}

	/**
	 * Deletes positions from 0 upward and resets the count, sending no callback and leaving the
	 * Enter image unchanged.
	 */
	public void clear() {
		if (length > 6) {
			length = 6;
		}
		for (int i = 0; i < length; i++) {
			deleteNum(i);
		}
		length = 0;
	}

	public void dismissKeyBoard() {
		// Reports a cancel only if the keypad is currently on screen.
		if (rlayout_cover != null && rlayout_cover.isShown()) {
			rlayout_cover.setVisibility(View.GONE);
			cancel();
		}
	}

	public int getHeight() {
		return mHeight;
	}

	public boolean ifShown() {
		return rlayout_cover != null && rlayout_cover.isShown();
	}

	public void setOnChangedWithMD5(KeyChangedListenerWithTwo listener) {
		mMd5Listener = listener;
	}

	public void setOnTextChangeListener(KeyChangedListener listener) {
		mListener = listener;
	}

	/**
	 * The parent of maincontengroup must be a ViewGroup. The cover is created and added once;
	 * later calls only update the keypad's top margin and make the cover visible again. Returns
	 * the keypad view itself, not the cover.
	 */
	public View showKeyBoard(ViewGroup maincontengroup, int marginTop) {
		initView();

		// cover View
		if (rlayout_cover == null) {
			rlayout_cover = new MainLayout(mContext);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp1.topMargin = marginTop;
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			rlayout_cover.addView(llayout_main, lp1);
		} else {
			((RelativeLayout.LayoutParams) llayout_main.getLayoutParams()).topMargin = marginTop;
		}

		if (((ViewGroup) maincontengroup.getParent()).indexOfChild(rlayout_cover) == -1) {
			((ViewGroup) maincontengroup.getParent()).addView(rlayout_cover,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			rlayout_cover.setVisibility(View.VISIBLE);
		}

		return llayout_main;
	}

	private class RowLayout extends LinearLayout {
		public RowLayout(Context context, int cellcount) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
		}

		public void addChildEach(View v) {
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
					cellWidth, cellHeight);
			// Every cell has the fixed cellWidth by cellHeight, and cells after the first get a
			// left margin, so n cells plus the row's side margins use n+1 margins.
			if (getChildCount() > 0) {
				l.leftMargin = margin;
			}
			super.addView(v, l);
		}
	}

}
