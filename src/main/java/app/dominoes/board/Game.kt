package app.dominoes.board

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.game.domino.DominoHand
import com.selrivio.dominoes.model.DifficultyLevel
import com.selrivio.dominoes.model.GameResult
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.Move
import com.selrivio.dominoes.model.PlayerId
import com.selrivio.dominoes.model.RoundResult
import com.selrivio.sdk.entity.PlayerInfo
import java.util.ArrayList

/**
 * Shared contract for every dominoes variant. GameFactory picks the implementation.
 */
interface Game {
    val winner: PlayerId

    val board: DominoHand

    val hint: Move?

    var currentPlayer: PlayerId

    val roundNumber: Int

    val elapsedTime: Long

    val startingPlayer: PlayerId

    var status: String

    val roundResult: RoundResult

    val gameResult: GameResult

    val dominoViews: List<View>

    fun isGameOver(): Boolean

    fun handleTouchDown(event: MotionEvent)

    fun handleTouch(event: MotionEvent)

    fun handleTouchMove(event: MotionEvent)

    fun handleTouchUp(event: MotionEvent)

    fun isRoundFinished(): Boolean

    fun getHand(playerId: PlayerId): DominoHand

    fun playMove(move: Move)

    fun shuffle()

    fun refresh()

    fun showHint()

    fun resetBoard()

    fun setHintsEnabled(enable: Boolean)

    fun dealDominoes(one: ArrayList<Int>, two: ArrayList<Int>, boneyard: ArrayList<Int>)

    fun startGame()

    fun resetScores()

    fun canPass(): Boolean

    fun isDrawingAllowed(): Boolean

    fun isOneSided(): Boolean

    fun clearSelection()

    fun undo()

    fun endRound()

    fun nextTurn()

    val timeLimit: Long

    var playerInfo: PlayerInfo

    var playerName: String

    val playerScore: Int

    fun quitGame()

    fun setPlayerCount(count: Int)

    val targetScore: Int

    fun setScores(scoreOne: Int, scoreTwo: Int)

    val winningScore: Int

    fun gameVariant(): GameVariant

    val difficulty: DifficultyLevel

    /**
     * Only ALL_FIVES_DOMINOES and BLOCK_DOMINOES are matched explicitly. Every other variant,
     * including DRAW_DOMINOES, creates a DrawDominoesGame, which turns on drawing from the
     * boneyard and two-sided play.
     */
    companion object GameFactory {
        fun create(gameVariant: GameVariant, boardId: Int, activity: Activity, rootView: ViewGroup): Game {
            return if (gameVariant == GameVariant.ALL_FIVES_DOMINOES) {
                AllFivesGame(boardId, activity, rootView)
            } else if (gameVariant == GameVariant.BLOCK_DOMINOES) {
                BlockGame(boardId, activity, rootView)
            } else {
                DrawDominoesGame(boardId, activity, rootView)
            }
        }
    }
}
