/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat of the ShareSDK WeChat platform (not served): only
 * the platform's name, which the app passes on.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
