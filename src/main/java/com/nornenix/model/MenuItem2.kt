package com.nornenix.model

/**
 * A tile of the AEPS home menu: its title, which MenuAdapter matches against the menu strings,
 * and its icon drawable.
 */
class MenuItem2(val title: String?, val icon: Int)
