package com.velnotix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class xml {
        public static final int changelog=0x7f070003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0013;
        public static final int AppTheme=0x7f0c00a0;
    }
    public static final class string {
        public static final int changelog_close=0x7f09003b;
        public static final int title_changelog=0x7f09003c;
    }
}
