package com.dalvolia.modules;

/**
 * 当前登录的帐号
 */
public final class AccountManager {
	/**
	 * Static, so one value for the whole process; null until setUserAccount is called.
	 */
	static String userAccount = null;
	static String userPassword = null;
	static boolean loggedIn = false;

	public static void setUserAccount(String account) {
		userAccount = account;
	}

	public static void setUserPassword(String password) {
		userPassword = password;
	}

	public static void setLoggedIn(boolean in) {
		loggedIn = in;
	}
}
