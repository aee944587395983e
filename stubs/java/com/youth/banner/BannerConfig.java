/** Stand-in for banner 1.x (com.youth.banner): the style and gravity constants callers pass. */
package com.youth.banner;

public final class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int CENTER = 6;
}
