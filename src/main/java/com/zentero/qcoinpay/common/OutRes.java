/*
 * Keeps the pay SDK's display texts as enum constants, each carrying its text. getString returns
 * the text for a key without using Android resources.
 */
package com.zentero.qcoinpay.common;

/**
 * 支付SDK的文字表：每个键连同它的文字写在这里，读取不需要Context。
 */
public final class OutRes {

	/**
	 * Each key is a constant with its text in parentheses. Adding a key means adding a constant,
	 * and the order of constants has no effect on lookups.
	 */
	public enum string {
		alipay_wap_error("页面加载失败，请稍后重试"),
		app_title("Q币支付"),
		bind_mobile("绑定手机"),
		bind_mobile_hint1("绑定后可用手机接收验证码，设置手机支付密码"),
		bind_phone("已绑定手机："),
		cancel("取消"),
		confirm("确定"),
		dialog_loading("加载中…"),
		enter_ccode("输入验证码"),
		enter_identify("请输入短信验证码"),
		enter_mobile_hint("请输入11位手机号"),
		enter_pwd_hint("请输入手机支付密码"),
		error_pwd_none("请输入支付密码"),
		error_set_identify("验证码格式不正确"),
		error_set_pwd_length("密码长度须为6-18位"),
		error_set_pwd_none("请将信息填写完整"),
		error_set_pwd_pwddif("两次输入的密码不一致"),
		error_set_pwd_same_username("密码不能与用户名相同"),
		error_set_pwd_samepwd("新密码不能与原密码相同"),
		error_set_pwd_two_format("密码须包含字母、数字、符号中的至少两种"),
		force_logout("登录已失效，请重新登录"),
		forget_mobile_pwd("忘记密码"),
		get_identify("获取验证码"),
		goback("返回"),
		identify_ori("点击获取验证码，验证码将发送到绑定手机"),
		identify_will_send("验证码将发送至手机："),
		identify_sending("正在发送验证码…"),
		identify_sent("验证码已发送至："),
		/**
		 * identify_resend holds a %d placeholder, so it has to go through String.format with a
		 * count of seconds; 60 gives 60秒后重新获取.
		 */
		identify_resend("%d秒后重新获取"),
		identify_send_fail("验证码发送失败，请重新获取"),
		message_tag_1("验证码"),
		message_tag_2("手机支付密码"),
		message_tag_3("校验码"),
		message_tag_4("支付"),
		message_tag_5("有效"),
		message_tag_6("动态码"),
		message_tag_7("确认码"),
		mima_man_close("关闭手机支付密码"),
		mima_man_closed("手机支付密码已关闭"),
		mima_man_set_anew("重新设置手机支付密码"),
		mima_man_state_off("手机支付密码：未设置"),
		mima_man_state_on("手机支付密码：已开启"),
		mobile_pwd("手机支付密码"),
		mobile_pwd_hint1("请设置6位数字手机支付密码"),
		mobile_pwd_hint3("请再次输入手机支付密码"),
		mp_check_fail("请输入6位数字密码"),
		next_step("下一步"),
		pay_amount("支付金额："),
		paymode_360coin("Q币支付"),
		paymode_360coin_reset("重置支付密码"),
		paymode_btn_nor("确认支付"),
		pay_exit_tip("订单尚未支付，确定放弃本次支付吗？"),
		process_loading("正在处理，请稍候…"),
		result_msg_back("返回游戏"),
		result_msg_card_title("支付成功，手机支付密码已生效"),
		result_msg_content("下次支付可直接使用手机支付密码"),
		result_msg_order("订单号："),
		result_msg_title("支付成功"),
		retry("重试"),
		set_mobile_pwd("设置手机支付密码"),
		set_mobile_pwd_succ("手机支付密码设置成功"),
		set_pwd_outoftime("操作超时，请重新设置"),
		tip_bi("Q币"),
		tip_findpassword("忘记密码？"),
		tip_forget_answer("忘记答案？请联系客服"),
		tip_login_pwd("请输入360账号登录密码"),
		tip_logname("账号："),
		tip_nomobilepwd("设置手机支付密码后即可用Q币支付"),
		tip_nomore("余额不足"),
		/**
		 * tip_nomore2 ends with a space and tip_nomore3 starts with one, so text placed between
		 * them keeps a space on each side.
		 */
		tip_nomore2("请先到 "),
		tip_nomore3(" 充值Q币"),
		tip_nopaypwd("设置支付密码后即可用Q币支付"),
		tip_paypwd("请输入支付密码"),
		tip_product("商品："),
		tip_pwd_des_new("6-18位，须包含字母、数字、符号中的至少两种"),
		tip_qcoin_amount("余额："),
		tip_setmobilepwd("设置手机支付密码"),
		tip_setpay_pwd("新支付密码"),
		tip_setpaypwd("设置支付密码"),
		tip_setsafe_answer("密保答案："),
		tip_setsafe_question("密保问题："),
		tip_sure_commit("确认提交"),
		tip_surepay_pwd("确认新支付密码"),
		tip_yuan("元"),
		user_login_error("登录失败，请稍后重试"),
		version_start("版本：");

		/**
		 * Set once by the constructor and final, so each key's text cannot change at runtime.
		 */
		private final String mText;

		string(String text) {
			mText = text;
		}
	}

	/**
	 * Returns the key's text directly; a null key throws NullPointerException.
	 */
	public static String getString(string key) {
		return key.mText;
	}
}
