package com.cydenex.FGroup.Adapter;

/**
 * 显示群成员指南的回调接口
 */

public interface GuideListener {
    /**显示群成员指南*/
    void showGuide();
}
