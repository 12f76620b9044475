// Stand-in for the R class of the Presage ad SDK, which Unity's build generates.
package io.presage;

public final class R {
    public static final class attr {
        public static final int actionBarDivider = android.R.attr.actionBarDivider;
    }
}
