/*
 * Carries a game's discount figures; isLowDiscount holds for 0.5 but not for 0 or 1.
 */
package com.sy277.v27

/** What DiscountView draws; flash is 1 for a flash discount. */
class DiscountBean(
    val gameType: Int,
    val flashType: Int,
    val showDiscount: Int,
    private val flash: Int,
    val flashDiscount: Double,
    val discount: Double,
    val hideDiscountLabel: Int,
) {
    /**
     * Returns the stored Int, so a flash discount reads 1, not true.
     */
    fun isFlash() = flash

    /** Below 1折: too low to read well as percent off. */
    val isLowDiscount get() = discount > 0 && discount < 1
}
