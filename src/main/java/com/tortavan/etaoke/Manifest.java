/*
 * Holds the push service permission string as a constant in a nested permission class.
 */
package com.tortavan.etaoke;

public final class Manifest {
    public static final class permission {
        /**
         * 推送应用权限
         */
        public static final String etaoke = "getui.permission.GetuiService.com.tortavan.etaoke";
    }
}
