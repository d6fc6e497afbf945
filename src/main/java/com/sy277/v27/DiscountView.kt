/*
 * Shows a game's discount badge, drawn with Compose inside a FrameLayout so that ordinary View
 * layouts can host it. The `setData` method builds a `DiscountBean` and stores it in the `vo`
 * state. The ComposeView created in `init` reads that state, so each `setData` call redraws the
 * badge. Nothing is drawn while `vo` is null. The layout depends on `AppModel.isCN()`,
 * `isLowDiscount` and `isFlash()`: it shows either a percentage or the raw discount number with a
 * suffix, and flash types 2 to 5 add a top tag and a bottom strip.
 */
package com.sy277.v27

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.sy277.app1.AppModel
import com.sy277.jp.RCS3
import com.sy277.jp.RCS3B
import com.sy277.jp.white
import com.sy277.v31.T

class DiscountView:FrameLayout{
    /**
     * Both shorter constructors delegate down to the three-argument one, so `init` runs exactly
     * once whichever constructor is used.
     */
    constructor(context:Context):this(context,null)
    constructor(context:Context,attrs:AttributeSet?):this(context,attrs,0)
    constructor(context:Context,attrs:AttributeSet?,defStyleAttr:Int):super(context,attrs,defStyleAttr){init(context)}
    /**
     * Shared between `setData` and the composition: assigning a new value recomposes the badge,
     * and null leaves it empty.
     */
    val vo:MutableState<DiscountBean?> = mutableStateOf(null)
    private fun init(context:Context){
        // Read once when the view is built, outside `setContent`, so a later change in
        // `AppModel.isCN()` does not affect an existing view.
        val isCN = AppModel.isCN()
        val composeView = ComposeView(context)
        composeView.setContent {
            // Reading `state.value` inside the composition subscribes it, which is what makes
            // assignments from `setData` trigger a redraw.
            val state = remember { vo }
            state.value?.apply {
                val isLow = this.isLowDiscount
                // Only this exact pair hides the badge. For example, `showDiscount` 0 with
                // `hideDiscountLabel` 0 still draws everything below.
                if(showDiscount==0&&hideDiscountLabel==1)return@setContent
                // percentage off, e.g. a discount of 8.5 gives 15
                val fDis = 100 - (this.discount * 10).toInt()
                // Works the same way for the flash price. For example, a `flashDiscount` of 6.57
                // gives 65.7, which truncates to 65, giving 35.
                val flashFDis = 100 - (this.flashDiscount * 10).toInt()
                ConstraintLayout(modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.linearGradient(
                            listOf(
                                Color(0xFFF046FF),
                                Color(0xFFFF0000)
                            )
                        ),
                        shape = RCS3
                    )
                ) {
                    // The percentage form is used only when the region is not CN and the discount
                    // is not low. A flash value of 7.0 then shows "30%". Otherwise the Double
                    // prints as is, e.g. "7.0" followed by the suffix.
                    val discountDesc: String = if (!isCN && !isLow) {
                        "${if (this@apply.isFlash() == 1) flashFDis else fDis}%"
                    } else {
                        "${if (this@apply.isFlash() == 1) this@apply.flashDiscount else this@apply.discount}折"
                    }
                    val mTv = createRef()
                    Text(
                        text = discountDesc,
                        modifier = Modifier.constrainAs(mTv) {
                            // The text is pinned to the bottom-end corner. The 15 dp bottom margin
                            // for flash keeps it clear of the 15 dp strip drawn at the bottom. The
                            // other cases simply centre the text.
                            if (!isCN && !isLow) {
                                bottom.linkTo(parent.bottom, margin = if (this@apply.isFlash() == 1) 15.dp else 3.dp)
                                end.linkTo(parent.end, margin = 3.dp)
                                top.linkTo(parent.top, margin = 15.dp)
                            }else centerTo(parent)
                        },
                        color = white,
                        fontSize = (if (this@apply.isFlash() == 1) 20 else 22).sp,
                        fontWeight = FontWeight.Bold
                    )
                    // This top-start label appears only in the non-flash percentage case. The
                    // flash branch places its own label, centred vertically.
                    if (!isCN&&this@apply.isFlash()!=1&&!isLow)
                        T(
                            "优惠",
                            Modifier.constrainAs(createRef()){
                                top.linkTo(parent.top, margin = 3.dp)
                                start.linkTo(parent.start, margin = 3.dp)
                            },
                            white
                        )
                    // Flash extras need both conditions. A flash with any other `flashType` shows
                    // only the main text.
                    if(this@apply.flashType in 2..5&&this@apply.isFlash()==1){
                        if (!isCN&&!isLow)
                            T(
                                "优惠",
                                Modifier.constrainAs(createRef()){
                                    centerVerticallyTo(parent)
                                    start.linkTo(parent.start, margin = 3.dp)
                                },
                                white,
                                10
                            )
                        // A 15 dp top tag whose text depends on `flashType`. The `else` branch
                        // cannot be reached because of the 2..5 guard above.
                        Box(
                            modifier = Modifier
                                .wrapContentSize()
                                .height(15.dp)
                                .constrainAs(createRef()) {
                                    top.linkTo(parent.top, margin = 3.dp)
                                    start.linkTo(parent.start, margin = 3.dp)
                                },
                            contentAlignment = Alignment.TopStart
                        ) {
                            T(
                                when (this@apply.flashType) {
                                    2 -> "首充"
                                    3 -> "每日首充"
                                    4 -> "会员首充"
                                    5 -> "会员每日首充"
                                    else -> ""
                                },
                                Modifier.align(Alignment.Center),
                                white,
                                10
                            )
                        }
                        // This bottom strip uses the regular `fDis` and `discount` values, while
                        // the main text above shows the flash value.
                        val completeFdl = createRef()
                        Box(modifier = Modifier
                            .fillMaxWidth()
                            .height(15.dp)
                            .background(
                                color = white,
                                shape = RCS3B
                            )
                            .border(1.dp, Color(0xFFFC1E3E), RCS3B)
                            .constrainAs(completeFdl) {
                                bottom.linkTo(parent.bottom)
                                width = Dimension.fillToConstraints
                            }, contentAlignment = Alignment.Center)
                        {
                            // For example, with a `discount` of 8.5 outside CN and not low, the
                            // tip ends in "15%".
                            val tip = if (!isCN && !isLow) "续充优惠${fDis}%"
                            else "续充${this@apply.discount}折"
                            T(
                                tip,
                                Modifier,
                                Color(0xFFFC1E3E),
                                10
                            )
                        }
                    }
                }
            }
        }
        // The ComposeView is the layout's only child and carries all the drawing.
        addView(composeView)
    }
    /**
     * Arguments pass positionally into `DiscountBean`, so this order, including `flashDiscount`
     * before `discount`, must match its constructor. Each call replaces the whole value.
     */
    fun setData(gameType:Int,flashType:Int,showDiscount:Int,isFlash:Int,flashDiscount:Double,discount:Double,hideDiscountLabel:Int){
        vo.value = DiscountBean(gameType,flashType,showDiscount,isFlash,flashDiscount,discount,hideDiscountLabel)
    }
}
