/*
 * Shares plain text or a web page link into a WeChat chat through the WeChat open SDK. text and
 * html each wrap their content in a WXMediaMessage and pass it to send. send checks that the app
 * is installed, tags the request with a transaction string and sends it to the session scene. When
 * the API object is missing or WeChat is not installed, nothing is sent and a toast is shown
 * instead.
 */
package tools;

import android.graphics.Bitmap;

import application.AppApplication;

import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信分享(会话)
 */
public class WeiXinTool {

    public static void text(String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.description = text;
        send("text", msg);
    }

    public static void html(String title, Bitmap thumb, String webpageUrl, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // The thumbnail is scaled to 120 × 120 with filtering, whatever the source's aspect
            // ratio.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        send("webpage", msg);
    }

    private static void send(String type, WXMediaMessage msg) {
        IWXAPI api = AppApplication.getWeiXinApi();
        if (api == null || !api.isWXAppInstalled()) {
            MessageUtil.showShortToast(AppApplication.getContext(), "请先安装微信");
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type plus the current milliseconds; for example, "webpage" at
        // 1234 ms gives webpage1234.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
