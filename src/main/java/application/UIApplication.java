/*
 * Base application that sets up shared process state in onCreate and delegates to subclasses
 * through init(), debug() and prduct(). onCreate runs in a fixed order: it records the package
 * name and context, opens the database, creates the key-value store and configures two bitmap
 * caches. It then calls init(), stops all download tasks, optionally starts the UDP push service,
 * configures the image loader once, and picks debug or production mode. Flags set in init(), such
 * as the UDP service and app type, take effect only because they are read after it. Static helpers
 * build cache and download paths, create fade animations, and query DownloadDbModel rows, pruning
 * completed rows whose files are gone.
 */
package application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.example.menhoo.toollibrary.common.utils.SdCardUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import model.DownloadDbModel;

import service.DownLoadService;
import service.UDPPushService;

/**
 * Application 基类
 */
public abstract class UIApplication extends MultiDexApplication implements Thread.UncaughtExceptionHandler {

    //网络连接超时时间,采用毫秒,把秒转为毫秒(* 1000)
    public static int NetWorkTimeOut = 1 * 30 * 1000;

    /**
     * 60,000 ms; Hours is 3,600,000 ms and Day is 86,400,000 ms, all well within int range.
     */
    public static final int Minutes = 1 * 60 * 1000;//一分钟

    public static final int Hours = 60 * 1 * 60 * 1000;//一小时

    public static final int Day = 24 * 60 * 1 * 60 * 1000;//一天

    //包名
    public static String PackageName;

    /**
     * Application 是否运行下载服务
     */
    private static boolean isRunDownloadService = false;


    /**
     * Read only in onCreate after init(), so setRunUDPPushService has effect at startup only when
     * called from init().
     */
    private static boolean isRunUDPPushService = false;

    /**
     * 是否允许网络状态接收广播
     */
    private static boolean isNetworkStateReceiver = true;

    //放连接服务cookes
    private static String Session;

    /**
     * Process-wide session string with no synchronization; any thread sees whatever was last set.
     */
    public static String getSession() {
        return Session;
    }

    public static void setSession(String session) {
        Session = session;
    }

    /**
     * APP图标缓存目录
     */
    private static String AppIconCacheDir = "CacheIcon";

    /**
     * APP缓存目录
     */
    private static String AppCacheDir = "Cache";

    /**
     * 下载文件目录
     */
    private static String AppDownLoadDir = "文件下载";

    /**
     * APP更新文件目录
     */
    private static String AppDownLoadAppDir = "app更新文件";

    /**
     * 数据库名称
     */
    private static String DB_Name = "i8Office.db";

    /**
     * Assigned once by initDB during onCreate; getDB returns null to anything running before that.
     */
    private static DbUtils DB;

    /**
     * Defaults to Developer; onCreate reads it after init(), so subclasses choose the mode there.
     */
    private UIApplicationType UIAppType = UIApplicationType.Developer;

    /**
     * Filled only in Production mode, just before this class replaces the handler, so
     * uncaughtException can delegate to it.
     */
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;


    /**
     * Application context kept statically so getContext works without an instance.
     */
    private static Context context;

    /**
     * Created in onCreate before init(), so subclasses can use getAppKeyValueSet inside init.
     */
    private static UIKeyValueSet mAppKeyValueSet;


