package support.base.app.model;

/**
 * 新浪微博授权用到的常量
 */
public class WeiboConstants {

    /** 授权范围 */
    public static final String SCOPE = "all";
}
