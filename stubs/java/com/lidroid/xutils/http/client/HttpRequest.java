// Stand-in for xUtils 2 (not served): holds the http methods the requests use.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
