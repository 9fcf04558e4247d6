/*
 * Declares permission names as string constants in a nested permission class, so code can refer to
 * them by field.
 */
package com.evtetro.vch;

public final class Manifest {
    public static final class permission {
        /**
         * 百度地图授权使用
         **/
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        public static final String GetuiService = "getui.permission.GetuiService";
        }
    }
