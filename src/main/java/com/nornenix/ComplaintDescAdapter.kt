package com.nornenix

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Shows the complaint reasons by name; the layout's root is the TextView.
 */
class ComplaintDescAdapter(context: Context, layoutId: Int, items: ArrayList<ComplaintDesc>) :
    ArrayAdapter<ComplaintDesc>(context, layoutId, items)
