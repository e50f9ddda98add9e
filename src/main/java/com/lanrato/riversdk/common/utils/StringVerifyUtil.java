/*
 * Null-safe checks on strings and a readable text form of any object for the logs.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Bundle;

import java.util.regex.Pattern;

public class StringVerifyUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Both null, or equal text.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmail(String email) {
        return isNotEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * A new password is accepted when the confirmation repeats it.
     */
    public static boolean isPasswdLegal(String pwd, String confirmPwd) {
        return isNotEmpty(pwd) && pwd.equals(confirmPwd);
    }

    /**
     * "null" for null, the keys and values of a Bundle, otherwise the object's own toString.
     */
    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            StringBuilder builder = new StringBuilder("Bundle{");
            boolean first = true;
            for (String key : bundle.keySet()) {
                if (!first) {
                    builder.append(", ");
                }
                first = false;
                builder.append(key).append('=').append(objectToString(bundle.get(key)));
            }
            return builder.append('}').toString();
        }
        return String.valueOf(object);
    }
}
