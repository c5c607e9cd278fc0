package kd.tmc.fbp.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * @Description 判空工具类
 */
public class EmptyUtil {

    /** Whether the value is null, or an empty string, collection, map or array. */
    public static boolean isEmpty(Object value) {
        return value == null
                || value instanceof CharSequence && ((CharSequence) value).length() == 0
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof Map && ((Map<?, ?>) value).isEmpty()
                || value instanceof Object[] && ((Object[]) value).length == 0;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
