/*
 * Callbacks that a KyLetterfilter fires around one touch on the strip and for each label it
 * crosses.
 */
package custom.kyletterfilter;

public interface OnLetterfilterListener {
    /**
     * 开始触摸
     */
    void start();

    /**
     * 结束触摸
     */
    void end();

    /**
     * 选中的字母("#", "A".."Z")
     */
    void letterChanged(String letter);
}
