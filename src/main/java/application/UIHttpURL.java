package application;

import com.example.menhoo.toollibrary.common.assist.Check;

import java.util.HashMap;
import java.util.Map;

public class UIHttpURL {
    private static String web_site;
    private static String ip;


    public static void setWebSite(String IPAndPort) {
        if ((IPAndPort.indexOf("http://") == -1) && (IPAndPort.indexOf("https://") == -1) && (IPAndPort.indexOf("file://") == -1)) {
            web_site = "http://" + IPAndPort.replace("http://", "");
        } else {
            web_site = IPAndPort;
        }
    }

    public static String getWebSiteFullUrl(String path) {
        String url_ = path;
        if ((url_.indexOf("http://") == -1) && (url_.indexOf("https://") == -1) && (url_.indexOf("file://") == -1)) {
            if (!Check.isEmpty(web_site)) {
                url_ = web_site + "/" + path;
            }
        }
        return url_;
    }

    public static String getWebSiteFullUrl() {
        return web_site;
    }

    public static String getWebSiteFullUrl(String path, Map<String, String> params) {
        String url_ = getWebSiteFullUrl(path);
        if (url_.indexOf("file://") == -1) {
            if ((params != null) && (params.size() > 0)) {
                String str_pram = "";
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    str_pram = str_pram + key + "=" + value;
                    str_pram = str_pram + "&";
                }

                int len = path.lastIndexOf("?");
                if (len < 0) {
                    url_ = url_ + "?" + str_pram;
                } else {
                    // A path that already ends in '&' takes the pairs directly, which avoids '&&'.
                    if (url_.endsWith("&")) {
                        url_ = url_ + str_pram;
                    } else {
                        url_ = url_ + "&" + str_pram;
                    }
                }
            }
            if (url_.endsWith("&")) {
                url_ = url_.substring(0, url_.length() - 1);
            }
        }
        return url_;
    }

    public static String getUrl(String path, Map<String, String> params) {
        String url_ = path;
        if ((params != null) && (params.size() > 0)) {
            String str_pram = "";
            for (String key : params.keySet()) {
                String value = params.get(key);
                str_pram = str_pram + key + "=" + value;
                str_pram = str_pram + "&";
            }

            int len = path.lastIndexOf("?");
            if (len < 0) {
                url_ = url_ + "?" + str_pram;
            } else {
                if (url_.endsWith("&")) {
                    url_ = url_ + str_pram;
                } else {
                    url_ = url_ + "&" + str_pram;
                }
            }
        }
        if (url_.endsWith("&")) {
            url_ = url_.substring(0, url_.length() - 1);
        }
        return url_;
    }

    /**
     * 获取url应用参数
     *
     * @param fullUrl
     * @return
     */
    public static Map<String, String> getUrlParameters(String fullUrl) {
        // Returns null when there is no '?' or nothing gets stored. "k=v" stores k→v, and "k" or
        // "k=" stores k→"". Parts that split into three or more pieces, such as "a=b=c", are
        // dropped. A repeated key keeps its last value.
        Map<String, String> parmMap = null;
        int startIndex = fullUrl.indexOf("?");
        if (startIndex >= 0) {
            parmMap = new HashMap<String, String>();
            String s = null;
            try {
                s = fullUrl.substring(startIndex + 1);
            } catch (Exception e) {
                return null;
            }

            String[] parm_s = s.split("&");
            for (int i = 0; i < parm_s.length; i++) {
                String temp_parm = parm_s[i];

                String[] parm_ = null;
                if (temp_parm != null) {
                    parm_ = temp_parm.split("=");
                }
                if (parm_ != null) {
                    if (parm_.length == 2) {
                        parmMap.put(parm_[0], parm_[1]);
                    } else if (parm_.length == 1) {
                        parmMap.put(parm_[0], "");
                    }
                }
            }

            if (parmMap.size() == 0) {
                parmMap = null;
            }
        }
        return parmMap;
    }

}
