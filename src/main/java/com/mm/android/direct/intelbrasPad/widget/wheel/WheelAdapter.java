package com.mm.android.direct.intelbrasPad.widget.wheel;

/**
 * wheel numeric adapter.适配器接口
 */
public interface WheelAdapter {

    /**
     * 获取数据
     * @param index 索引值
     * @return
     */
    String getItem(int index);
    
    /**
     * 获取数据个数
     * @return
     */
    int getItemsCount();
    
    /**
     * 获取最长字符串
     * @return
     */
    int getMaximumLength();
}
