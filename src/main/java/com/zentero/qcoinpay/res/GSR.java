package com.zentero.qcoinpay.res;

/**
 * Image keys of res7.dat looked up by name through reflection (MobileKeyBoard, CustomDialog).
 * Each keyboard key's pressed image is the next key.
 */
public class GSR {
	public static int n_key_0_nor = 0x40000061;
	public static int n_key_1_nor = 0x40000063;
	public static int n_key_2_nor = 0x40000065;
	public static int n_key_3_nor = 0x40000067;
	public static int n_key_4_nor = 0x40000069;
	public static int n_key_5_nor = 0x4000006B;
	public static int n_key_6_nor = 0x4000006D;
	public static int n_key_7_nor = 0x4000006F;
	public static int n_key_8_nor = 0x40000071;
	public static int n_key_9_nor = 0x40000073;
	public static int n_key_del_nor = 0x40000075;
	public static int n_key_con_nor = 0x40000077;
	public static int n_key_con_highlight_nor = 0x40000079;
	public static int n_dialog_flag = 0x4000007B;
}
