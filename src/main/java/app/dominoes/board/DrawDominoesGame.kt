/*
 * Sets the rules of the draw dominoes variant on top of BaseDominoBoard: drawing and passing are
 * allowed, and the board is not one-sided. finishRound decides when a round is over, scores it by
 * the pips left in each hand, and marks a game winner once a total reaches the target.
 */
package app.dominoes.board

import android.app.Activity
import android.view.ViewGroup
import com.selrivio.dominoes.model.GameResult
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.RoundResult

class DrawDominoesGame(boardId: Int, activity: Activity, boardView: ViewGroup) :
    BaseDominoBoard(boardId, activity, boardView) {
    override fun isDrawingAllowed() = true

    override fun isOneSided() = false

    override fun gameVariant() = GameVariant.DRAW_DOMINOES

    override fun isPassingAllowed() = true

    override fun finishRound() {
        // A round ends when a hand is empty. It also ends when the player to move has no moves,
        // the boneyard is empty and the opponent has passed. Because && binds tighter than ||,
        // those last three conditions are required together.
        if (playerOne.isEmpty() || playerTwo.isEmpty() ||
            possibleMoves.isEmpty() && boneyard.isEmpty() && getOpponentOf(currentHand).hasPassed()
        ) {
            val scoreOne = playerOne.sumPips(dominoCards)
            val scoreTwo = playerTwo.sumPips(dominoCards)
            // The lower pip count wins the round, and setScores gets the opponent's pip total. For
            // example, player one with 0 pips and player two with 12 gives playerOne.setScores(12,
            // 12) and PLAYER_ONE_DOMINO. Equal totals score nothing.
            roundResult = if (scoreOne < scoreTwo) {
                playerOne.setScores(scoreTwo, scoreTwo)
                if (playerOne.isEmpty()) RoundResult.PLAYER_ONE_DOMINO else
                    RoundResult.PLAYER_TWO_BLOCKED
            } else if (scoreTwo < scoreOne) {
                playerTwo.setScores(scoreOne, scoreOne)
                if (playerTwo.isEmpty()) RoundResult.PLAYER_TWO_DOMINO else
                    RoundResult.PLAYER_ONE_BLOCKED
            } else if (!playerOne.isEmpty() && !playerTwo.isEmpty()) RoundResult.DRAW_WITH_BLOCKED
            else RoundResult.DRAW_WITH_DOMINO

            // Player one is checked first, so if both players reach targetScore, player one wins.
            if (playerOne.total >= targetScore) {
                gameResult = GameResult.PLAYER_ONE_WON
            } else if (playerTwo.total >= targetScore) {
                gameResult = GameResult.PLAYER_TWO_WON
            }
            if (getRoundResultState().isFinished()) {
                playerOne.recordScore()
                playerTwo.recordScore()
            }
        }
    }
}
