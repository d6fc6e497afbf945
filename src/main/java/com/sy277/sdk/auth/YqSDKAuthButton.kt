/*
 * Packs a button's arguments into a (Composer?, Int) function object that YqSDKAuthActivity builds
 * in its content and invokes at once.
 */
package com.sy277.sdk.auth

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * A new instance is made on each composition, holding that pass's arguments, so calling it matches
 * the (composer, flags) form that recomposeButton takes.
 */
class YqSDKAuthButton(val activity: YqSDKAuthActivity,
                      val text: String,
                      val size: Double,
                      val color: Long,
                      val modifier: Modifier,
                      val shape: RoundedCornerShape,
                      val backgroundColor: Long,
                      val borderStroke: Int,
                      val onClick: () -> Unit,
                      val largePadding: Int,
                      val mediumSize: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * Forwards the captured button arguments unchanged together with the given composer and flags,
     * so every call redraws the button from the same captured values.
     */
    override fun invoke(composer: Composer?, changedFlags: Int) {
        // The activity draws the button itself, so this object needs the activity that created it.
        activity.recomposeButton(
            text,
            size,
            color,
            modifier,
            shape,
            backgroundColor,
            borderStroke,
            onClick,
            largePadding,
            mediumSize,
            composer,
            changedFlags
        )
    }
}
