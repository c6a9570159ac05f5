package com.allmodulelib;

import com.allmodulelib.models.MenuItem2;

import java.util.ArrayList;

/**
 * Levels of the signed-in member (screens compare userLevel >= levelLimit for the recharge
 * menu) and the home page tiles.
 */
public class AppState {
    public static int userLevel;
    public static int levelLimit;
    public static ArrayList<MenuItem2> menuItems;
}
