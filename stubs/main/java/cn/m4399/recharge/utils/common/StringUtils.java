package cn.m4399.recharge.utils.common;

/**
 * Stand-in for the recharge SDK's string helpers (not served by any registry).
 */
public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
