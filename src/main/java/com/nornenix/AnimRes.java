package com.nornenix;

/**
 * Screen transitions of the AEPS module (the same values as R.anim).
 */
public final class AnimRes {
    public static final int pull_in_left = R.anim.pull_in_left;
    public static final int pull_in_right = R.anim.pull_in_right;
    public static final int push_out_left = R.anim.push_out_left;
    public static final int push_out_right = R.anim.push_out_right;
}
