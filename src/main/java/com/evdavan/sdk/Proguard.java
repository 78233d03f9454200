package com.evdavan.sdk;

/**
 * 标记接口：实现它的类是对外公开的入口，混淆时保留其名称与成员
 */
public interface Proguard {
}
