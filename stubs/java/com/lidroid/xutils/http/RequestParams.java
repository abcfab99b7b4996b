// Stand-in for xUtils 2 (not served): query string parameters and multipart body parts of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    final List<String[]> queryParams = new ArrayList<String[]>();
    /**
     * Keyed by name, so adding the same name twice keeps only the last value; xUtils keeps body
     * parameters in a list, duplicates included.
     */
    final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
    final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    /**
     * Goes into the url's query string, also for a POST.
     */
    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    String appendQueryString(String url) {
        StringBuilder sb = new StringBuilder(url);
        for (String[] param : queryParams) {
            char last = sb.charAt(sb.length() - 1);
            if (last != '?' && last != '&') {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&');
            }
            sb.append(encode(param[0])).append('=').append(param[1] == null ? "" : encode(param[1]));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
