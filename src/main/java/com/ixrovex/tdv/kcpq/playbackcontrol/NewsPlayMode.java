package com.ixrovex.tdv.kcpq.playbackcontrol;

/**
 * 新闻播放模式，顺序播放，随机播放和循环播放等
 *
 *
 */
public enum NewsPlayMode {
    SEQUENCE, // 顺序播放
    RANDOM_ALL_CATEGORY, //随机播放
    RANDOM_ONE_CATEGORY,
    CIRCULATION_SINGLE, // 单条循环，原地循环
    CIRCULATION_LIST, //列表循环， 每条新闻都播一遍后在重新全部播放
    SINGLE_ONE // 只播一遍
}
