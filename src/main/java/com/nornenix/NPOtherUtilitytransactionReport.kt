package com.nornenix

/**
 * The transactions of the other utility services: the utility report asking for page OTHER.
 */
class NPOtherUtilitytransactionReport : NPUtilitytransactionReport() {

    override fun pageTitle(): String = getString(R.string.npotherutilityreport)

    override fun reportRequest(): String = "<REQTYPE>NPWAUBTR</REQTYPE><PAGENM>OTHER</PAGENM>"
}
