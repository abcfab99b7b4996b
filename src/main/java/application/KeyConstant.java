/*
 * Key names for the app key-value store; each constant's value equals its own name, so stored
 * entries are found by that exact string.
 */
package application;

public class KeyConstant {



    /**
     * 2G 3G网络登陆提示
     */
    public static final String Network2G3GTipCount = "Network2G3GTipCount";

    /**
     * 下载更新用测试库
     */
    public static final String IsDownloadUpdateTestApk = "IsDownloadUpdateTestApk";

    public static final String AppIPUrl = "AppIPUrl";

    public static final String AppUniquenessName = "AppUniquenessName";

    public static final String AppDesc = "AppDesc";

    public static final String AppIconTitle = "AppIconTitle";

    public static final String AppIconBackground = "AppIconBackground";

}
