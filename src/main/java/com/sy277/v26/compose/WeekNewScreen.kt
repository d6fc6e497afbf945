/*
 * Renders a ranked, scrollable list of games from the list held by AppModel.YZRMXY, or a
 * placeholder image when that list is empty. WeekNewScreen reads the list and hands each entry,
 * with its position, to RankGameItem. RankGameItem lays out one fixed-height row with a
 * ConstraintLayout: a rank badge, the icon, the titles, optional coupon and discount badges, then
 * either tag labels or a summary line. The row's layout depends on game_type: type 1 shows up to
 * three labels, other types show the summary, and type 3 also adds an H5 suffix to the second
 * title. EmptyComposeView is the placeholder shown in place of rows.
 */
package com.sy277.v26.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.sy277.app.R
import com.sy277.app.core.data.model.mainpage.boutique.BoutiqueGameVo
import com.sy277.app1.AppModel
import com.sy277.v31.T
import com.sy277.v31.click

@Composable
fun WeekNewScreen() {
    // remember keeps the same YZRMXY holder across recompositions; the list itself is read from
    // its value on every pass, so a replaced list is picked up on the next recomposition.
    val rememberState =
        remember { AppModel.YZRMXY }

    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // The placeholder appears only for a non-null, empty list. A null value or null list makes
        // this test false, so the else branch runs with a count of 0 and the screen stays blank.
        if (rememberState.value?.list?.isEmpty() == true) {
            item {
                EmptyComposeView()
            }
        } else {
            items(rememberState.value?.list?.size ?: 0) {
                // The list is looked up again for each row rather than captured once. The position
                // is passed on so that the first three rows get medal images.
                rememberState.value?.list?.get(it)?.let { vo -> RankGameItem(vo = vo, index = it) }
            }
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun RankGameItem(vo: BoutiqueGameVo, index: Int) {
    val ceColor = colorResource(id = R.color.ce)
    val c2Color = colorResource(id = R.color.c2)

    ConstraintLayout(
        modifier = Modifier
            .padding(horizontal = 15.dp)
            .fillMaxWidth()
            .height(height = 86.dp)
            .click {
                // The row's click handler opens the detail screen using this game's gameid and
                // game_type.
                ComposeNewGameActivity.goGameDetail(vo.gameid, vo.game_type)
            }
    ) {
        // Nine references are created up front. Only some of them get bound on a given row: the
        // label references are used for type 1 games, and the summary reference is used for every
        // other type.
        val (rankImg, logoView, gameTitle, gameTitle02, gameSubTitle, labelFlexView01, labelFlexView02, labelFlexView03, tvGameSummary) = createRefs()

        Box(
            modifier = Modifier
                .width(38.dp)
                .height(43.dp)
                .constrainAs(rankImg) {
                    // Linking both top and bottom to the parent centres the rank badge vertically
                    // in the 86dp row.
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                },
            contentAlignment = Alignment.Center
        ) {
            // Positions 0, 1 and 2 show the rank1 to rank3 images. Any later position shows a bold
            // 1-based number, so index 3 shows "4".
            when (index) {
                0 -> Image(
                    painter = painterResource(id = R.mipmap.find_rank1),
                    contentDescription = null,
                    modifier = Modifier
                        .width(38.dp)
                        .height(43.dp)
                )

                1 -> Image(
                    painter = painterResource(id = R.mipmap.find_rank2),
                    contentDescription = null,
                    modifier = Modifier
                        .width(38.dp)
                        .height(43.dp)
                )

                2 -> Image(
                    painter = painterResource(id = R.mipmap.find_rank3),
                    contentDescription = null,
                    modifier = Modifier
                        .width(38.dp)
                        .height(43.dp)
                )

                else -> {
                    T(
                        text = (index + 1).toString(),
                        modifier = Modifier,
                        color = c2Color,
                        fontSize = 18,
                        isBold = true,
                    )
                }
            }

        }

        val context = LocalContext.current
        GlideImage(
            model = vo.gameicon,
            contentDescription = null,
            modifier = Modifier
                .size(66.dp)
                .constrainAs(logoView) {
                    // Equal 14dp insets at top and bottom centre the 66dp icon in the 86dp row,
                    // since 14 + 66 + 14 = 94 is more than 86. It sits 8dp after the rank badge.
                    top.linkTo(parent.top, 14.dp)
                    start.linkTo(rankImg.end, 8.dp)
                    bottom.linkTo(parent.bottom, 14.dp)
                },
            requestBuilderTransform = {
                // 6dp 圆角图标
                it.transform(
                    CenterCrop(),
                    RoundedCorners((6 * context.resources.displayMetrics.density).toInt())
                )
            }
        )

        T(
            text = vo.gamename_a ?: "",
            modifier = Modifier.constrainAs(gameTitle) {
                // The main title is pinned 17dp from the top and 6dp after the icon. The second
                // title, the labels and the summary all stack below it.
                top.linkTo(parent.top, 17.dp)
                start.linkTo(logoView.end, 6.dp)
            },
            color = c2Color,
            isBold = true,
            fontSize = 16
        )

        // 包裹可能出现的优惠卡。
        val hFlexView = createRef()
        Row(
            modifier = Modifier
                .wrapContentSize()
                .constrainAs(hFlexView) {
                    // The badge row follows the title's end and is centred on the title's own
                    // height, so the badges move as the title gets longer.
                    start.linkTo(gameTitle.end, 1.dp)
                    top.linkTo(gameTitle.top)
                    bottom.linkTo(gameTitle.bottom)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The coupon badge is drawn only when has_coupon is exactly 1; any other value hides
            // it.
            if (vo.has_coupon == 1) {
                Box(
                    modifier = Modifier
                        .padding(start = 3.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color(0xFFFF8600),
                                    Color(0xFFFF0000)
                                )
                            ),
                            shape = RoundedCornerShape(6.dp)
                        )
                        .padding(start = 3.dp, end = 3.dp, top = 1.dp, bottom = 1.dp)
                        .wrapContentSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    T(
                        text = "代金券",
                        modifier = Modifier,
                        fontSize = 9,
                        color = Color.White
                    )
                }
            }
            // A showDiscount() result of 0 means no discount badge. Otherwise the badge text is
            // discount1 followed by 折, so a discount1 of "5.5" reads "5.5折".
            val discountText = if (vo.showDiscount() == 0) null else vo.discount1 + "折"
            discountText?.let {
                Box(
                    modifier = Modifier
                        .padding(start = 3.dp)
                        .background(Color(0xFFFF0023), RoundedCornerShape(6.dp))
                        .padding(start = 3.dp, end = 3.dp, top = 1.dp, bottom = 1.dp)
                        .wrapContentSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    T(text = it, modifier = Modifier, fontSize = 9, color = Color.White)
                }
            }
        }

        // Only game_type 3 gets the " H5游戏" suffix. A null gamename_b with type 3 still yields the
        // text " H5游戏".
        val gameTitle02Text = (vo.gamename_b ?: "") + if (vo.game_type == 3) " H5游戏" else ""
        T(
            text = gameTitle02Text,
            color = Color(0xffFF8600),
            fontSize = 14,
            modifier = Modifier.constrainAs(gameTitle02) {
                top.linkTo(gameTitle.bottom, 6.dp)
                start.linkTo(logoView.end, 6.dp)
            }
        )

        T(
            text = vo.genre_str ?: "",
            color = colorResource(id = R.color.c80),
            fontSize = 12,
            modifier = Modifier.constrainAs(gameSubTitle) {
                // The genre line sits right under the second title and is also held 17dp above the
                // row's bottom.
                top.linkTo(gameTitle02.bottom)
                start.linkTo(logoView.end, 6.dp)
                bottom.linkTo(parent.bottom, 17.dp)
            }
        )

        if (vo.game_type == 1) {
            // Only label positions 1, 2 and 3 are drawn. The entry at position 0 and any entry
            // past position 3 are skipped, because the when has no else branch.
            vo.game_labels?.forEachIndexed { i, bean ->
                when (i) {
                    1 -> {
                        // A null bgcolor falls back to a fixed colour for each slot. Any non-null
                        // value must be a string that android.graphics.Color.parseColor accepts,
                        // such as "#RRGGBB", or parseColor throws. The same colour is used for
                        // both the border and the text.
                        val bgcolor = bean.bgcolor ?: "#FF5342"
                        Box(
                            modifier = Modifier
                                .border(
                                    width = 0.75.dp,
                                    color = Color(android.graphics.Color.parseColor(bgcolor)),
                                    shape = RoundedCornerShape(2.dp)
                                )
                                .padding(start = 4.dp, end = 4.dp, top = 1.dp, bottom = 1.dp)
                                .wrapContentSize()
                                .constrainAs(labelFlexView01) {
                                    // Linking the top to the title's bottom and the bottom to the
                                    // icon's bottom centres the first label in the space between
                                    // the two.
                                    top.linkTo(gameTitle.bottom)
                                    bottom.linkTo(logoView.bottom)
                                    start.linkTo(logoView.end, 6.dp)
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            T(
                                text = bean.label_name ?: "",
                                modifier = Modifier,
                                color = Color(android.graphics.Color.parseColor(bgcolor)),
                                fontSize = 10
                            )
                        }
                    }

                    2 -> {
                        val bgcolor = bean.bgcolor ?: "#60A7FF"
                        Box(
                            modifier = Modifier
                                .border(
                                    width = 0.75.dp,
                                    color = Color(android.graphics.Color.parseColor(bgcolor)),
                                    shape = RoundedCornerShape(2.dp)
                                )
                                .padding(start = 4.dp, end = 4.dp, top = 1.dp, bottom = 1.dp)
                                .wrapContentSize()
                                .constrainAs(labelFlexView02) {
                                    // Each later label copies the previous label's top and starts
                                    // 2dp after its end, so the labels form one chain. That works
                                    // because position 2 is only reached after position 1 exists.
                                    top.linkTo(labelFlexView01.top)
                                    bottom.linkTo(logoView.bottom)
                                    start.linkTo(labelFlexView01.end, 2.dp)
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            T(
                                text = bean.label_name ?: "",
                                modifier = Modifier,
                                color = Color(android.graphics.Color.parseColor(bgcolor)),
                                fontSize = 10
                            )
                        }
                    }

                    3 -> {
                        val bgcolor = bean.bgcolor ?: "#FCAF14"
                        Box(
                            modifier = Modifier
                                .border(
                                    width = 0.75.dp,
                                    color = Color(android.graphics.Color.parseColor(bgcolor)),
                                    shape = RoundedCornerShape(2.dp)
                                )
                                .padding(start = 4.dp, end = 4.dp, top = 1.dp, bottom = 1.dp)
                                .wrapContentSize()
                                .constrainAs(labelFlexView03) {
                                    top.linkTo(labelFlexView02.top)
                                    bottom.linkTo(logoView.bottom)
                                    start.linkTo(labelFlexView02.end, 2.dp)
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            T(
                                text = bean.label_name ?: "",
                                modifier = Modifier,
                                color = Color(android.graphics.Color.parseColor(bgcolor)),
                                fontSize = 10
                            )
                        }
                    }
                }
            }
        } else {
            // Games of any type other than 1 show game_summary instead of labels. Its end is
            // linked to the parent's end, so the text stays inside the row's right edge.
            T(
                text = vo.game_summary ?: "",
                color = colorResource(id = R.color.c80),
                fontSize = 12,
                modifier = Modifier.constrainAs(tvGameSummary) {
                    top.linkTo(gameTitle.bottom)
                    start.linkTo(logoView.end, 6.dp)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                }
            )
        }
        val dividerRef = createRef()
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(ceColor)
                .constrainAs(dividerRef) {
                    // Only the bottom is linked, so the 0.5dp divider sits on the row's bottom
                    // edge and spans the width given by fillMaxWidth.
                    bottom.linkTo(parent.bottom)
                }
        )

    }
}

@Composable
fun EmptyComposeView() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.Center
    ) {
        // FillBounds stretches the image to the full width without keeping its aspect ratio. The
        // 50dp vertical padding sets the space above and below it.
        Image(
            painter = painterResource(id = R.mipmap.img_empty_data_2),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 50.dp),
            contentScale = ContentScale.FillBounds
        )
    }

}
