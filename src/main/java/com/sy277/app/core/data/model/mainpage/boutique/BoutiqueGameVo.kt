/*
 * Types for the weekly new-games list; both the list and its items may be null.
 */
package com.sy277.app.core.data.model.mainpage.boutique

import com.sy277.app.core.data.model.game.GameInfoVo

/** A game of the weekly new-games list. */
class BoutiqueGameVo : GameInfoVo()

class BoutiqueGameListVo(val list: List<BoutiqueGameVo?>?)
