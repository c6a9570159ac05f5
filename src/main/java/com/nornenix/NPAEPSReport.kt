package com.nornenix

/**
 * The AEPS transaction report (opened from the home menu; shows its title).
 */
class NPAEPSReport : NPPlainPage() {

    override fun pageTitle(): String = getString(R.string.aepsreport)
}
