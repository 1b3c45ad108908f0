/*
 * Holds two shared string constants, one for register and one for login messages.
 */
package com.lanvavio.locker.tools;

public class MainFlag
{
	public final static String MSGREGISTER = "msg_register";
	public final static String MSGLOGIN = "msg_login";
}
