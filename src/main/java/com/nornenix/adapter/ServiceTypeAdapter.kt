package com.nornenix.adapter

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Spinner labels shown in the TextView textViewId of the layout layoutId.
 */
class ServiceTypeAdapter(context: Context, layoutId: Int, textViewId: Int, items: ArrayList<String>) :
    ArrayAdapter<String>(context, layoutId, textViewId, items)
