/*
 * Entry screen of the AEPS module. onCreate copies the host app's launch extras into AppUtils,
 * sets the title, and fills two service tiles and a three-column menu grid. A service tile passes
 * its own title to openService. openService asks the backend for the agent's 2FA state and, from
 * the reply, opens the 2FA screen, NPAeps or NPAdharpay, then finishes this page.
 */
package com.nornenix

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornenix.adapter.MenuAdapter
import com.nornenix.callback.ResponseCallback
import com.nornenix.common.AppUtils
import com.nornenix.model.MenuItem2
import org.json.JSONException
import org.json.JSONObject

/**
 * Home of the AEPS module. The host app opens it with the session in its extras, which are kept
 * in AppUtils for every screen of the module. The AEPS and Aadhaar Pay tiles first ask for the
 * agent's 2FA state; the other tiles are routed by MenuAdapter.
 */
class NPHomePage : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_homepage)

        // Screens of the module come back here without extras; the stored session then stays.
        if (intent.hasExtra("sesionkey")) {
            // An extra that is present but null is stored as "" rather than null.
            AppUtils.setSessionId(intent.getStringExtra("sesionkey") ?: "")
            AppUtils.setAsKey(intent.getStringExtra("accesskey") ?: "")
            AppUtils.setUrl(intent.getStringExtra("URL") ?: "")
            // A missing colour keeps the one already stored, which at first is the AppUtils
            // default.
            AppUtils.setThemeColor(intent.getStringExtra("Colour") ?: AppUtils.getThemeColor())
            AppUtils.setLatitude(intent.getStringExtra("Latitude") ?: "")
            AppUtils.setLongitude(intent.getStringExtra("Longitude") ?: "")
            AppUtils.setDialogTitle(intent.getStringExtra("app_name") ?: "")
            AppUtils.setServiceType(intent.getStringExtra("Sertype") ?: "")
            // This screen only ever sets the flag to true and never clears it.
            AppUtils.setExternalCall(true)
        }
        applyThemeColor()
        // An empty host name leaves the activity's default title.
        if (AppUtils.getDialogTitle() != "") {
            title = AppUtils.getDialogTitle()
        }

        // The tile's title is also the key that openService compares with R.string.aeps, so only
        // this tile's text leads to NPAeps.
        bindServiceTile(R.id.np_tileaeps, getString(R.string.aeps), R.drawable.npmenu_aeps)
        bindServiceTile(R.id.np_tileadharpay, getString(R.string.aadharpay), R.drawable.npmenu_aadharpay)

        // Items appear in list order. Thirteen tiles in three columns give four full rows and one
        // tile on a fifth row.
        val items = arrayListOf(
            MenuItem2(getString(R.string.utility), R.drawable.npmenu_utility),
            MenuItem2(getString(R.string.wallet), R.drawable.npmenu_wallet),
            MenuItem2(getString(R.string.report), R.drawable.npmenu_report),
            MenuItem2(getString(R.string.walletreport), R.drawable.npmenu_walletreport),
            MenuItem2(getString(R.string.utilityreport), R.drawable.npmenu_utilityreport),
            MenuItem2(getString(R.string.npotherutilityreport), R.drawable.npmenu_otherutilityreport),
            MenuItem2(getString(R.string.np_settlemntrpt), R.drawable.npmenu_settlementreport),
            MenuItem2(getString(R.string.aepsreport), R.drawable.npmenu_aepsreport),
            MenuItem2(getString(R.string.np_aadharpayrpt), R.drawable.npmenu_aadharpayreport),
            MenuItem2(getString(R.string.np_creditippayrpt), R.drawable.npmenu_creditcardreport),
            MenuItem2(getString(R.string.np_paytmupirpt), R.drawable.npmenu_upireport),
            MenuItem2(getString(R.string.npsettings), R.drawable.npmenu_settings),
            MenuItem2(getString(R.string.nprefresh), R.drawable.npmenu_refresh)
        )
        val menu = findViewById<RecyclerView>(R.id.np_rvmenu)
        menu.layoutManager = GridLayoutManager(this, 3)
        menu.adapter = MenuAdapter(this, items)
    }

    /**
     * Fills one included tile layout through its item_text and item_image views. A tap then calls
     * openService with the same title the tile shows.
     */
    private fun bindServiceTile(tileId: Int, title: String, icon: Int) {
        val tile = findViewById<View>(tileId)
        tile.findViewById<TextView>(R.id.item_text).text = title
        tile.findViewById<ImageView>(R.id.item_image).setImageResource(icon)
        tile.setOnClickListener { openService(title) }
    }

    /**
     * Asks for the agent's 2FA state. A pending registration (Method "10") or authentication
     * ("11") opens NPAepsFAAuthentication, which goes on to the service named by nextpagenm;
     * otherwise the service opens directly.
     */
    private fun openService(pageName: String) {
        callWebService("<REQTYPE>NPWAFAS</REQTYPE>", "NPWA_AgentFAStatus", "AppService.asmx", this, object : ResponseCallback {
            override fun onResponse(jsonObject: JSONObject) {
                try {
                    // With STCODE 0, STMSG must be an object holding METHOD, AANO and MOB. With
                    // any other code, STMSG is the error text shown below.
                    if (jsonObject.getInt("STCODE") == 0) {
                        val state = jsonObject.getJSONObject("STMSG")
                        val method = state.getString("METHOD")
                        val intent: Intent
                        // The 2FA screen gets the reply's AANO and MOB (under the key Mob), the
                        // METHOD, and the tile title as nextpagenm.
                        if (method == "10" || method == "11") {
                            intent = Intent(this@NPHomePage, NPAepsFAAuthentication::class.java)
                            intent.putExtra("AANO", state.getString("AANO"))
                            intent.putExtra("Mob", state.getString("MOB"))
                            intent.putExtra("Method", method)
                            intent.putExtra("nextpagenm", pageName)
                        } else if (pageName == getString(R.string.aeps)) {
                            intent = Intent(this@NPHomePage, NPAeps::class.java)
                            intent.putExtra("pagenm", "Home")
                        } else {
                            intent = Intent(this@NPHomePage, NPAdharpay::class.java)
                            intent.putExtra("pagenm", "Home")
                        }
                        startActivity(intent)
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                        // This home instance leaves the back stack. NPPlainPage screens start a
                        // new NPHomePage when back is pressed.
                        finish()
                    } else {
                        // If STMSG is missing, getString throws and the generic error is shown
                        // instead.
                        showMessage(this@NPHomePage, jsonObject.getString("STMSG"), R.drawable.nperror)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A missing or mistyped field, STCODE included, ends here, and no screen is
                    // opened.
                    showMessage(this@NPHomePage, getString(R.string.nperror_occured), R.drawable.nperror)
                }
            }
        })
    }
}
