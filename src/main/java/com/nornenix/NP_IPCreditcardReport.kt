package com.nornenix

/**
 * The credit card payment report (opened from the home menu; shows its title).
 */
class NP_IPCreditcardReport : NPPlainPage() {

    override fun pageTitle(): String = getString(R.string.np_creditippayrpt)
}
