// Stand-in for the EZ Open SDK (a camera cloud and device client no registry serves).
package com.videogo.util;

import java.util.Date;

public class DateTimeUtil {
    public static Date getNow() {
        return new Date();
    }
}
