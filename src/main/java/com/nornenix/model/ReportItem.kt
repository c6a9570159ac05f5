package com.nornenix.model

/**
 * One row of the settlement or wallet report.
 */
class ReportItem {
    var amount: String = ""
    var transactionId: String = ""
    var date: String = ""
    var accountNo: String = ""
    var status: String = ""
    var bankRefNo: String = ""
    var transferMode: String = ""
    var ifsc: String = ""
    var charge: String = ""
    var message: String = ""
}
