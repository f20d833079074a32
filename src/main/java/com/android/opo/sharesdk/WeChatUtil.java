package com.android.opo.sharesdk;

public class WeChatUtil {
}
