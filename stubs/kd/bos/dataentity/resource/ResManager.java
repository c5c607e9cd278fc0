/* Stand-in for the host platform: localized texts; this one gives the text itself, formatted with the args when there are any. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
