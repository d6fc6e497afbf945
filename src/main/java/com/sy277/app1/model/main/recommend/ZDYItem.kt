package com.sy277.app1.model.main.recommend

/** A custom (ZDY) item of the search results; a tap opens jump_target. */
class ZDYItem(
    val zdy_name: String?,
    val zdy_name2: String?,
    val zdy_genre_name: String?,
    val zdy_des: String?,
    val pic: String?,
    val jump_target: String?,
)
