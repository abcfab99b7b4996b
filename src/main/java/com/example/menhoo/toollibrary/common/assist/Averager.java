/*
 * Collects numbers in a list and reports how many there are, their mean as a float, and a logged
 * dump of the list.
 */
package com.example.menhoo.toollibrary.common.assist;

import com.example.menhoo.toollibrary.android.log.Log;

import java.util.ArrayList;

public class Averager {

    private static final String TAG = "Averager";
    private ArrayList<Number> numList;

    public Averager() {
        numList = new ArrayList<Number>();
    }

    public synchronized void add(Number num) {
        this.numList.add(num);
    }

    /**
     * 清除所有内容
     */
    public void clear() {
        this.numList.clear();
    }

    /**
     * 集合中数字的个数
     *
     * @return
     */
    public Number size() {
        return this.numList.size();
    }

    /**
     * 获取集合中数字的平均值
     *
     * @return
     */
    public Number getAverage() {
        // An empty list gives Integer 0; otherwise every value is summed as a float and divided by
        // the count, e.g. 1, 2 and 4 give 7/3 ≈ 2.333 as a Float.
        Number avg;
        Float sumNum;
        if (numList.size() == 0) {
            avg = 0;
        } else {
            sumNum = 0F;

            int count = numList.size();
            for (int i = 0; i < count; i++) {
                sumNum += numList.get(i).floatValue();
            }
            avg = sumNum / numList.size();
        }

        return avg;
    }

    /**
     * 输出该集合的所有数据
     *
     * @return
     */
    public String print() {
        // Builds text like "PrintList(3): [1, 2, 4]", then passes it to the library Log.i under
        // tag Averager and returns it.
        String str = "PrintList(" + size() + "): " + numList;
        Log.i(TAG, str);
        return str;
    }

}
