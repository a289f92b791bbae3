/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.wg.wagua;

public final class Manifest {
    public final static class permission {
        public final static String wagua =
            "getui.permission.GetuiService.com.wg.wagua";
    }
}
