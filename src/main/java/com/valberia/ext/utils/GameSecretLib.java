/*
 * Holds the in-app purchase catalogue and the banner and full-screen ad controls for the game.
 * init fills five parallel arrays in which index i names the same item in every table: one SKU
 * table for each value "cm", "ct" or "cu" that SG.getSimType may return, plus descriptions and
 * prices. requestPurchaseItem turns an item index into the SKU for the current type and starts
 * payment. Its callback feeds the returned SKU back through billingSuccess, which maps it to an
 * index again and hands the grant to the render thread, or it calls billingFailed. init must run
 * before any purchase, since the arrays stay null until then.
 */
package com.valberia.ext.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.adnetwork.AdNetwork;
import com.valberia.gardenmania2china.GameApp;
import com.valberia.gardenmania2china.R;
import com.valberia.helper.EzAppUtils;
import com.valberia.render.GameActivity;
import com.garsatia.x.ICallback;
import com.garsatia.x.SG;
import com.garsatia.x.SGOrder;

public class GameSecretLib
{
	// singleton
	public static GameSecretLib instance = null;
	
	// class member define
	private String[] mProductSkus_mm;
	private String[] mProductSkus_egame;
	private String[] mProductSkus_util;
	private String[] mProductsDesc;
	private double[]  mProductsPrice;
	private View mBanner;
	
	
	public static final String PREFERENCE_STATE_KEY = "Ezjoy.Game.Preference";
	
	/**
	 * Must run before requestPurchaseItem or billingSuccess, which index into the arrays built
	 * here; every array has 14 entries, so one item index is valid in all of them.
	 */
	public final void init(Activity context)
	{
		// 支付信息初始化
		// 获取设备的分辨率
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        mProductSkus_mm = new String[] 
        { 
        		"30000843843701", 
        		"30000843843702",
        		"30000843843703",
        		"30000843843704",
        		"30000843843705", 
        		"30000843843706",
        		"30000843843715", 
        		"30000843843712",        		
        		"30000843843716", 
        		"30000843843710",
        		"30000843843709", 
        		"30000843843711",
        		"30000843843713", 
        		"30000843843714", 
        		
        };
        mProductSkus_egame = new String[] 
        { 
        		"5062690", 
        		"5062691",
        		"5062692",
        		"5062693",
        		"5062694", 
        		"5062695",
        		"5062696", 
        		"5062701",        		
        		"5062697", 
        		"5062699",
        		"5062698", 
        		"5062700",
        		"", 
        		"5062702", 
        		
        };
        mProductSkus_util = new String[] 
        { 
        		"001", 
        		"002",
        		"003",
        		"004",
        		"005", 
        		"006",
        		"007", 
        		"012",        		
        		"008",
        		"010",
        		"009", 
        		"011",        		
        		"013",        		
        		"014",        		
        		
        }; 
        
        mProductsDesc = new String[] 
        { 
        		"获得1000种子", 
        		"获得2000种子",
        		"获得5000种子",
        		"获得9000种子",
        		"获得15000种子", 
        		"获得新手礼包",
        		"获得豪华礼包", 
        		"解锁全部花盆",        		
        		"跳过当前关卡", 
        		"解锁下一阶段游戏内容",
        		"爱心上限增加至8", 
        		"获得永久VIP特权",
        		"",
        		"获得开心礼包", 
        		
        };
        
        // Prices line up with the SKU tables by index; billingSuccess passes
        // mProductsPrice[itemID] to EzAppUtils.umengPay, so reordering one table without the
        // others would report the wrong price.
        mProductsPrice = new double[] 
        { 
        		2.0, 
        		4.0,
        		9.0,
        		15.0,
        		25.0, 
        		5.0,
        		20.0, 
        		30.0,        		
        		2.0,
        		8.0,
        		9.0, 
        		10.0,        		
        		0.1,   
        		6.0         		
        		
        };   
        
        AdNetwork.init(context);
	}
	
	public final void initBillingService(Activity context)
	{
		SG.getInstance().init(context);
	}
	
	public final void shutdown(Activity context)
	{
		
	}
	
	//------------------------------------------------------------
	// ad handler
	public void showAdTop()
	{
		showAd(R.id.ad_layout_top);
	}
	
	public void showAdBottom()
	{
		showAd(R.id.ad_layout_bottom);
	}

