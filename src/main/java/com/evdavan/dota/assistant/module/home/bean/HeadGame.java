package com.evdavan.dota.assistant.module.home.bean;

/**
 * 首页游戏的头部信息（HomeGame 的 head）；目前没有界面读取其中的字段
 */
public class HeadGame {
}
