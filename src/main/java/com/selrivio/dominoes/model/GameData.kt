/*
 * Groups one game's difficulty level, recorded moves and result.
 */
package com.selrivio.dominoes.model

class GameData(
    val difficultyLevel: DifficultyLevel,
    val moveHistory: ArrayList<Move>,
    val gameResult: GameResult
)