	// 横幅放入指定的广告栏并显示（在 UI 线程）
	private void showAd(final int layoutId)
	{
		// All view changes are posted to the UI thread because Android views may only be touched
		// there, while callers can be on any thread.
		GameApp.instance.runOnUiThread(new Runnable() {
			public void run()
			{
				// The banner is created once and reused, so each call moves the same view into the
				// requested slot.
				if (mBanner == null)
					mBanner = AdNetwork.createBanner(GameApp.instance);
				// A view can have only one parent, so the banner is detached from its previous
				// slot first; addView would throw otherwise, for example when switching from top
				// to bottom.
				if (mBanner.getParent() != null)
					((ViewGroup) mBanner.getParent()).removeView(mBanner);
				((ViewGroup) GameApp.instance.findViewById(layoutId)).addView(mBanner);
				mBanner.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideAd() 
	{
		GameApp.instance.runOnUiThread(new Runnable() {
			public void run()
			{
				// Before the first showAd the banner does not exist, so hiding does nothing.
				if (mBanner != null)
					mBanner.setVisibility(View.GONE);
			}
		});
	}
	
	public boolean isAdShown() 
	{
		// Reads visibility on the calling thread, so the result can lag behind a show or hide
		// still queued on the UI thread.
		return mBanner != null && mBanner.getVisibility() == View.VISIBLE;
	}
	
	//------------------------------------------------------------
	// full ad handler
	public boolean showFullAd()
	{
		// Returns false without posting anything when no ad is ready; true only means the show was
		// queued.
		if (!AdNetwork.isFullAdReady())
			return false;
		GameApp.instance.runOnUiThread(new Runnable() {
			public void run()
			{
				AdNetwork.showFullAd(GameApp.instance);
			}
		});
		return true;
	}
	
	public boolean isFullAdReady()
	{
		return AdNetwork.isFullAdReady();
	}
	
	//-------------------------------------------------
	private int getIndexByProductSku(String productSku, String simtype)
	{
		// Searches only the table for the given type, so an unknown type or an unmatched SKU
		// yields -1; for example "cu" with "012" matches index 7.
		int i;
		// 查找对应道具信息
		if (simtype == "cm") {
        	for (i = 0; i < mProductSkus_mm.length; ++i)
        	{
        		if (mProductSkus_mm[i].equals(productSku))
        			return i;
        	}
		}
		if (simtype == "ct") {
        	for (i = 0; i < mProductSkus_egame.length; ++i)
        	{
        		if (mProductSkus_egame[i].equals(productSku))
        			return i;
        	}
		}
    	
		if (simtype == "cu") {
        	for (i = 0; i < mProductSkus_util.length; ++i)
        	{
        		if (mProductSkus_util[i].equals(productSku))
        			return i;
        	}
		}
		
    	return -1;
	}

	public void billingSuccess(String productSku, String orderId)
	{
		String simtype = SG.getSimType(GameApp.instance);
		
		// 联通计费码只取后三位进行匹配
		if (simtype == "cu") {
	    	// For example a SKU ending in "012" becomes "012" and then maps to index 7; SKUs of
	    	// three characters or fewer are kept as they are.
	    	int len = productSku.length();
	    	if(len > 3){
	    		productSku = productSku.substring(len-3, len);
	    	}
		}
		
		final int itemID = getIndexByProductSku(productSku, simtype);
		
		// An unmatched SKU is dropped here: nothing is granted and no failure callback follows.
		if(itemID != -1)
		{
			EzAppUtils.umengPay(mProductsPrice[itemID], 100, 1);
			
			// The grant runs on the render thread through EzAppUtils.onIAPSuccess with the item
			// index, not the SKU.
			GameActivity.instance.runOnRenderThread(new Runnable() {
				public void run()
				{
					if(EzAppUtils.onIAPSuccess(itemID, 0))
					{
						GameActivity.instance.runOnUiThread(new Runnable() {
							public void run()
							{
								
							}
						});
					}
				}
			});
		}
	}
	
	public void billingFailed()
	{
		// Failures are also sent to the render thread, the same thread that receives successes.
		GameActivity.instance.runOnRenderThread(new Runnable() {
			public void run()
			{
				EzAppUtils.onIAPFailed();
			}
		});
	}
		
	public void requestPurchaseItem(int productIndex, int recordId)
	{
		SGOrder order = new SGOrder();

		String simtype = SG.getSimType(GameApp.instance);
		
		String paycode = "";
		// The range is checked against the "cm" table only, which relies on every table having the
		// same length; an index outside it returns without starting a payment or calling back.
		if(productIndex >= 0 && productIndex < mProductSkus_mm.length)
		{
			// If the type matches none of the three values, paycode stays an empty string and the
			// order is still passed on.
			if (simtype == "cm") {
				paycode = mProductSkus_mm[productIndex];
        	}
			if (simtype == "ct") {
				paycode = mProductSkus_egame[productIndex];
			}
			if (simtype == "cu") {
				paycode = mProductSkus_util[productIndex];
			}
			
			order.setPaycode(paycode);
			order.setPaydesc(mProductsDesc[productIndex]);
			
			// The success path uses the paycode from the result bundle, not the one requested, and
			// billingSuccess resolves it to an index again.
			SG.doPayCenter(GameApp.instance, order, new ICallback() {
			    @Override
			    public void onSuccess(Bundle bundle) {
			        String msg = "支付成功" + '\n' +
			                "paycode:" + bundle.getString("paycode");
			        System.out.println(msg);
			        
			        // 通知游戏购买成功
			        billingSuccess(bundle.getString("paycode"), "");
			        Toast.makeText(GameApp.instance, "支付成功", Toast.LENGTH_SHORT).show();
			    }
			 
			    @Override
			    public void onFailed(int errNo, String errMsg) {
			        String msg = "error no:" + String.valueOf(errNo) + '\n'
			                + "error msg:" + errMsg;
			        System.out.println(msg);
			        Toast.makeText(GameApp.instance, "支付失败", Toast.LENGTH_SHORT).show();
			        // Lets the game side react to the failure after the toast is shown.
			        billingFailed();
			    }
			});
		}
	}
}
