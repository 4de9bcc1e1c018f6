// Stand-in for the game SDK's string helper.
package cc.sylerel.framework.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
