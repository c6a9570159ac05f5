package com.nornenix.adapter

/**
 * Implemented by a screen that hosts BillCheckAdapter; receives the amounts of the checked bills.
 */
interface npcheckedlist {
    fun onCheckedListChanged(list: ArrayList<String>)
}
