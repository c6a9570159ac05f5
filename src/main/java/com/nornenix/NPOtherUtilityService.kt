package com.nornenix

/**
 * An other-utility service (opened from a utility category; shows its title).
 */
class NPOtherUtilityService : NPPlainPage() {

    override fun pageTitle(): String = getString(R.string.otherutility)
}
