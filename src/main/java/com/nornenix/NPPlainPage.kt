package com.nornenix

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

/**
 * A screen of the AEPS module opened from the home menu: it shows its title, and back returns to
 * NPHomePage.
 */
abstract class NPPlainPage : MainActivity() {

    /** The screen's title: the text of the tile that opens it. */
    protected abstract fun pageTitle(): String

    protected open fun pageLayout(): Int = R.layout.np_plainpage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(pageLayout())
        applyThemeColor()
        title = pageTitle()
        findViewById<TextView>(R.id.np_tvpagetitle).text = pageTitle()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, NPHomePage::class.java))
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }
}
