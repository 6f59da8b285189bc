/*
 * Main payment screen built on DefaultViewPage. Its title bar's back button hides the soft
 * keyboard and asks the controller for the exit popup. Its content area stacks an order-status
 * strip, an orange separator and the buy module container, each placed below the last through
 * generated view ids. The buy container is built from the create-order data and the shared
 * controller. showOrderDetail later pushes an OrderModel into both the status strip and the buy
 * container.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.qcoinpay.DefaultViewPage;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.controller.PayClickController;
import com.zentero.qcoinpay.json.models.CreateOrderModel;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.payview.mainpage.ModuleBuyContainer;
import com.zentero.qcoinpay.payview.mainpage.ModuleDealInfo;
import com.zentero.qcoinpay.utils.PPUtils;

/**
 * 支付主页面View
 */
public class PayMainPage extends DefaultViewPage {
    /**
     * 创建订单返回数据
     */
    protected CreateOrderModel mCreateInfo;

    /**
     * 订单信息view
     */
    public ModuleDealInfo dealInfo;


    /**
     * 购买模块容器
     */
    public ModuleBuyContainer moduleBuyContainer;

    /**
     * 按钮点击事件
     */
    protected PayClickController mController;

    /**
     * The order data and controller are stored before init() runs, so they are already set for the
     * overridden methods it may use.
     */
    public PayMainPage(Activity context, CreateOrderModel createInfo, PayClickController controller) {
        super(context);
        mCreateInfo = createInfo;
        mController = controller;
        init();
    }

    /**
     * Empty on purpose for this page: nothing extra happens on SDK exit.
     */
    @Override
    protected void handleExitSDK() {

    }

    @Override
    protected CustomTitlebar initTileBar() {

        TextView back = new TextView(mContext);
        loadResource.loadViewBackgroundDrawable(back, -1073741813, -1073741812, -1073741813);
        back.setTextColor(Color.WHITE);
        back.setTextSize(13);
        back.setGravity(Gravity.CENTER);
        back.setId(PPUtils.getNextId());
        back.setText(OutRes.getString(OutRes.string.goback));
        back.setLayoutParams(new RelativeLayout.LayoutParams(PPUtils.dip2px(mContext, 55.5f),
                PPUtils.dip2px(mContext, 32.5f)));

        CustomTitlebar customTitlebar = new CustomTitlebar(mContext, back, null);
        customTitlebar.setId(PPUtils.getNextId());
        customTitlebar.setLeftClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Hides the keyboard before the exit popup is shown, so the popup is not covered.
                PPUtils.hideInputNotAlways(mContext);
                mController.showExitPop();
            }
        });
        return customTitlebar;
    }

    /**
     * 创建支付方式布局
     */
    private LinearLayout initPaylayout() {
        LinearLayout allLayout = new LinearLayout(mContext);
        allLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout contentLayout = new RelativeLayout(mContext);
        allLayout.addView(contentLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 购买模块布局
        RelativeLayout buyButtonLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams buyButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Wraps the buy container's view in a full-size RelativeLayout inside the column that is
        // returned.
        buyButtonLayout.addView(moduleBuyContainer.getView(), buyButtonLayoutParams);
        contentLayout.addView(buyButtonLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return allLayout;
    }

    @Override
    public void initContentView(RelativeLayout layout, Configuration newConfig) {

        //状态布局
        RelativeLayout.LayoutParams dealInfoParams;
        // The status strip has a fixed height of 35.5 dp.
        dealInfoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 35.5f));

        dealInfo = new ModuleDealInfo(mContext);
        LinearLayout dealInfoView = dealInfo.getDealInfoView();
        // Generated ids are required because the separator and the pay layout are placed with
        // BELOW rules that point to these views.
        dealInfoView.setId(PPUtils.getNextId());
        layout.addView(dealInfoView, dealInfoParams);

        // 分隔线
        ImageView orangeCiLine = new ImageView(mContext);
        orangeCiLine.setScaleType(ImageView.ScaleType.FIT_XY);
        orangeCiLine.setId(PPUtils.getNextId());
        orangeCiLine.setImageDrawable(loadResource.getResourceDrawable(1073741844));
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lineParams.addRule(RelativeLayout.BELOW, dealInfoView.getId());
        layout.addView(orangeCiLine, lineParams);

        //商品icon+购买数量布局
        moduleBuyContainer = new ModuleBuyContainer(mContext, mCreateInfo, mController);
        moduleBuyContainer.getView().setId(PPUtils.getNextId());

        LinearLayout paylayout = initPaylayout();
        RelativeLayout.LayoutParams paylayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Fills the rest of the area under the separator.
        paylayoutParams.addRule(RelativeLayout.BELOW, orangeCiLine.getId());

        layout.addView(paylayout, paylayoutParams);

    }

    /**
     * Left empty, so a configuration change does not rebuild or adjust this layout here.
     */
    @Override
    public void configChanged(Configuration newConfig) {

    }

    /**
     * Valid only after initContentView has created dealInfo and moduleBuyContainer. Both get the
     * same model.
     */
    public void showOrderDetail(OrderModel model) {
        dealInfo.setInfo(model);
        moduleBuyContainer.setInfo(model);
    }
}
