/*
 * Two static helpers: one starts a StringBuilder from text, the other concatenates text and
 * suffix.
 */
package text.util;

/**
 * 字符串拼接工具
 */
public class StringUtils {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String append(String text, String suffix) {
        return new StringBuilder(text).append(suffix).toString();
    }
}
