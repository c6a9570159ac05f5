package com.nornenix

/**
 * The AEPS settings (opened from the home menu; shows its title).
 */
class NPSettingsList : NPPlainPage() {

    override fun pageTitle(): String = getString(R.string.npsettings)
}
