/*
 * Stand-in for cn.sharesdk.framework.ShareSDK of the ShareSDK framework (not served): only
 * getPlatform(name), which hands out a stand-in Platform of that name.
 */
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