    /**
     * Both bitmap caches get 5 threads, a 30,000 ms connect timeout, 40% of memory, and
     * 10*4*5*1024*1024 = 209,715,200 bytes (200 MiB) of disk. The file cache expires entries after
     * Day.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        PackageName = this.getPackageName();

        context = this.getApplicationContext();

        // Prefixes every LogUtils tag with the package name.
        LogUtils.customTagPrefix = PackageName;

        //数据库初始化
        initDB();

        //APP 键值对设置初始化
        mAppKeyValueSet = new UIKeyValueSet(this);

        //默认APP设置为仅WIFI下载或上传
        getAppKeyValueSet().setInitKey("AppSet_IsOnlyWiFiUploadAndDownload", false);

        {
            //文件缓存目录
            BitmapGlobalConfig fileConfig = BitmapGlobalConfig.getInstance(this, getAppCachePath(this));
            // 设置拥有的线程
            fileConfig.setThreadPoolSize(5);
            // 设置默认缓存有效时间
            fileConfig.setDefaultCacheExpiry(Day);
            // 设置默认网络连接超时时间
            fileConfig.setDefaultConnectTimeout(NetWorkTimeOut);
            // 设置是否启用本地缓存,默认为不启用
            fileConfig.setDiskCacheEnabled(true);
            // 设置本地缓存大小,默认为20M
            fileConfig.setDiskCacheSize(10 * 4 * 5 * 1024 * 1024);
            // 是否启用内存缓存,默认为true
            fileConfig.setMemoryCacheEnabled(true);
            // 缓存大小为可用最大内存的40%
            fileConfig.setMemCacheSizePercent(0.4f);
        }

        //图标目录
        {
            //APP图标目录
            BitmapGlobalConfig iconConfig = BitmapGlobalConfig.getInstance(this, getAppIconCachePath(this));
            // 设置拥有的线程
            iconConfig.setThreadPoolSize(5);
            // 设置默认缓存有效时间
            iconConfig.setDefaultCacheExpiry(1471228928L);
            // 设置默认网络连接超时时间
            iconConfig.setDefaultConnectTimeout(NetWorkTimeOut);
            // 设置是否启用本地缓存,默认为不启用
            iconConfig.setDiskCacheEnabled(true);
            // 设置本地缓存大小,默认为20M
            iconConfig.setDiskCacheSize(10 * 4 * 5 * 1024 * 1024);//200M
            // 是否启用内存缓存,默认为true
            iconConfig.setMemoryCacheEnabled(true);
            // 缓存大小为可用最大内存的40%
            iconConfig.setMemCacheSizePercent(0.4f);
        }

        //用户自定义初始化
        init();

        //程序停止所有下载任务
        // Runs on every process start, after init(), using the database opened by initDB.
        DownLoadService.stopAllDownloadTask(getDB());

        //运行udp 推送通知服务启动
        if (isRunUDPPushService) {
            // Started only when a subclass enabled the flag in init().
            Intent udp_service = new Intent(this, UDPPushService.class);
            startService(udp_service);
        }

        // Initialize configuration for ImageLoader
        if (!ImageLoader.getInstance().isInited()) {
            // The isInited check avoids configuring the shared ImageLoader singleton twice. The
            // disk cache is 500*1024*1024 = 524,288,000 bytes, LIFO serves the newest queued
            // request first, and the thread priority is NORM_PRIORITY - 2 = 3.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .diskCacheSize(500 * 1024 * 1024) // 500 Mb
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();

            // Initialize ImageLoader with configuration.
            ImageLoader.getInstance().init(config);
        }


        // Only Developer calls debug(); any other type calls prduct() and installs the crash
        // handler.
        if (UIAppType.equals(UIApplicationType.Developer)) {
            debug();
        } else {
            //产品版本
            prduct();
            //全局捕获异常
            defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The previous handler is saved first so uncaughtException can hand the crash on to
            // it.
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

    }

    public static Context getContext() {
        return context;
    }

    /**
     * 是否允许网络状态接收广播
     *
     * @return
     */
    public static boolean isNetworkStateReceiver() {
        return isNetworkStateReceiver;
    }

    /**
     * 用户自定义的初始化，包含键值对默认值设置等工作
     */
    public abstract void init();

    /**
     * Writes a static field, so the value is process-wide rather than per instance; the same holds
     * for the other setters here.
     */
    public void setIsNetworkStateReceiver(boolean isNetworkStateReceiver) {
        this.isNetworkStateReceiver = isNetworkStateReceiver;
    }

    /**
     * 设置运行 udp 推送通知服务启动
     */
    public void setRunUDPPushService(boolean isRun) {
        this.isRunUDPPushService = isRun;
    }

    /**
     * UDP 推送通知服务获取
     */
    public static boolean getRunUDPPushService() {
        return isRunUDPPushService;
    }


    /**
     * 设置Application 是否运行下载服务
     */
    public void setRunDownloadService(boolean isRun) {
        this.isRunDownloadService = isRun;
    }

    /**
     * Application 是否运行下载服务获取
     */
    public static boolean getRunDownloadService() {
        return isRunDownloadService;
    }


