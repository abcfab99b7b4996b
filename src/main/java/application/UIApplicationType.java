package application;

/**
 * Developer runs debug(). Production runs prduct() and installs the crash handler.
 */
public enum UIApplicationType {
	Developer,//调试版
	Production;//生产版
}
