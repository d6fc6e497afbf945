/*
 * Reads its mode from the Intent into the companion before Compose starts, then draws one
 * LazyColumn: a sticky search header over either saved history or the results SearchVM holds. The
 * companion also keeps the live instance, cleared on destroy only if it is still this one, so
 * result rows can start detail pages through jump.
 */
package com.sy277.v27

import android.os.Bundle
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.jp.C3
import com.sy277.jp.C80
import com.sy277.jp.white
import com.sy277.v27.search.SearchResultGame
import com.sy277.v27.search.SearchStickyHeaderContent
import com.sy277.v27.search.SearchVM
import com.sy277.v27.search.ZdySearchResultGame
import com.sy277.v31.T
import com.sy277.v31.click

/** The search page; the Intent's "searchType" (0: all four types, with tabs) chooses what it searches. */
class JPSearchActivity : BaseJPActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must precede super.onCreate, which composes Content and so creates SearchVM, whose
        // starting type reads searchType.
        searchType = intent.getIntExtra("searchType", 0)
        activity = this
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        if (activity === this) activity = null
        super.onDestroy()
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun Content() {
        val vm: SearchVM = viewModel()
        // remember keeps one header across recompositions; it shares SearchVM's states, so what it
        // changes redraws this list.
        val header = remember { SearchStickyHeaderContent(vm, vm.show, vm.hint, vm.type) }
        LazyColumn(modifier = Modifier.fillMaxSize().background(white)) {
            stickyHeader { with(header) { this@stickyHeader.Content() } }
            // vm.show picks the body: history rows, each tap repeating that search, or the games
            // results followed by the zdy results.
            if (vm.show.value) {
                if (vm.history.isNotEmpty()) item { T("搜索历史", Modifier.padding(15.dp), C80, 13) }
                // toList hands the lazy list a snapshot of the history.
                items(vm.history.toList()) { name ->
                    T(name, Modifier.fillMaxWidth().click { vm.searchHistory(name) }.padding(horizontal = 15.dp, vertical = 10.dp), C3, 14)
                }
            } else {
                items(vm.games) { Box(Modifier.padding(horizontal = 15.dp)) { SearchResultGame(it, vm) } }
                items(vm.zdy) { Box(Modifier.padding(horizontal = 15.dp)) { ZdySearchResultGame(it, vm) } }
            }
        }
    }

    companion object {
        var activity: JPSearchActivity? = null
        var searchType = 0

        /** Opens the page of a search result; isBook tells a reservable game. */
        fun jump(fragment: Fragment, isBook: Boolean) {
            // Starts nothing when no search page is alive.
            activity?.let { FragmentHolderActivity.startFragmentInActivity(it, fragment) }
        }
    }
}
