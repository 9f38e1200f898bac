package com.galtenor.kxqp.util;

/** Names of the icons the app ships for packages. */
public class IconNameUtil {
    /** The name of the drawable the app ships as the package's icon, e.g. "icon_com_tencent_mm". */
    public static String getDefaultIconName(String pkg) {
        return "icon_" + pkg.replace('.', '_');
    }
}
