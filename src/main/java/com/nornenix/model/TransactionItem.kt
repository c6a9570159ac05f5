package com.nornenix.model

/**
 * One utility transaction of the transaction report; the utility category list uses only
 * serviceName and serviceType.
 */
class TransactionItem {
    var amount: String = ""
    var serviceName: String = ""
    var transactionId: String = ""
    var customerNo: String = ""
    var transactionDate: String = ""
    var statusMessage: String = ""
    var status: String = ""
    var serviceId: String = ""
    var providerId: String = ""
    var operatorId: String = ""
    var serviceType: String = ""
}
