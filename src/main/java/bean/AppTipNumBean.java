/*
 * Holds an app code and a count kept as text; the constructor sets both and the setters replace
 * them without any checking.
 */
package bean;

public class AppTipNumBean {
    String AppCode;
    String num;

    public AppTipNumBean(String appCode, String num) {
        AppCode = appCode;
        this.num = num;
    }

    public String getAppCode() {
        return AppCode;
    }

    public void setAppCode(String appCode) {
        AppCode = appCode;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
