/*
 * Renders a plan-purchase block with a row of plan selectors, a background picture for the chosen
 * plan, and two purchase cards that each show a price and a pay button. The caller-owned select
 * state drives all of it. Tapping a selector writes its key into select, and a LaunchedEffect
 * keyed on that value fills the local price, coin and coupon counters, which the cards then read
 * on recomposition. Both pay buttons pass the same select value to PlusJPVM.formatPayPlus and
 * differ only in the second argument. A question icon on the second card raises a local flag that
 * shows a guide dialog until it is dismissed.
 */
package com.sy277.jp.page.plus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sy277.app.AppBuildConfig
import com.sy277.app.R
import com.sy277.jp.CFF1414
import com.sy277.jp.RCS10
import com.sy277.jp.black
import com.sy277.jp.black50
import com.sy277.jp.white
import com.sy277.jp.vm.PlusJPVM
import com.sy277.v31.T
import com.sy277.v31.click

/**
 * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
 * item, though the body uses no member of that scope. The caller owns select and reads it to learn
 * the chosen plan. neverPlus switches the 30 plan to its first-purchase pricing. vm comes from
 * viewModel(), so it is the instance scoped to the nearest ViewModelStoreOwner unless the caller
 * passes one.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun LazyItemScope.PlusChoose(select: MutableIntState, neverPlus: Boolean, vm: PlusJPVM = viewModel()) {
    // Controls whether the guide dialog at the end is composed. The question icon sets it and
    // every dismiss path clears it.
    val vipGuide = remember { mutableStateOf(false) }
    // price, coupon and coin start at 0 and are only filled by the LaunchedEffect below. The first
    // frame therefore renders the cards with zeros, and they update once the effect has run and
    // recomposition follows.
    val price = remember { mutableIntStateOf(0) }
    val coupon = remember { mutableIntStateOf(0) }
    val coin = remember { mutableIntStateOf(0) }
    // In each PlusSelector call, the first argument equals the value written into select on tap,
    // and the second matches the price the effect assigns for that value, for example 7 with 15
    // and 90 with 150.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(white)
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The 360 and 90 selectors exist only when AppBuildConfig.NOT_ZDY_APP is true. Otherwise
        // just 7 and 30 can be chosen by tapping.
        if (AppBuildConfig.NOT_ZDY_APP) {
            PlusSelector(360, 600, "最优惠", select.intValue == 360) {
                select.intValue = 360
            }
            Spacer(modifier = Modifier.size(5.dp))
        }
        PlusSelector(7, 15, "", select.intValue == 7) {
            select.intValue = 7
        }
        Spacer(modifier = Modifier.size(5.dp))
        // With neverPlus true this selector shows 35 against an oldPrice of 50. Otherwise it shows
        // 50 with oldPrice 0. The effect applies the same 35 or 50 rule, so the card price agrees
        // with the selector.
        PlusSelector(
            30,
            if (neverPlus) 35 else 50,
            if (neverPlus) "首开7折" else "活动价",
            select.intValue == 30,
            oldPrice = if (neverPlus) 50 else 0,
        ) {
            select.intValue = 30
        }
        if (AppBuildConfig.NOT_ZDY_APP) {
            Spacer(modifier = Modifier.size(5.dp))
            PlusSelector(90, 150, "推荐", select.intValue == 90) {
                select.intValue = 90
            }
        }
    }

    // A fixed 200dp box stacks three layers: the full-size background image and the two 80dp
    // cards. The cards are offset by top padding of 10dp and 100dp, so they sit one above the
    // other instead of overlapping.
    Box(
        modifier = Modifier
            .background(white)
            .fillMaxWidth()
            .padding(horizontal = 18.dp)
            .padding(top = 10.dp, bottom = 15.dp)
            .height(200.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Only 7, 30 and 90 have their own backgrounds, and every other value, 360 included, falls
        // to bg360. For an unlisted value such as 0, the picture is bg360 while the effect sets
        // price, coin and coupon to 0.
        Image(
            painter = painterResource(
                id = when (select.intValue) {
                    7 -> R.drawable.bg7
                    30 -> R.drawable.bg30
                    90 -> R.drawable.bg90
                    else -> R.drawable.bg360
                }
            ),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )


        // The first card. Its tag text has no constraints, and the icon's constraint block is
        // empty, so both are placed at the card's top start corner. The text column and the button
        // are positioned relative to the icon.
        ConstraintLayout(
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth()
                .padding(10.dp)
                .height(80.dp)
                .background(white, RCS10)
        ) {
            // Reference used as the vertical anchor for the text column and the pay button.
            val coinIcon = createRef()
            //pluscoin.png
            T(
                text = "购买套餐一",
                modifier = Modifier
                    .background(CFF1414, RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 10.dp))
                    .padding(horizontal = 5.dp, vertical = 2.5.dp),
                color = white,
                fontSize = 10
            )

            Image(
                painter = painterResource(id = R.mipmap.pluscoin),
                contentDescription = null,
                modifier = Modifier
                    .size(47.dp)
                    .constrainAs(coinIcon) {

                    }
            )

            // The column runs from 5dp after the icon to the card's end. fillToConstraints makes
            // its width exactly that span.
            Column(
                modifier = Modifier
                    .constrainAs(createRef()) {
                        this.centerVerticallyTo(coinIcon)
                        this.start.linkTo(coinIcon.end, 5.dp)
                        this.end.linkTo(parent.end)
                        width = Dimension.fillToConstraints
                    }
                    .wrapContentSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The coin count comes from the effect, for example 165 when select is 90.
                T(text = "·赠送 ${coin.intValue} 福利币", modifier = Modifier, color = black, fontSize = 11)
                T(text = "·每天再领 5 福利币", modifier = Modifier, color = black, fontSize = 11)
            }
            // Only the number is white, 18sp and bold. The leading and trailing text keep the
            // Text's 11sp white style.
            val btnText = buildAnnotatedString {
                //富文本
                append("¥")
                withStyle(SpanStyle(color = white, fontSize = 18.sp, fontWeight = FontWeight.Bold)) {
                    append(price.intValue.toString())
                }
                append("开通")
            }
            Text(
                text = btnText,
                modifier = Modifier
                    .background(Color(0xFFFF400F), RCS10)
                    .click {
                        // This card passes 0 as the second argument, and the second card passes 1.
                        // The first and third arguments are identical for both buttons.
                        vm.formatPayPlus(select.intValue, 0, true)
                    }
                    .padding(horizontal = 9.dp, vertical = 7.dp)
                    .constrainAs(createRef()) {
                        this.centerVerticallyTo(coinIcon)
                        this.end.linkTo(parent.end)
                    },
                color = white,
                fontSize = 11.sp,
            )
        }

        // The second card has the same layout as the first. It is pushed 100dp down inside the box
        // and shows coupon figures instead of coins.
        ConstraintLayout(
            modifier = Modifier
                .padding(top = 100.dp)
                .fillMaxWidth()
                .padding(10.dp)
                .height(80.dp)
                .background(white, RCS10)
        ) {
            val plusIcon = createRef()
            //pluscoupon.png
            T(
                text = "购买套餐二",
                modifier = Modifier
                    .background(CFF1414, RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 10.dp))
                    .padding(horizontal = 5.dp, vertical = 2.5.dp),
                color = white,
                fontSize = 10
            )
            Image(
                painter = painterResource(id = R.mipmap.pluscoupon),
                contentDescription = null,
                modifier = Modifier
                    .size(47.dp)
                    .constrainAs(plusIcon) {

                    }
            )
            // Constrained the same way as the first card's column, but anchored to plusIcon.
            Column(
                modifier = Modifier
                    .constrainAs(createRef()) {
                        this.centerVerticallyTo(plusIcon)
                        this.start.linkTo(plusIcon.end, 5.dp)
                        this.end.linkTo(parent.end)
                        width = Dimension.fillToConstraints
                    }
                    .wrapContentSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The coupon count comes from the effect, for example 45 when select is 90. The
                // embedded line breaks make this a three-line item.
                T(
                    text = "·赠送 ${coupon.intValue} 张0.1折游戏\n" +
                            "  专属券(满5减5)\n" +
                            "  每日自动发放1张 ",
                    modifier = Modifier,
                    color = black,
                    fontSize = 11
                )
                Row(
                    modifier = Modifier.wrapContentSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    T(text = "·每天再领 1 张专属券", modifier = Modifier, color = black, fontSize = 11)
                    Image(
                        painter = painterResource(id = R.mipmap.ic_question_main),
                        contentDescription = null,
                        modifier = Modifier
                            .click {
                                // Only sets the flag. The dialog block at the end reacts to it on
                                // the next recomposition.
                                vipGuide.value = true
                            }
                            .padding(horizontal = 5.dp)
                            .size(16.dp)
                    )
                }
            }
            // Built the same way as the first card's button text and from the same price state, so
            // both buttons always show the same amount.
            val btnText = buildAnnotatedString {
                //富文本
                append("¥")
                withStyle(SpanStyle(color = white, fontSize = 18.sp, fontWeight = FontWeight.Bold)) {
                    append(price.intValue.toString())
                }
                append("开通")
            }
            Text(
                text = btnText,
                modifier = Modifier
                    .background(Color(0xFFFF400F), RCS10)
                    .click {
                        vm.formatPayPlus(select.intValue, 1, true)
                    }
                    .padding(horizontal = 9.dp, vertical = 7.dp)
                    .constrainAs(createRef()) {
                        this.centerVerticallyTo(plusIcon)
                        this.end.linkTo(parent.end)
                    },
                color = white,
                fontSize = 11.sp,
            )
        }

    }

    // Keyed on select.intValue, so it runs on first composition and again whenever the selection
    // changes. Each branch sets all three counters. For example, with select at 30 and neverPlus
    // true it sets coupon 15, price 35 and coin 50.
    LaunchedEffect(select.intValue) {
        when (select.intValue) {
            7 -> {
                coupon.intValue = 3
                price.intValue = 15
                coin.intValue = 15
            }

            30 -> {
                coupon.intValue = 15
                price.intValue = if (neverPlus) 35 else 50
                coin.intValue = 50
            }

            90 -> {
                coupon.intValue = 45
                price.intValue = 150
                coin.intValue = 165
            }

            360 -> {
                coupon.intValue = 180
                price.intValue = 600
                coin.intValue = 678
            }

            else -> {
                // Any key without a branch zeroes all three counters, so the cards show 0 instead
                // of the previous plan's numbers.
                coupon.intValue = 0
                price.intValue = 0
                coin.intValue = 0
            }
        }
    }

    // The Dialog is composed only while the flag is true. Removing it from composition is what
    // closes it.
    if (vipGuide.value) {
        // usePlatformDefaultWidth = false lets the content span the full window. Back press, a tap
        // outside, and the close icon all clear the same flag.
        Dialog(
            onDismissRequest = { vipGuide.value = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false,
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                securePolicy = SecureFlagPolicy.SecureOff,
                decorFitsSystemWindows = true
            ),

            ) {
            // The black50 fill covers the whole dialog as a backdrop, with the guide picture
            // centred on it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(black50),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.mipmap.vip_guide),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(20.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
                // The click modifier comes before all the padding, so the tappable area covers the
                // 48dp square plus the 50dp gap beneath it. The inner 12dp padding leaves 24dp for
                // the icon itself.
                Image(
                    painter = painterResource(id = R.mipmap.vip_close),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .click {
                            vipGuide.value = false
                        }
                        .padding(bottom = 50.dp)
                        .size(48.dp)
                        .padding(12.dp)
                )
            }
        }
    }
}
