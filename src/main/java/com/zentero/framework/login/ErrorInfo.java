/*
 * Holds a login error's result state, message and process error code.
 */
package com.zentero.framework.login;

public class ErrorInfo {
	/**
	 * 登陆错误状态
	 */
	public int resultState;
	public String errorMsg;
	public int processError;
}
