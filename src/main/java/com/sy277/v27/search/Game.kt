/*
 * Renders two kinds of search-result rows in Jetpack Compose: one for a game record and one for a
 * custom item. Both use the same 90dp ConstraintLayout: a 70dp icon on the left, a name with the
 * search keyword highlighted, a tag and genre line, a one-line description, and a fixed 58x24dp
 * action button pinned to the right. The name is cut into pieces by splitChild using the keyword
 * in SearchVM.kw, and each piece is styled separately. A tap first records the name in the view
 * model's history and then navigates. The game row goes to a detail fragment through
 * JPSearchActivity. The custom row fires a VIEW intent built from its jump target.
 */
package com.sy277.v27.search

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app1.AppModel
import com.sy277.app1.core.view.game.NewGameDetailInfoFragment
import com.sy277.app1.model.main.recommend.ZDYItem
import com.sy277.jp.C80
import com.sy277.jp.CFF9100
import com.sy277.jp.CMain
import com.sy277.jp.RCS
import com.sy277.jp.RCS10
import com.sy277.jp.highLightSpanStyle
import com.sy277.jp.normalSpanStyle
import com.sy277.jp.white
import com.sy277.v27.JPSearchActivity
import com.sy277.v27.splitChild
import com.sy277.v31.T
import com.sy277.v31.click
import com.tencent.mmkv.MMKV

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun SearchResultGame(
    vo: GameInfoVo,
    vm: SearchVM = viewModel(),
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .height(90.dp)
            .click {
                vm.addHistory(vo.gamename_a)
                // For reservable games, the game id (as a string) and a status of 0 are written to
                // the default MMKV store. This happens before the jump, so both values are already
                // persisted when the fragment is created.
                if (vo.game_reserve == 1) {
                    MMKV.defaultMMKV().apply {
                        encode("GAME_DETAIL_BOOK", vo.gameid.toString())
                        encode("GAME_DETAIL_BOOK_STATUS", 0)
                    }
                }
                // The second argument repeats the reserve check, so the activity is told whether
                // this is a reservation jump.
                JPSearchActivity.jump(
                    NewGameDetailInfoFragment.newInstance(vo.gameid, vo.game_type),
                    (vo.game_reserve == 1),
                )
            }
    ) {
        // Nine references are created up front so that constraints can point at siblings declared
        // later, such as tvTag and tvBadge. The three label references are only attached when the
        // matching label index exists.
        val (ivIcon, tvName, tvTag, tvGenre, tvDes, tvBadge, tvLabel1, tvLabel2, tvLabel3) = createRefs()
        GlideImage(
            model = vo.gameicon,
            contentDescription = null,
            modifier = Modifier
                .size(70.dp)
                .clip(RCS10)
                .constrainAs(ivIcon) {
                    start.linkTo(parent.start)
                    centerVerticallyTo(parent)
                },
            requestBuilderTransform = { it.centerCrop() }
        )
        // Game name with the search keyword highlighted
        val nameParts = vo.gamename_a!!.splitChild(SearchVM.kw)
        Text(
            text = buildAnnotatedString {
                // Each pair is a text piece and a flag saying whether it matched the keyword. The
                // pieces are appended in order, so the full name is rebuilt with only the matched
                // parts in the highlight style.
                nameParts.forEach { (part, highlighted) ->
                    withStyle(if (highlighted) highLightSpanStyle else normalSpanStyle) {
                        append(part)
                    }
                }
            },
            modifier = Modifier.constrainAs(tvName) {
                start.linkTo(ivIcon.end, 10.dp)
                // The name sits directly above the tag line, and the tag's top is linked back to
                // the name's bottom. Together these stack name, tag and description as one block
                // next to the icon.
                bottom.linkTo(tvTag.top)
            },
            lineHeight = 16.sp
        )
        // The badge row gets an inline reference because nothing else points at it. It starts at
        // the name's end and is centred vertically on the name, so badges trail the title.
        Row(
            modifier = Modifier
                .wrapContentSize()
                .constrainAs(createRef()) {
                    start.linkTo(tvName.end)
                    top.linkTo(tvName.top)
                    bottom.linkTo(tvName.bottom)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The voucher badge is drawn only when the record reports a coupon. All three badges
            // add 3dp of start padding, so they space themselves out inside the row.
            if (vo.isHasCoupon())
                T(
                    text = "代金券",
                    modifier = Modifier
                        .padding(start = 3.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    CFF9100,
                                    Color(0xFFFF0000),
                                )
                            ),
                            shape = RCS
                        )
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                    color = white,
                    fontSize = 10
                )
            // Outside the CN build, and when the discount is not classed as low, the percentage
            // form is shown. Otherwise the fold form is shown. Example: with discount2 = 15 and
            // discount1 = 8.5, the first case reads "优惠15%" and the second reads "8.5折".
            if (vo.showDiscount() != 0) T(
                text = if (!AppModel.isCN() && !vo.isLowDiscount()) {
                    "优惠" + vo.discount2 + "%"
                } else {
                    "${vo.discount1}折"
                },
                modifier = Modifier
                    .padding(start = 3.dp)
                    .background(Color(0xFFFF0023), shape = RCS)
                    .padding(horizontal = 5.dp, vertical = 2.dp),
                color = white,
                fontSize = 10,
            )
            // The acceleration badge appears only when game_accelerator is exactly 1.
            if (vo.game_accelerator == 1)
                T(
                    text = "游戏加速",
                    modifier = Modifier
                        .padding(start = 3.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color(0xFF49C79C),
                                    Color(0xFF22AAC7)
                                )
                            ),
                            shape = RCS
                        )
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    color = white,
                    fontSize = 10
                )
        }
        // An empty gamename_b gives no prefix. A null one still gives a single space, because the
        // check is only true for a non-null empty string. Example: gamename_b = null with
        // game_type 3 gives " H5游戏". A value of "abc" with type 1 gives "abc ".
        T(
            text = (if (vo.gamename_b?.isEmpty() == true) "" else "${vo.gamename_b ?: ""} ") +
                    (if (vo.game_type == 3) "H5游戏" else ""),
            modifier = Modifier.constrainAs(tvTag) {
                start.linkTo(tvName.start)
                top.linkTo(tvName.bottom)
            },
            color = CFF9100,
            fontSize = 12
        )
        // The genre trails the tag text and is centred on it vertically. When the tag is empty,
        // the genre starts at the tag's anchor.
        T(
            text = vo.genre_str ?: "",
            modifier = Modifier.constrainAs(tvGenre) {
                start.linkTo(tvTag.end)
                top.linkTo(tvTag.top)
                bottom.linkTo(tvTag.bottom)
            },
            color = C80,
            fontSize = 11
        )
        // A null summary shows the literal fallback "xx". For game_type 1 the text is white, and
        // the labels below are placed over this same row.
        Text(
            text = vo.game_summary ?: "xx",
            modifier = Modifier.constrainAs(tvDes) {
                start.linkTo(tvName.start)
                top.linkTo(tvTag.bottom)
                // The width fills from the name's start to 10dp before the button, so a long
                // summary is cut to one line with an ellipsis instead of running under the button.
                end.linkTo(tvBadge.start, 10.dp)
                width = Dimension.fillToConstraints
            },
            color = if (vo.game_type == 1) white else C80,
            fontSize = 12.sp,
            lineHeight = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Labels are drawn only for game_type 1. Only indices 1 to 3 produce a chip, so index 0
        // and anything past 3 are skipped. Example: with five labels, the chips come from entries
        // 1, 2 and 3.
        if (vo.game_type == 1) {
            vo.game_labels?.forEachIndexed { index, tag ->
                when (index) {
                    1 -> T(
                        text = tag.label_name ?: "",
                        modifier = Modifier
                            .wrapContentSize()
                            .border(
                                width = 0.75.dp,
                                color = Color(0xFFFF5342),
                                shape = RoundedCornerShape(2.dp)
                            )
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                            .constrainAs(tvLabel1) {
                                // The first chip lines up with the description's start and is
                                // vertically centred on that row.
                                start.linkTo(tvDes.start)
                                top.linkTo(tvDes.top)
                                bottom.linkTo(tvDes.bottom)
                            },
                        color = Color(0xFFFF5342),
                        fontSize = 10
                    )
                    2 -> T(
                        text = tag.label_name ?: "",
                        modifier = Modifier
                            .wrapContentSize()
                            .border(
                                width = 0.75.dp,
                                color = Color(0xFF60A7FF),
                                shape = RoundedCornerShape(2.dp)
                            )
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                            .constrainAs(tvLabel2) {
                                // Index 2 chains after the first chip with a 5dp gap. It can only
                                // occur when index 1 also exists, so tvLabel1 is always placed
                                // when this link is used.
                                start.linkTo(tvLabel1.end, 5.dp)
                                top.linkTo(tvDes.top)
                                bottom.linkTo(tvDes.bottom)
                            },
                        color = Color(0xFF60A7FF),
                        fontSize = 10
                    )
                    3 -> T(
                        text = tag.label_name ?: "",
                        modifier = Modifier
                            .wrapContentSize()
                            .border(
                                width = 0.75.dp,
                                color = Color(0xFFFCAF14),
                                shape = RoundedCornerShape(2.dp)
                            )
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                            .constrainAs(tvLabel3) {
                                // The third chip chains after the second with the same 5dp gap.
                                start.linkTo(tvLabel2.end, 5.dp)
                                top.linkTo(tvDes.top)
                                bottom.linkTo(tvDes.bottom)
                            },
                        color = Color(0xFFFCAF14),
                        fontSize = 10
                    )
                    else -> Unit
                }
            }
        }
        // The action button has a fixed size and is centred vertically on the right edge. The
        // description's end constraint depends on this position.
        Box(
            modifier = Modifier
                .width(58.dp)
                .height(24.dp)
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            Color(0xFF0054FF),
                            CMain,
                        )
                    ),
                    shape = RCS
                )
                .constrainAs(tvBadge) {
                    end.linkTo(parent.end)
                    centerVerticallyTo(parent)
                },
            contentAlignment = Alignment.Center
        ) {
            // Reservable games show the reserve caption. Otherwise the caption is "开始玩" for
            // game_type 3 and "下载" for every other type.
            if (vo.game_reserve == 1) {
                T(
                    text = "预约",
                    modifier = Modifier,
                    color = white,
                    fontSize = 13
                )
            } else {
                T(
                    text = if (vo.game_type == 3) "开始玩" else "下载",
                    modifier = Modifier,
                    color = white,
                    fontSize = 13
                )
            }
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ZdySearchResultGame(
    vo: ZDYItem,
    vm: SearchVM = viewModel()
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .height(90.dp)
            .click {
                // A null name is recorded as an empty string. The intent uses the standard VIEW
                // action with jump_target parsed as a URI, and a null target becomes an empty URI.
                vm.addHistory(vo.zdy_name ?: "")
                ActivityUtils.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(vo.jump_target ?: "")
                    )
                )
            }
    ) {
        // The label references are created to match the game row, but this row never attaches
        // them.
        val (ivIcon, tvName, tvTag, tvGenre, tvDes, tvBadge, tvLabel1, tvLabel2, tvLabel3) = createRefs()
        GlideImage(
            model = vo.pic,
            contentDescription = null,
            modifier = Modifier
                .size(70.dp)
                .clip(RCS10)
                .constrainAs(ivIcon) {
                    start.linkTo(parent.start)
                    centerVerticallyTo(parent)
                },
            requestBuilderTransform = { it.centerCrop() }
        )
        // Item name with the search keyword highlighted
        val nameParts = vo.zdy_name?.splitChild(SearchVM.kw)
        Text(
            text = buildAnnotatedString {
                // When zdy_name is null, nameParts is null and the name renders as an empty
                // annotated string instead of throwing.
                nameParts?.forEach { (part, highlighted) ->
                    withStyle(if (highlighted) highLightSpanStyle else normalSpanStyle) {
                        append(part)
                    }
                }
            },
            modifier = Modifier.constrainAs(tvName) {
                start.linkTo(ivIcon.end, 10.dp)
                bottom.linkTo(tvTag.top)
            }
        )
        // This follows the same rule as the game tag: null zdy_name2 yields a lone space, an empty
        // value yields nothing, and any other value gets a trailing space.
        T(
            text = if (vo.zdy_name2?.isEmpty() == true) "" else "${vo.zdy_name2 ?: ""} ",
            modifier = Modifier.constrainAs(tvTag) {
                start.linkTo(tvName.start)
                top.linkTo(tvName.bottom)
            },
            color = CFF9100,
            fontSize = 14
        )
        T(
            text = vo.zdy_genre_name ?: "",
            modifier = Modifier.constrainAs(tvGenre) {
                start.linkTo(tvTag.end)
                top.linkTo(tvTag.top)
                bottom.linkTo(tvTag.bottom)
            },
            color = C80,
            fontSize = 12
        )
        // A null description falls back to an empty string here, not "xx". It keeps the same
        // one-line ellipsis bounded by the button.
        Text(
            text = vo.zdy_des ?: "",
            modifier = Modifier.constrainAs(tvDes) {
                start.linkTo(tvName.start)
                top.linkTo(tvTag.bottom)
                end.linkTo(tvBadge.start, 10.dp)
                width = Dimension.fillToConstraints
            },
            color = C80,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Box(
            modifier = Modifier
                .width(58.dp)
                .height(24.dp)
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            Color(0xFF0054FF),
                            CMain,
                        )
                    ),
                    shape = RCS
                )
                .constrainAs(tvBadge) {
                    end.linkTo(parent.end)
                    centerVerticallyTo(parent)
                },
            contentAlignment = Alignment.Center
        ) {
            // The caption is always the download text, whatever the item's jump target is.
            T(
                text = "下载",
                modifier = Modifier,
                color = white,
                fontSize = 13
            )
        }
    }
}
