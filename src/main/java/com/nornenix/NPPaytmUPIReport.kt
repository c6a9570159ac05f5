package com.nornenix

/**
 * The UPI payment report (opened from the home menu; shows its title).
 */
class NPPaytmUPIReport : NPPlainPage() {

    override fun pageTitle(): String = getString(R.string.np_paytmupirpt)
}
