/*
 * Builds the home page tile list in two passes over TILES, a table of string and drawable resource
 * pairs. loadMenuItems turns each title resource into a MenuItem2 and stores the new list in
 * AppState.menuItems. loadMenuIcons then walks that shared list and gives item i the image from
 * row i. The passes must run in that order, and the row order of TILES is the order the tiles
 * appear in.
 */
package com.allmodulelib;

import com.allmodulelib.models.MenuItem2;
import com.zenranex.R;

import java.util.ArrayList;

/**
 * Fills the home page tiles. Each title is the string HomeMenuAdapter routes on.
 */
public class AppInitializer {

    /** title string, tile image */
    private static final int[][] TILES = {
            {R.string.lbl_prepaid, R.drawable.tile_lbl_prepaid},
            {R.string.lbl_postpaid, R.drawable.tile_lbl_postpaid},
            {R.string.lbl_dth, R.drawable.tile_lbl_dth},
            {R.string.balancetransfer, R.drawable.tile_balancetransfer},
            {R.string.online_top_up, R.drawable.tile_online_top_up},
            {R.string.addmoney, R.drawable.tile_addmoney},
            {R.string.fancynumber, R.drawable.tile_fancynumber},
            {R.string.txt_reports, R.drawable.tile_txt_reports},
            {R.string.lbl_livesevice, R.drawable.tile_lbl_livesevice},
            {R.string.topuprequest, R.drawable.tile_topuprequest},
            {R.string.topuprequestlist, R.drawable.tile_topuprequestlist},
            {R.string.txt_topup, R.drawable.tile_txt_topup},
            {R.string.txt_mdebit, R.drawable.tile_txt_mdebit},
            {R.string.txt_voucher, R.drawable.tile_txt_voucher},
            {R.string.txt_vouchersummary, R.drawable.tile_txt_vouchersummary},
            {R.string.trnstatus, R.drawable.tile_trnstatus},
            {R.string.txt_complaint, R.drawable.tile_txt_complaint},
            {R.string.txt_complaint_status, R.drawable.tile_txt_complaint_status},
            {R.string.txt_Registration, R.drawable.tile_txt_registration},
            {R.string.dth_activation, R.drawable.tile_dth_activation},
            {R.string.dth_initialization, R.drawable.tile_dth_initialization},
            {R.string.dth_refresh, R.drawable.tile_dth_refresh},
            {R.string.dth_reversal, R.drawable.tile_dth_reversal},
            {R.string.dth_glkkit, R.drawable.tile_dth_glkkit},
            {R.string.offlineservices, R.drawable.tile_offlineservices},
            {R.string.mtransfer, R.drawable.tile_mtransfer},
            {R.string.aepssettelment, R.drawable.tile_aepssettelment},
            {R.string.ecommerce, R.drawable.tile_ecommerce},
            {R.string.redeem, R.drawable.tile_redeem},
            {R.string.whatsapp, R.drawable.tile_whatsapp},
            {R.string.setting, R.drawable.tile_setting},
            {R.string.bus_st, R.drawable.tile_bus_st},
            {R.string.bus_private, R.drawable.tile_bus_private},
            {R.string.flightbooking, R.drawable.tile_flightbooking},
            {R.string.hotelbooking, R.drawable.tile_hotelbooking},
            {R.string.irctc_booking, R.drawable.tile_irctc_booking},
            {R.string.movie_booking, R.drawable.tile_movie_booking},
    };

    /**
     * Needs AppController.onCreate to have run, because getInstance() is read for getString;
     * before that the instance is null and the loop throws NullPointerException.
     */
    public static void loadMenuItems() {
        ArrayList<MenuItem2> items = new ArrayList<>();
        for (int[] tile : TILES) {
            items.add(new MenuItem2(AppController.getInstance().getString(tile[0])));
        }
        // The whole list is swapped at once, so a second call replaces the earlier items, and any
        // images set on them, instead of appending.
        AppState.menuItems = items;
    }

    public static void loadMenuIcons() {
        // Pairs by position: menuItems.get(3) gets TILES[3][1], which is tile_balancetransfer. If
        // menuItems is still null, this throws NullPointerException.
        for (int i = 0; i < AppState.menuItems.size(); i++) {
            AppState.menuItems.get(i).setImage(TILES[i][1]);
        }
    }
}
