/*
 * Receives the app-local network-state broadcast sent by AndroidNetConnectionChangeStateReceiver.
 * It passes that broadcast's availability flag and message, together with a Wi-Fi flag read at
 * receive time, to the run hook. Subclasses override run, because the base version does nothing.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

import com.example.menhoo.toollibrary.common.assist.Network;
import com.lidroid.xutils.util.LogUtils;

/**
 * 网络状态接收器：主要的网络状态接收器，所有的网络状态变更发布的消息都经过该接收器。
 * 本地发布的Action：.Receiver.NetStateReceiver
 * <p/>
 * 本地发布的变更分两步，第一步注册AndroidNetConnectionChangeStateReceiver(Android系统网络边改广播)，
 * 第二步在AndroidNetConnectionChangeStateReceiver里重新广播NetStateReceiver(本地发布的网络状态变更)，
 * 在NetStateReceiver里注册该广播，在onReceive方法里接收run方法
 */
public class NetStateReceiver extends BroadcastReceiver {

    public static final String Action = UIApplication.PackageName + ".Receiver." + "NetStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Action.equals(intent.getAction())){
            /**
             * 网络状态信息：1）网络是否可用，2）网络类型是否是wifi，3）提示消息
             */
            //网络类型是否为wifi
            boolean isWifi = Network.isWifi(context);
            //默认消息
            String message = null;
            //获取消息和网络是否可用的标志
            try {
                // Defaults to false when the extra is missing, so a broadcast without it is
                // reported as having no network.
                boolean isNetworkAvailable = intent.getBooleanExtra("isNetworkAvailable", false);
                message = intent.getStringExtra("message");
                // isWifi is queried from Network here rather than carried in the intent, so it
                // reflects the moment of receipt. Exceptions thrown by an overriding run are also
                // caught and logged below.
                run(context,intent,isWifi,isNetworkAvailable, message);
            }catch (Exception ex){
              LogUtils.e("NetStateReceiver error:" + ex.getMessage());
            }
        }
    }

    /**
     * 网络变化（可用，不可用）时执行的方法
     * @param intent
     * @param isWifi 是否是wifi网络
     * @param isNetworkAvailable 网络是否可用
     * @param message  提示消息
     */
    public void run(Context context, Intent intent, boolean isWifi, boolean isNetworkAvailable, String message) {}

}
