package app.util;

/**
 * 应用常量
 */
public class Constants {

    /**
     * 调试输出级别，0 为不输出
     */
    public static int value = 0;
}
