package com.android.opo.util;

//bean共用的常量接口（OPONode实现）
public interface IConstants {
}
