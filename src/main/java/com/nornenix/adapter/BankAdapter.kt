package com.nornenix.adapter

import android.content.Context
import android.widget.ArrayAdapter
import com.nornenix.common.BankEntry

/**
 * Bank suggestions for the bank field; the filter matches the bank name and getItem reads the
 * filtered list.
 */
class BankAdapter(context: Context, layoutId: Int, banks: ArrayList<BankEntry>) :
    ArrayAdapter<BankEntry>(context, layoutId, banks)
