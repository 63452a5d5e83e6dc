/*
 * Stored game record keyed by an integer id. All fields are fixed except opponentInfo, which
 * defaults to null and may be reassigned.
 */
package com.selrivio.dominoes.model

import com.selrivio.sdk.entity.PlayerInfo

class SavedGame constructor(
    val gameId: Int,
    val gameTitle: String,
    val gameVariant: GameVariant,
    val gameMode: Int,
    val gameData: GameData,
    val savedTime: Long,
    var opponentInfo: PlayerInfo? = null)
