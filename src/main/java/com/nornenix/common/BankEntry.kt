package com.nornenix.common

/**
 * One bank of the AEPS bank list: its IIN (sent as BIN) and its name (sent as BNM).
 */
class BankEntry {
    var iin: Long = 0L
    var bankName: String? = null

    /** The bank list's filter and rows show the name. */
    override fun toString(): String {
        return bankName ?: ""
    }
}
