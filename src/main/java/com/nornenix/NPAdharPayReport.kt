package com.nornenix

/**
 * The Aadhaar Pay report (opened from the home menu; shows its title).
 */
class NPAdharPayReport : NPPlainPage() {

    override fun pageTitle(): String = getString(R.string.np_aadharpayrpt)
}
