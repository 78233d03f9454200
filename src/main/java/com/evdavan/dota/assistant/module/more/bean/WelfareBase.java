package com.evdavan.dota.assistant.module.more.bean;

import java.io.Serializable;

/**
 * 我的奖励 基类 区分是 cdkey 还是 实物 总共几类奖励，就使用几个继承类，总共就两类，一类是 实物，一类是cdkey
 */
public class WelfareBase implements Serializable {

    /**
     * welfareType is set only by subclass constructors. Any new type needs its own constant and
     * subclass.
     */
    public static final int TYPE_CDKEY = 1;// cdkey
    public static final int TYPE_SHOP = 2;// 实物


    // 要添加奖励类型的话这里添加
    public int welfareType;

}
