/*
 * Decides when a Block Dominoes round ends and scores it: the player with fewer pips left wins the
 * round and is credited with the other player's pip total, then the round result and any game win
 * are set and both scores are recorded. Drawing is not allowed and play is two-sided.
 */
package app.dominoes.board

import android.app.Activity
import android.view.ViewGroup
import com.selrivio.dominoes.model.GameResult
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.RoundResult

/**
 * Game requirements and score calculation for Blocked Dominoes.
 */
class BlockGame(
    gameMode: Int,
    activity: Activity,
    boardView: ViewGroup
) : BaseDominoBoard(gameMode, activity, boardView) {
    override fun gameVariant(): GameVariant = GameVariant.BLOCK_DOMINOES

    override fun isDrawingAllowed(): Boolean {
        return false
    }

    override fun isOneSided(): Boolean {
        return false
    }

    override fun finishRound() {
        // Drawing is not allowed, so a block is only no possible moves plus an opponent of currentHand
        // that has passed; the boneyard is not checked.
        if (playerOne.isEmpty() || playerTwo.isEmpty() || (possibleMoves.size == 0 && (getOpponentOf(
                currentHand
            ).hasPassed()))
        ) {
            val oneScore: Int = playerOne.sumPips(dominoCards)
            val twoScore: Int = playerTwo.sumPips(dominoCards)
            val result: RoundResult
            // Lower pip count wins the round; for example playerOne holding 3 pips against 12 gets
            // setScores(12, 12). Equal counts credit nobody.
            if (oneScore < twoScore) {
                playerOne.setScores(twoScore, twoScore)
                // An empty hand makes the win a domino; otherwise the round is recorded as
                // blocked.
                if (playerOne.isEmpty()) result = RoundResult.PLAYER_ONE_DOMINO
                else result = RoundResult.PLAYER_TWO_BLOCKED
            } else if (twoScore < oneScore) {
                playerTwo.setScores(oneScore, oneScore)
                if (playerTwo.isEmpty()) result = RoundResult.PLAYER_TWO_DOMINO
                else result = RoundResult.PLAYER_ONE_BLOCKED
            } else {
                if (playerOne.isEmpty() || playerTwo.isEmpty()) result = RoundResult.DRAW_WITH_DOMINO
                else result = RoundResult.DRAW_WITH_BLOCKED
            }
            setRoundResult(result)
            // Checked after the round result is set; playerOne is tested first, so if both players
            // reach targetScore, playerOne wins.
            if (playerOne.total >= targetScore) {
                setGameResult(GameResult.PLAYER_ONE_WON)
            } else if (playerTwo.total >= targetScore) {
                setGameResult(GameResult.PLAYER_TWO_WON)
            }
            // Scores are recorded only once the round result state is finished.
            if (getRoundResultState().isFinished()) {
                playerOne.recordScore()
                playerTwo.recordScore()
            }
        } else {
            // The round continues, and no score or result changes.
            return
        }
    }

    override fun isPassingAllowed() = true
}
