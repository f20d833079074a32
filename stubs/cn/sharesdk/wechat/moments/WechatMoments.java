/*
 * Stand-in for cn.sharesdk.wechat.moments.WechatMoments of the ShareSDK WeChat platform (not served):
 * only the platform's name, which the app passes on.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
