package model;

import org.junit.Test;

import fragment.APP;
import fragment.Contacts;
import fragment.IM2;
import fragment.MY;
import fragment.WebHtml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TabModelTest {

    static TabModel tab(String code, String name, String permisson) {
        TabModel t = new TabModel();
        t.code = code;
        t.name = name;
        t.permisson = permisson;
        return t;
    }

    /** A tab's screen: by code ignoring case, else by name; no code gives none, anything else a web page. */
    @Test
    public void tabMapping() {
        assertEquals(IM2.class, tab("im", "x", null).getFragment());
        assertEquals(Contacts.class, tab("PEOPLE", "x", null).getFragment());
        assertEquals(MY.class, tab("other", "我", null).getFragment());
        assertEquals(APP.class, tab("Apps", "x", null).getFragment());
        assertEquals(WebHtml.class, tab("Notice", "公告", null).getFragment());
        assertNull(tab("", "联系人", null).getFragment());
    }

    /** Permissons are split on "/"; none set gives null. */
    @Test
    public void permissons() {
        assertArrayEquals(new String[]{"none", "edit"}, tab("IM", "对话", "none/edit").getPermissons());
        assertNull(tab("IM", "对话", "").getPermissons());
        assertNull(tab("IM", "对话", null).getPermissons());
    }
}
