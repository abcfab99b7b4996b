/*
 * Measures elapsed wall-clock milliseconds from a start mark set at construction or by start().
 * durationRestart returns the lap time and moves the mark to now.
 */
package com.example.menhoo.toollibrary.common.assist;

/**
 * 计时器
 */
public class TimeCounter {

    private long t;

    public TimeCounter() {
        start();
    }

    /**
     * 开始计时
     *
     * @return 开始时间
     */
    public long start() {
        t = System.currentTimeMillis();
        return t;
    }

    /**
     * @return 从开始到现在的耗时
     */
    public long duration() {
        return System.currentTimeMillis() - t;
    }

    /**
     * @return 耗时，并重新开始计时
     */
    public long durationRestart() {
        long now = System.currentTimeMillis();
        long d = now - t;
        t = now;
        return d;
    }
}
