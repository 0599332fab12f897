package com.cysanor.common.utils;

import java.util.Date;

public class DateCompare {

    /** True when date a lies before date b, both written in pattern; false if one can't be read. */
    public static boolean isBefore(String a, String b, String pattern) {
        Date da = DateUtil.parse(a, pattern);
        Date db = DateUtil.parse(b, pattern);
        // Equal dates give false, as does text that is null or can't be parsed.
        return da != null && db != null && da.before(db);
    }
}
