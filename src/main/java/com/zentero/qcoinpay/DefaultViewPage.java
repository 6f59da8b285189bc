/*
 * Base page that lays out a back-button title bar, a divider image under it, and a content
 * RelativeLayout below the bar. It then passes that content layout and the current Configuration
 * to the subclass's initContentView. Subclasses supply the content, configuration handling and SDK
 * exit. The class also maps server error types either to a toast or to a cover dialog whose button
 * dismisses the dialog or exits. initView is final, so this layout order is fixed for every
 * subclass.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.framework.ui.OnSingleClickListener;
import com.zentero.framework.util.Utils;
import com.zentero.qcoinpay.common.OutRes;
import com.zentero.qcoinpay.payview.customview.CustomNewDialog;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtil;

public abstract class DefaultViewPage extends RootViewPage
{
    private RelativeLayout mInnerContent;
    protected String mCurDirection;
    /**
     * Created on the first error and reused for each later one.
     */
    protected CustomNewDialog errorDialogPage;
    public DefaultViewPage(Activity activity)
    {
        super(activity);
    }

    public abstract void initContentView(RelativeLayout rl, Configuration config);

    public abstract void configChanged(Configuration newConfig);

    protected abstract void handleExitSDK();

    /**
     * Builds a 55.5 × 32.5 dp back text button and a title bar holding it on the left; a tap
     * finishes the activity. initView handles a null return by leaving out the bar and the
     * divider.
     */
    protected CustomTitlebar initTileBar()
    {
    	TextView title = new TextView(mContext);
    	loadResource.loadViewBackgroundDrawable(title, 0xC000000B, 0xC000000C, 0xC000000B);
    	title.setTextColor(Color.WHITE);
    	title.setTextSize(13.0f);
    	title.setGravity(Gravity.CENTER);
    	title.setId(PPUtils.getNextId());
    	title.setText(OutRes.getString(OutRes.string.goback));
    	RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(PPUtils.dip2px(mContext, 55.5f), PPUtils.dip2px(mContext, 32.5f));
    	title.setLayoutParams(rllp);
        CustomTitlebar ct = new CustomTitlebar(mContext, title, null);
        ct.setId(PPUtils.getNextId());
        ct.setLeftClickListener(new OnSingleClickListener()
        {

            @Override
            public void onSingleClick(View v)
            {
                mContext.finish();
            }

        });
        return ct;

    }

    protected final void initView(RelativeLayout rl)
    {
        CustomTitlebar ctb = initTileBar();
        if (ctb != null)
        {
            // Replaces the id set in initTileBar; the BELOW rules for the divider and the content
            // use this final id.
            ctb.setId(Utils.getNextId());
            RelativeLayout.LayoutParams rllp;
            if (ctb.getLayoutParams() == null)
            {
                // Used only when the title bar has no params: full width, 48.5 dp high, pinned to
                // the top.
                rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, PPUtils.dip2px(mContext, 48.5f));
                rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            else
            {
                rllp = (RelativeLayout.LayoutParams) ctb.getLayoutParams();
            }
            rl.addView(ctb, rllp);

            ImageView iv = new ImageView(mContext);
            iv.setId(PPUtils.getNextId());
            iv.setScaleType(ScaleType.FIT_XY);
            iv.setImageDrawable(loadResource.getResourceDrawable(0x40000019));
            RelativeLayout.LayoutParams rllpDivider = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rllpDivider.addRule(RelativeLayout.BELOW, ctb.getId());
            rl.addView(iv, rllpDivider);
        }

        RelativeLayout.LayoutParams rllpContent = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (ctb != null)
        {
            // With no title bar, the content fills the whole layout.
            rllpContent.addRule(RelativeLayout.BELOW, ctb.getId());
        }
        mInnerContent = new RelativeLayout(mContext);
        rl.addView(mInnerContent, rllpContent);

        Configuration config = PPUtils.getConfiguration(mContext);
        // The subclass builds into mInnerContent rather than rl, so its views sit below the title
        // bar.
        initContentView(mInnerContent, config);

    }

    public void showErrorDialog(String message, final boolean isExit)
    {
    	if(errorDialogPage==null)
    		errorDialogPage= new CustomNewDialog(mContext);
    	errorDialogPage.setContent(message);
        OnSingleClickListener okListener= new OnSingleClickListener()
        {

            @Override
            public void onSingleClick(View v)
            {
                // isExit is captured per call while the dialog is reused. Setting the listener
                // again on each call makes the button follow the latest call.
                if (isExit)
                {
                    handleExitSDK();
                }
                else
                {
                    dismissCoverPage();
                }
            }
        };
        errorDialogPage.setBtnClickListener(okListener);
        showCoverPage(errorDialogPage, true);
    }

    public void showErrorMsgByServer(String type, String defaultType, String message)
    {
        // A non-empty server type wins. Otherwise defaultType is used, and it must then be
        // non-null because equals is called on it. Example: type "" with defaultType "3" shows an
        // exiting dialog, and type "1" shows a bottom toast. Any other value shows nothing.
        if (!TextUtils.isEmpty(type))
        {
            defaultType = type;
        }
        if (defaultType.equals("2"))
        {
            showErrorDialog(message, false);
        }
        else if (defaultType.equals("3"))
        {
            showErrorDialog(message, true);
        }
        else if (defaultType.equals("1"))
        {
            ToastUtil.show2Bottom(mContext, message);
        }
    }
}
