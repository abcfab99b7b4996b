/*
 * Checks how IMMessageDBModel is built from a server message JSON and how getFileInfo reads an
 * attachment out of the message's DecContext. The @Before method signs in as E001. message() then
 * builds one complete message, and each case varies a single thing: a removed key, the
 * MessageType, or the DecContext text that file() produces. The assertions expect fields read
 * before a missing key to keep their values and later ones to stay null. They also expect file
 * info only from a File message whose DecContext is a well-formed attachment whose Size is a
 * number.
 */
package model;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import application.AppApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** Message parsing and file info: the rules the chat's history, pushes and file rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class IMMessageDBModelTest {

    @Before
    public void signedIn() {
        // The constructor copies this user's EmplID into CurrUserID, so the user must be set
        // before any model is built.
        LoginUser user = new LoginUser();
        user.EmplID = "E001";
        AppApplication.setUser(user);
    }

    static JSONObject message(String type, String dec) throws Exception {
        JSONObject m = new JSONObject();
        // Keys and values are flattened in pairs, each key at an even index and its value right
        // after it; DecContext takes the dec argument, while Context is a fixed "c".
        String[] kv = {"ID", "M1", "MessageType", type, "Context", "c", "SenderType", "Employee", "GroupID", "G001",
                "CreateTimeToString", "2026-12-01 09:01:30", "SenderID", "E003", "Device", "pc", "ImgUrl", "img", "DecContext", dec,
                "CreateTimeToShortString", "12-01 09:01", "ShortTime", "09:01", "SendStatus", "0", "SenderName", "王五"};
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String file(String size, String info) {
        // Size and Info are pasted in raw, so "2048" becomes a JSON number, "\"2 KB\"" a JSON
        // string, and "null" a JSON null.
        return "{\"ID\":\"A1\",\"MD5\":\"x\",\"Name\":\"photo.png\",\"Size\":" + size + ",\"Ext\":\"png\",\"Status\":1,\"Percentage\":100,\"Info\":" + info + "}";
    }

    @Test
    public void messageIsParsedForTheSignedInUserAndAMissingKeyLeavesTheRestUnset() throws Exception {
        JSONObject json = message("Text", "收到");
        IMMessageDBModel m = new IMMessageDBModel(json);
        assertEquals("收到", m.DecContext);
        assertEquals("王五", m.SenderName);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 09:01:30"), m.CreateTime);
        assertEquals("E001", m.CurrUserID);
        // Two models built from the same JSON get different UIDs, so UID is generated per instance
        // rather than read from the message.
        assertNotEquals(m.UID, new IMMessageDBModel(json).UID);

        // Without Device, SenderID is still read but DecContext and CurrUserID stay null.
        json.remove("Device");
        m = new IMMessageDBModel(json);
        assertEquals("E003", m.SenderID);
        assertNull(m.DecContext);
        assertNull(m.CurrUserID);
    }

    @Test
    public void fileInfoIsReadFromAFileMessageOnly() throws Exception {
        IMFileModel f = new IMMessageDBModel(message("File", file("2048", "{\"Width\":300,\"Height\":450,\"RealWidth\":600,\"RealHeight\":900}"))).getFileInfo();
        assertEquals("A1 photo.png png 2048", f.ID + " " + f.Name + " " + f.Ext + " " + f.Size);
        assertEquals("300 450 600 900", f.Info.Width + " " + f.Info.Height + " " + f.Info.RealWidth + " " + f.Info.RealHeight);

        // With no RealWidth and RealHeight in Info, they are expected to fall back to Width and
        // Height, 300 and 450.
        f = new IMMessageDBModel(message("File", file("2048", "{\"Width\":300,\"Height\":450}"))).getFileInfo();
        assertEquals("300 450", f.Info.RealWidth + " " + f.Info.RealHeight);
        // A null Info leaves only Info null; the rest of the file info is still returned.
        assertNull(new IMMessageDBModel(message("File", file("2048", "null"))).getFileInfo().Info);

        // The same valid attachment gives nothing when the message type is Text.
        assertNull(new IMMessageDBModel(message("Text", file("2048", "null"))).getFileInfo());
        // A Size of "2 KB" (a string, not a number) makes the whole file info null.
        assertNull(new IMMessageDBModel(message("File", file("\"2 KB\"", "null"))).getFileInfo());
        // Plain text in DecContext is not an attachment, so there is no file info.
        assertNull(new IMMessageDBModel(message("File", "photo.png")).getFileInfo());
    }
}
