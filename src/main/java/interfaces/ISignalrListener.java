/*
 * Callbacks for a live connection: start carries a connection id, stop carries nothing extra,
 * online refresh carries a string, and the rest carry JSONObject payloads.
 */
package interfaces;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public interface ISignalrListener {
    void OnStart(Context context, Intent intent, String connId);
    void OnStop(Context context, Intent intent);
    void OnRefreshOnline(Context context, Intent intent, String message);
    void OnMessage(Context context, Intent intent, JSONObject jsonMessage);
    /**
     * Online and offline events both pass the user as a JSONObject, not as a plain id string.
     */
    void HasUserOnline(Context context, Intent intent, JSONObject userID);
    void HasUserOffline(Context context, Intent intent, JSONObject userID);
    void HasCvnUpdate(Context context, Intent intent, JSONObject jsonCvn);
}
