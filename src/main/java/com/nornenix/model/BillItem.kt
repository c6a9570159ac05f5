package com.nornenix.model

/**
 * A bill shown as a checkbox by BillCheckAdapter.
 */
class BillItem {
    var title: String? = null
    var amount: String? = null
}
