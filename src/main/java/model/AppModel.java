package model;

import application.HttpUrlConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App entry tab; adds only a sort key, kept as text.
 */
public class AppModel extends TabModel {
    public String sort;

    public AppModel() {
    }

    /**
     * 通过 JSON对象(GetMobileApps.ashx 的一项) 生成 AppModel. Every key is required: a missing one
     * throws. Icon is site-relative and is resolved to a full URL here.
     */
    public AppModel(JSONObject appJson) throws JSONException {
        code = appJson.getString("Code");
        name = appJson.getString("Name");
        type = appJson.getString("Type");
        htmlUrl = appJson.getString("Url");
        iconUrl = HttpUrlConstant.getWebSiteFullUrl(appJson.getString("Icon"));
    }
}
