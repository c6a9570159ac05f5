package com.nornenix

/**
 * The AEPS reports list (opened from the home menu; shows its title).
 */
class NPReportList : NPPlainPage() {

    override fun pageTitle(): String = getString(R.string.report)
}
