package com.nornenix

/**
 * A utility service (opened from a utility category; shows its title).
 */
class NPUtilityService : NPPlainPage() {

    override fun pageTitle(): String = getString(R.string.utility)
}