    /**
     * 数据库初始化变量
     */
    private void initDB() {
        // Falls back to 1 if the package lookup fails; otherwise versionCode is the schema
        // version. For example, an update from versionCode 12 to 13 makes DbUtils call the
        // listener, which runs DBUpdate(db, 12, 13).
        int version = 1;
        try {
            PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        DB = DbUtils.create(this, DB_Name, version, new DbUtils.DbUpgradeListener() {

            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                DBUpdate(db, oldVersion, newVersion);

            }
        });
    }

    /**
     * Empty by default; subclasses override it to migrate or clear tables on upgrade.
     */
    public void DBUpdate(DbUtils db, int oldVersion, int newVersion) {

    }

    public static DbUtils getDB() {
        return DB;
    }

    /**
     * 产品版本时的处理
     */
    public abstract void prduct();

    /**
     * 调试版本下使用
     */
    public abstract void debug();

    /**
     * 设置APP 运行类型（Developer、Production）
     *
     * @param type
     */
    public void setUIApplicationType(UIApplicationType type) {
        UIAppType = type;
    }

    /**
     * Logs the message, then hands the throwable on to the previous handler, which ends the
     * process; without one the process is killed here.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // This handler is only installed in Production mode, where subclasses may have switched
        // logging off, as AppApplication does, so the message may not appear.
        LogUtils.e("警告!警告! 应用程序强制退出:" + ex.getMessage());
        if (defaultUncaughtExceptionHandler != null)
            defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
        else
            android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * 获得图片下载保存地址
     *
     * @param context
     * @return
     */
    public static String getAppCachePath(Context context) {
        return SdCardUtil.getCurrAppSaveDir(context, AppCacheDir, true);
    }

    /**
     * 获得APP图标下载保存地址
     *
     * @param context
     * @return
     */
    public static String getAppIconCachePath(Context context) {
        return SdCardUtil.getCurrAppSaveDir(context, AppIconCacheDir, true);
    }

    /**
     * 获得文件下载保存地址
     *
     * @param context
     * @return
     */
    public static String getAppDownLoadPath(Context context) {
        // Returns the download directory itself, without a file name.
        return getAppDownLoadPath(context, false);
    }

    /**
     * 获得文件下载保存地址(使用文件名)
     *
     * @param context
     * @return
     */
    public static String getAppDownLoadPath(Context context, String name) {
        // Hashing the name gives a fixed-form file name for any input. The ".temp" suffix is what
        // getDownloadFiles uses to hide in-progress entries.
        MD5FileNameGenerator md5 = new MD5FileNameGenerator();

        name = md5.generate(name);

        return getAppDownLoadPath(context, false) + "/" + name + ".temp";
    }

    /**
     * 获得文件下载保存地址
     *
     * @param context
     * @param createAutoTimeFile 是否创建一个时间文件名称
     * @return
     */
    public static String getAppDownLoadPath(Context context, boolean createAutoTimeFile) {
        if (createAutoTimeFile) {
            // The name is the current time in milliseconds plus ".temp"; two calls in the same
            // millisecond get the same path.
            return SdCardUtil.getCurrAppSaveDir(context, AppDownLoadDir, true) + "/" + new Date().getTime() + ".temp";
        } else {
            return SdCardUtil.getCurrAppSaveDir(context, AppDownLoadDir, true);
        }
    }

    /**
     * 获得apk下载保存地址(使用文件名)
     *
     * @param context
     * @return
     */
    public static String getAppDownLoadAppPath(Context context, String name) {
        // Same hashing and ".temp" naming as getAppDownLoadPath, but under the app update
        // directory.
        MD5FileNameGenerator md5 = new MD5FileNameGenerator();

        name = md5.generate(name);

        return getAppDownLoadAppPath(context, false) + "/" + name + ".temp";
    }

    /**
     * 获得apk下载保存地址
     *
     * @param context
     * @param createAutoTimeFile 是否创建一个时间文件名称
     * @return
     */
    public static String getAppDownLoadAppPath(Context context, boolean createAutoTimeFile) {
        if (createAutoTimeFile) {
            return SdCardUtil.getCurrAppSaveDir(context, AppDownLoadAppDir, true) + "/" + new Date().getTime() + ".temp";
        } else {
            return SdCardUtil.getCurrAppSaveDir(context, AppDownLoadAppDir, true);
        }
    }


