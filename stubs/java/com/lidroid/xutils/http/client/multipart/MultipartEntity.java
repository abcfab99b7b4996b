// Stand-in for xUtils 2 (not served): the multipart body is built by HttpUtils from RequestParams' body parameters, so this holds nothing.
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity {
}
