/*
 * The typed keyword, kept by SearchTextWatcher, is sent by searchClick with the chosen type, and
 * the answer replaces the games and zdy lists. History comes from MMKV as a JSON list when the
 * model is made and is written back in full on each addition. The shown results' keyword sits in
 * the static kw, and SearchEditor holds the text field statically so a history tap can fill it.
 */
package com.sy277.v27.search

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.net.Api
import com.sy277.app1.model.main.recommend.ZDYItem
import com.sy277.v27.JPSearchActivity
import com.tencent.mmkv.MMKV

/** Search state: the keyword typed, the type searched (1 games, 2 gifts, 3 activities, 4 new servers), results and history. */
class SearchVM : ViewModel() {
    var searchKeyWord = ""
    /**
     * A searchType of 0 starts on type 1, games; any other value is used as is.
     */
    val type = mutableIntStateOf(if (JPSearchActivity.searchType == 0) 1 else JPSearchActivity.searchType)
    /** True while the history shows instead of results. */
    val show = mutableStateOf(true)
    val hint = mutableStateOf("搜索你想玩的游戏")
    val games = mutableStateListOf<GameInfoVo>()
    val zdy = mutableStateListOf<ZDYItem>()
    val history = mutableStateListOf<String>().apply {
        // With nothing stored the history starts empty.
        MMKV.defaultMMKV().decodeString(HISTORY)?.let { addAll(Api.gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)) }
    }

    /** Searches the keyword for the chosen type; an empty keyword sends nothing. */
    fun searchClick() {
        if (searchKeyWord.isEmpty()) return
        kw = searchKeyWord
        // show turns false before the answer, so earlier results stay visible until the callback
        // clears and refills both lists.
        show.value = false
        Api.request<SearchResultVo>("search", "kw" to kw, "type" to type.intValue) {
            games.clear()
            games.addAll(it.games.orEmpty())
            zdy.clear()
            zdy.addAll(it.zdy.orEmpty())
        }
    }

    fun tabClick() = searchClick()

    fun searchHistory(name: String) {
        SearchEditor.edit?.setText(name)
        searchKeyWord = name
        searchClick()
    }

    /** Newest first, each name once, kept for the next opening. */
    fun addHistory(name: String?) {
        if (name.isNullOrEmpty()) return
        // Removing first keeps each name once: adding b to [a, b] gives [b, a].
        history.remove(name)
        history.add(0, name)
        MMKV.defaultMMKV().encode(HISTORY, Api.gson.toJson(history.toList()))
    }

    fun clearInput() {
        kw = ""
        games.clear()
        zdy.clear()
    }

    class SearchResultVo(val games: List<GameInfoVo>?, val zdy: List<ZDYItem>?)

    companion object {
        private const val HISTORY = "SEARCH_HISTORY"

        /** The keyword of the results shown, highlighted in their names. */
        var kw = ""
    }
}

/** Keeps the keyword as typed; an emptied field shows the history. */
class SearchTextWatcher(private val vm: SearchVM, private val show: MutableState<Boolean>) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Trimmed, so a field of only spaces counts as empty and brings the history back.
        vm.searchKeyWord = s?.toString()?.trim() ?: ""
        if (vm.searchKeyWord.isEmpty()) show.value = true
    }
}

object SearchEditor {
    var edit: AppCompatEditText? = null
}
