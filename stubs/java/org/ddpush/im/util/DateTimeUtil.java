// Stand-in for the ddpush DateTimeUtil (not served): the current date and time as text.
package org.ddpush.im.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    public static String getCurDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
