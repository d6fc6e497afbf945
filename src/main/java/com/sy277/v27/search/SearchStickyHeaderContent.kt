/*
 * Draws the search page's sticky header as a lazy-list item: a spacer, a row with back, input,
 * clear and search controls and, for the general search only, a row of four type tabs. The input
 * is a classic EditText hosted through AndroidView; it hands text changes to a SearchTextWatcher
 * and stores itself in SearchEditor.edit so the clear button can reach it later. The view model,
 * the show flag, the hint and the selected tab index are shared state passed in by the caller, and
 * this header both reads and writes them.
 */
package com.sy277.v27.search

import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.sy277.app.R
import com.sy277.app1.AppModel
import com.sy277.jp.C2
import com.sy277.jp.CF3
import com.sy277.jp.RCS
import com.sy277.jp.white
import com.sy277.v27.JPSearchActivity
import com.sy277.v31.T
import com.sy277.v31.click

/**
 * Sticky header of the search page: back button, search input, search button
 * and, for the general search, the search-type tabs.
 */
class SearchStickyHeaderContent(private val vm: SearchVM, private val show: MutableState<Boolean>, private val hint: MutableState<String>, private val type: MutableIntState) {
    @Composable
    fun LazyItemScope.Content() {
        // Top spacer with the header's background colour; its height comes from AppModel.dp, read
        // on each recomposition.
        Box(modifier = Modifier
            .background(CF3)
            .fillMaxWidth()
            .height(AppModel.dp.dp)
        )
        Row(
            modifier = Modifier
                .background(CF3)
                .fillMaxWidth()
                .height(48.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back control is 48dp to tap, but the 14dp padding after the click modifier
            // shrinks the drawn icon to 20dp without shrinking the touch area.
            Image(
                painter = painterResource(id = R.mipmap.back_black),
                modifier = Modifier
                    .size(48.dp)
                    .click {
                        // Does nothing if JPSearchActivity.activity is null.
                        JPSearchActivity.activity?.finish()
                    }
                    .padding(14.dp),
                contentDescription = null,
                contentScale = ContentScale.Inside
            )
            // Takes the width left between the back button and the search button, because of
            // weight(1f).
            Row(modifier = Modifier
                .weight(1f)
                .height(32.dp)
                .background(white, RCS),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .size(20.dp),
                    painter = painterResource(id = R.mipmap.ic_search),
                    contentDescription = null
                )
                Box(modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .padding(horizontal = 10.dp),
                    contentAlignment = Alignment.TopStart) {
                    // The factory runs once to build the EditText; update runs again whenever
                    // hint.value changes, so the hint changes without rebuilding the view or
                    // losing typed text.
                    AndroidView(
                        factory = { context ->
                            AppCompatEditText(context).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                // Default EditText padding and background are removed so the text
                                // sits centred in the 32dp white pill drawn by the parent Row.
                                setPadding(0, 0, 0, 0)
                                imeOptions = EditorInfo.IME_ACTION_DONE
                                gravity = Gravity.CENTER_VERTICAL
                                background = null
                                setTextSize(14f)
                                setTextColor(Color.parseColor("#222222"))
                                isSingleLine = true
                                maxLines = 1
                                // setTextCursorDrawable(int) exists only from API 29, so older
                                // devices keep the default cursor.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    setTextCursorDrawable(R.drawable.search_et_cursor)
                                }
                                setHintTextColor(Color.parseColor("#999999"))
                                // The watcher gets the view model and the show flag, so each edit
                                // reaches them without going through Compose state.
                                addTextChangedListener(SearchTextWatcher(vm, show))
                                // Published for the clear button; until this factory has run,
                                // SearchEditor.edit may be null and the clear button's setText
                                // call is skipped.
                                SearchEditor.edit = this
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = { it.hint = hint.value }
                    )
                }
                // A 32dp touch target with 10dp padding leaves a 12dp icon.
                Image(
                    painter = painterResource(id = R.mipmap.ic_game_search_close),
                    contentDescription = null,
                    modifier = Modifier
                        .size(32.dp)
                        .click {
                            // setText fires the text watcher at once, so the assignments below run
                            // after it and decide the final keyword and show values.
                            SearchEditor.edit?.setText("")
                            vm.searchKeyWord = ""
                            show.value = true
                            vm.clearInput()
                        }
                        .padding(10.dp)
                )
            }
            // The padding follows the click modifier, so the 20dp and 25dp margins are part of the
            // clickable area.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .click { vm.searchClick() }
                    .padding(start = 20.dp, end = 25.dp)
                    .wrapContentWidth()
                ,
                contentAlignment = Alignment.Center
            ) {
                T("搜索", Modifier, C2, 14)
            }
        }
        // The type tabs appear only when JPSearchActivity.searchType is 0; any other value hides
        // the whole tab row.
        if (JPSearchActivity.searchType == 0) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(36.dp)
                    .background(CF3),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceAround
            ) {
                // Each tab receives both its own fixed index, 1 to 4, and the current selection
                // from type. Tapping "搜游戏" sets type to 1 before vm.tabClick(), so the view model
                // reads the new tab.
                SearchType(text = "搜游戏", index = 1, i = type.intValue) {
                    type.intValue = 1
                    vm.tabClick()
                }
                SearchTypeDivider()
                // Same pattern with index 2; tapping here while type is 1 switches it to 2, then
                // calls vm.tabClick().
                SearchType(text = "搜礼包", index = 2, i = type.intValue) {
                    type.intValue = 2
                    vm.tabClick()
                }
                SearchTypeDivider()
                // Index 3; the value is written before vm.tabClick(), as with the other tabs.
                SearchType(text = "搜活动", index = 3, i = type.intValue) {
                    type.intValue = 3
                    vm.tabClick()
                }
                SearchTypeDivider()
                // Index 4 is the last tab, and no divider follows it.
                SearchType(text = "搜新服", index = 4, i = type.intValue) {
                    type.intValue = 4
                    vm.tabClick()
                }
            }
        }
    }
}
