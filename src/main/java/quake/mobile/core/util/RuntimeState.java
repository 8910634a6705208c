package quake.mobile.core.util;

/**
 * 运行状态
 */
public class RuntimeState {

    /**
     * 运行模式，0 为普通模式
     */
    public static int mode = 0;
}
