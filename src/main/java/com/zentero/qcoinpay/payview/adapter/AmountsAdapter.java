/*
 * Supplies rows for a single-choice list of strings. Each row built in getView is a text label
 * with a radio-style image at its right edge, and the image shows the checked look only for the
 * position held in index. setSeclect stores a new position and calls notifyDataSetChanged so the
 * list redraws its rows with the new marker, and getSelected reads that position back. A null
 * array gives a count of zero, so the list shows no rows.
 */
package com.zentero.qcoinpay.payview.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.imageutils.LoadResource;
import com.zentero.qcoinpay.utils.PPUtils;

public class AmountsAdapter extends BaseAdapter {

	private class Container {
		public ImageView img;
		public TextView tv;
	};

	private LoadResource loadResource;

	/**
	 * Entries shown one per row; getItem and getView index it directly, so a position must be
	 * below its length.
	 */
	private String[] mArray;
	private Activity mContext;
	/**
	 * Position drawn as checked; an int field starts at 0, so the first row is marked until
	 * setSeclect is called.
	 */
	private int index;

	public AmountsAdapter(Activity context, String[] array) {
		this.mContext = context;
		this.mArray = array;
		loadResource = LoadResource.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length;
	}

	@Override
	public Object getItem(int position) {
		return mArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getSelected() {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Container container;
		// Rows are built once and then recycled: the Container stored as the tag holds the label
		// and image, so a reused row skips building views again.
		if (convertView == null) {
			RelativeLayout row = new RelativeLayout(mContext);
			convertView = row;
			int padding = PPUtils.dip2px(mContext, 10);
			row.setPadding(padding, padding, padding, padding);
			int imgSize = PPUtils.dip2px(mContext, 18.5f);

			TextView tv = new TextView(mContext);
			tv.setTextColor(0xff333333);
			tv.setSingleLine();
			tv.setTextSize(14);
			RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The right margin equals the image size so long text stops before the right-aligned
			// image instead of running under it.
			tlp.rightMargin = imgSize;
			tlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			row.addView(tv, tlp);

			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.FIT_XY);

			RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(imgSize, imgSize);
			imgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			imgLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			row.addView(img, imgLp);
			container = new Container();
			container.tv = tv;
			container.img = img;
			convertView.setTag(container);
		} else {
			container = (Container) convertView.getTag();
		}

		// checked / unchecked radio image
		if (position == index) {
			// This runs for recycled rows too, so a row that showed the checked image for an
			// earlier position is reset here.
			loadResource.loadViewBackgroundDrawable(container.img, 1073741841);
		} else {
			loadResource.loadViewBackgroundDrawable(container.img, 1073741840);
		}

		container.tv.setText(mArray[position]);
		return convertView;
	}

	/**
	 * Any int is stored; a value outside 0 to count minus 1 leaves no row checked.
	 */
	public void setSeclect(int index) {
		this.index = index;
		this.notifyDataSetChanged();
	}
}
