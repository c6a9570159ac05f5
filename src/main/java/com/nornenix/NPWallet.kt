package com.nornenix

/**
 * The AEPS wallet (opened from the home menu; shows its title).
 */
class NPWallet : NPPlainPage() {

    override fun pageTitle(): String = getString(R.string.wallet)
}
