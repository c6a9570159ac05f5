package com.nornenix

/**
 * A complaint reason: id is sent as SREAS, name is shown in the reason spinner.
 */
class ComplaintDesc {
    var id: String = ""
    var name: String = ""

    override fun toString(): String {
        return name
    }
}
