/*
 * Times repeated runs with a TimeCounter and feeds each measured duration into an Averager.
 * average() is therefore the mean of all durations recorded since the last clear(). clear()
 * empties only the recorded durations and leaves the counter alone.
 */
package com.example.menhoo.toollibrary.common.assist;

/**
 * 计算时间& 函数平均值
 */
public class TimeAverager {

    private TimeCounter tc;
    private Averager av;

    public TimeAverager() {
        tc = new TimeCounter();
        av = new Averager();
    }

    public long start() {
        return tc.start();
    }

    /**
     * 结束计数
     *
     * @return 耗时
     */
    public long end() {
        long time = tc.duration();
        av.add(time);
        return time;
    }

    public long endAndRestart() {
        long time = tc.durationRestart();
        av.add(time);
        return time;
    }

    /**
     * 获取平均值
     * @return
     */
    public Number average() {
        return av.getAverage();
    }

    public void print() {
        av.print();
    }

    public void clear() {
        av.clear();
    }

}
