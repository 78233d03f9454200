package com.evdavan.pay;

/**
 * 标记接口：实现它的类在混淆时保留类名和成员名（它们按名字被游戏方或Gson使用）。
 */
public interface Proguard {
}
