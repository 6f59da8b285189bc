/*
 * Integer constants naming page groups: common pages, manual multi-list payment, and the payment
 * relay page.
 */
package com.zentero.qcoinpay;

public class ActivityTag
{
    /*公用*/
    public final static int NORMAL = 1;
    /*支付（手动多列表）*/
    public final static int MAN_PAGE = 2;
    /*支付（中转页面）*/
    public final static int BLANK_PAGE = 3;

}
