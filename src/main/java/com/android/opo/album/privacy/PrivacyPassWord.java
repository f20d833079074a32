/*
 * Plain holder for a private album's password, email and name.
 */
package com.android.opo.album.privacy;

public class PrivacyPassWord {
	public String password;//私密相册密码
	public String email;//私密相册对应邮箱
	public String name;
}
