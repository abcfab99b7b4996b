/*
 * Keeps a result string for a website, with a last-update time that stays null until set.
 */
package model;

public class EmployeeResultDB extends DbModel {
    /**
     * 返回结果
     */
    public String result;
    /**
     * 网址
     */
    public String webSite;
    /**
     * 最后更新时间
     */
    public String lastTime = null;
}