    /**
     * 获取一个默认的渐变动画
     *
     * @return
     */
    public static AnimationSet getAnimationSet() {
        // Defaults to a 500 ms fade.
        return getAnimationSet(500);
    }

    /**
     * 获取一个渐变动画
     *
     * @return
     */
    public static AnimationSet getAnimationSet(long time) {
        AnimationSet animationSet = new AnimationSet(true);
        // Fades from fully transparent to fully opaque over the given milliseconds.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(time);
        // 将这些添加到动画集合中
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * 获取一个线性插值的动画
     *
     * @param context
     * @param resId   动画文件R.anim.rotate_360
     * @return
     */
    public static Animation getAnimationFromResId(Context context, int resId) {
        Animation operatingAnim = AnimationUtils.loadAnimation(context, resId);
        // A linear interpolator replaces whatever the resource declared, so the animation runs at
        // constant speed.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        return operatingAnim;
    }

    /**
     * 通过路径获取该文件是否在下载任务中
     *
     * @param url 地址
     * @return
     */
    public static boolean existsDownloadFile(String url) {
        // Goes through getDownloadFiles, so rows hidden there (".temp" paths) or deleted there
        // count as absent.
        DownloadDbModel downloadDbModel = getDownloadFile(url);
        return downloadDbModel != null;
    }

    /**
     * 通过路径获取下载文件
     *
     * @param url 地址
     * @return
     */
    public static DownloadDbModel getDownloadFile(String url) {
        // Takes the first case-insensitive URL match in getDownloadFiles order. No list, no match,
        // or any exception (such as a row with a null url) gives null.
        try {
            List<DownloadDbModel> list = getDownloadFiles();
            if (list != null) {
                Iterator<DownloadDbModel> iterator = list.iterator();
                while (iterator.hasNext()) {
                    DownloadDbModel model = iterator.next();
                    if (model.url.equalsIgnoreCase(url)) {
                        return model;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage() + "");
        }
        return null;
    }

    /**
     * 获取下载文件状态
     *
     * @param Tag
     * @return
     */
    public static DownloadDbModel getDownloadFileForTag(String Tag) {
        DownloadDbModel model = null;
        try {

            // Queries the table directly, so unlike getDownloadFile it also finds ".temp" and
            // incomplete rows; null on no row or error.
            model = getDB().findFirst(Selector.from(DownloadDbModel.class).where("tag", "==", Tag));

        } catch (Exception e) {
            LogUtils.e(e.getMessage() + "");
        }
        return model;
    }

    /**
     * 获得所有已下载文件
     *
     * @return
     */
    public static List<DownloadDbModel> getDownloadFiles() {
        List<DownloadDbModel> list = null;
        try {
            List<DownloadDbModel> removeList = new ArrayList<DownloadDbModel>();
            List<DownloadDbModel> tempList = new ArrayList<DownloadDbModel>();
            // The true flag orders by updateTime descending, so the newest rows come first.
            List<DownloadDbModel> list1 = getDB().findAll(Selector.from(DownloadDbModel.class).orderBy("updateTime", true));
            //过滤没有下载成功的问件
            if (list1 != null && list1.size() > 0) {
                for (DownloadDbModel item : list1) {
                    File file = new File(item.path);
                    // Completed rows whose file no longer exists are deleted from the database as
                    // a side effect of this read.
                    if (file.exists() == false && item.isComplete == true) {
                        LogUtils.e("移除数据:" + item.name);
                        removeList.add(item);
                    } else if (file.getName().indexOf(".temp") >= 0) {
                        tempList.add(item);
                    }

                }
                //移除列表
                if (removeList.size() > 0) {
                    getDB().deleteAll(removeList);
                    list1.removeAll(removeList);
                }
                //移除.TEMP文件
                if (tempList.size() > 0) {
                    list1.removeAll(tempList);
                }

                // An empty result or any exception yields null rather than an empty list, so
                // callers must check for null.
                if (list1.size() > 0) {
                    list = list1;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage() + "");
        }
        return list;
    }

    /**
     * 获取当前项目键值对
     *
     * @return
     */
    public static UIKeyValueSet getAppKeyValueSet() {
        // Null until onCreate has created the store.
        return mAppKeyValueSet;
    }

}
