/*
 * Models a game as the server returns it and works out from discount1 whether a discount is shown
 * and how.
 */
package com.sy277.app.core.data.model.game

/** A game as the server answers it. discount1 is the discount in 折 (e.g. "8.5"), discount2 the same as percent off. */
open class GameInfoVo {
    /**
     * Each field keeps its default here when the answer leaves it out.
     */
    var gameid = 0
    var game_type = 0
    var gameicon: String? = null
    var gamename_a: String? = null
    var gamename_b: String? = null
    var genre_str: String? = null
    var game_summary: String? = null
    var game_labels: List<LabelBean>? = null
    var has_coupon = 0
    var game_reserve = 0
    var game_accelerator = 0
    /**
     * Example: "7" gives discount 7.0, so showDiscount is 1 and isLowDiscount is false; "0.5"
     * makes both true; "10" or "abc" shows none.
     */
    var discount1: String? = null
    var discount2: String? = null
    var is_flash = 0
    var flash_type = 0
    var flash_discount = 0.0
    var hide_discount_label = 0

    /** discount1 as a number; 0 when there is none. */
    val discount get() = discount1?.toDoubleOrNull() ?: 0.0

    /** 0 when the game has no discount to show (none, or 10折 and above). */
    fun showDiscount(): Int = if (discount > 0 && discount < 10) 1 else 0

    /**
     * Only the exact value 1 counts as a coupon; any other number means none.
     */
    fun isHasCoupon() = has_coupon == 1

    /** Below 1折: too low to read well as percent off. */
    fun isLowDiscount() = discount > 0 && discount < 1

    class LabelBean {
        var label_name: String? = null
        var bgcolor: String? = null
    }
}
