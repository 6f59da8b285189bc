/*
 * Mutable login holder; UserConnection.requestForUserRD reads three fields and fills rd.
 */
package com.zentero.framework.login;

/**
 * 登录信息：Q、T cookie、qid，以及帐号服务换来的 rd
 */
public class LoginInfo {
	public String qid;
	public String qCookie;
	public String tCookie;
	public String rd;
}
