/*
 * Describes one app tab or application entry, stored through DbModel. Defaults fit a web-page tab:
 * type "html", placeholder icons, size "0M", a version and a description. getFragment picks the
 * screen class that shows the tab, and getPermissons splits the permission string into parts.
 */
package model;

import com.example.menhoo.toollibrary.common.assist.Check;

import fragment.APP;
import fragment.Contacts;
import fragment.IM2;
import fragment.MY;
import fragment.WebHtml;

import menhoo.com.i8officelibrary.R;

public class TabModel extends DbModel {


    public String code;
    public String name;
    public int icon = R.mipmap.icn_close;
    public int icon_sel = R.mipmap.icn_close;
    public String iconUrl;
    public String htmlUrl;
    public String type = "html";
    public boolean isShow = true;
    public String permisson;
    public String size = "0M";
    public String version = "1.0.0.1";
    public String desc = "应用";

    @Override
    public String toString() {
        return "TabModel{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", icon=" + icon +
                ", icon_sel=" + icon_sel +
                ", iconUrl='" + iconUrl + '\'' +
                ", htmlUrl='" + htmlUrl + '\'' +
                ", type='" + type + '\'' +
                ", isShow=" + isShow +
                ", permisson='" + permisson + '\'' +
                ", size='" + size + '\'' +
                ", version='" + version + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }

    public String[] getPermissons() {
        // Splits on "/", so "read/write" gives {"read", "write"}. Gives null when Check.isEmpty
        // holds for permisson.
        return Check.isEmpty(this.permisson) ? null : this.permisson.split("/");
    }

    /**
     * 获取TabModel对应的Fragment
     */
    public Class getFragment() {
        // IM IM2 聊天
        if (Check.isEmpty(this.code)) {
            return null;
        } else if (this.code.equalsIgnoreCase("IM") ||
                this.name.equalsIgnoreCase("对话")) {
            return IM2.class;
        }

        // People 联系人
        else if (this.code.equalsIgnoreCase("People") ||
                this.name.equalsIgnoreCase("联系人")) {
            return Contacts.class;
        }

        // My 我
        else if (this.code.equalsIgnoreCase("My") ||
                this.name.equalsIgnoreCase("我")) {
            return MY.class;
        }

        // APP 应用
        else if (this.code.equalsIgnoreCase("Apps") || this.name.equalsIgnoreCase("应用")) {
            return APP.class;
        }

        // WebHtml 加载网页/本地文件
        return WebHtml.class;
    }


}
