package application;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** URL joining and query parsing, which every server call, page load and bridge call rests on. */
public class UIHttpURLTest {

    /**
     * Builds an ordered map from alternating key and value arguments; LinkedHashMap keeps
     * insertion order, so the expected query order is fixed. An odd count throws on kv[i + 1].
     */
    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void joinsSiteAndPathAndLeavesFullUrls() {
        UIHttpURL.setWebSite("10.0.0.5:8080");
        assertEquals("http://10.0.0.5:8080", UIHttpURL.getWebSiteFullUrl());
        assertEquals("http://10.0.0.5:8080/Services/Http/Logon.ashx", UIHttpURL.getWebSiteFullUrl("Services/Http/Logon.ashx"));
        assertEquals("https://a.example/x", UIHttpURL.getWebSiteFullUrl("https://a.example/x"));
        UIHttpURL.setWebSite("https://office.example");
        assertEquals("https://office.example/a", UIHttpURL.getWebSiteFullUrl("a"));
    }

    @Test
    public void appendsParametersAfterQuestionMarkOrAmpersand() {
        UIHttpURL.setWebSite("h:1");
        assertEquals("http://h:1/a?k=v&m=n", UIHttpURL.getWebSiteFullUrl("a", map("k", "v", "m", "n")));
        assertEquals("http://h:1/a?x=1&k=v", UIHttpURL.getWebSiteFullUrl("a?x=1", map("k", "v")));
        // A trailing "&" already in the path is not doubled before the new pair.
        assertEquals("http://h:1/a?x=1&k=v", UIHttpURL.getWebSiteFullUrl("a?x=1&", map("k", "v")));
        // A file URL gets no parameters at all.
        assertEquals("file:///sdcard/a.html", UIHttpURL.getWebSiteFullUrl("file:///sdcard/a.html", map("k", "v")));
        // With a null map the trailing "&" is removed and no site is added.
        assertEquals("a?x=1", UIHttpURL.getUrl("a?x=1&", null));
    }

    @Test
    public void splitsQueryKeepingValuesEncoded() {
        // Values stay percent-encoded; a key without "=" maps to ""; a repeated key keeps its last
        // value; a pair with two "=" is dropped.
        Map<String, String> q = UIHttpURL.getUrlParameters("http://www.menhoo.i8jsfunction.com?json=%257B%2522a%2522%257D&flag&b=1&b=2&bad=x=y");
        assertEquals("%257B%2522a%2522%257D", q.get("json"));
        assertEquals("", q.get("flag"));
        assertEquals("2", q.get("b"));
        assertEquals(false, q.containsKey("bad"));
        // A URL with no query gives null, not an empty map.
        assertNull(UIHttpURL.getUrlParameters("http://h/a"));
    }
}
