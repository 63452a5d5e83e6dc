package app.dominoes.board

import android.app.Activity
import android.view.ViewGroup
import app.game.domino.Domino
import app.popup.PopupButtonBinder
import com.selrivio.dominoes.model.GameResult
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.RoundResult

class AllFivesGame(
    gameMode: Int,
    activity: Activity,
    boardView: ViewGroup
) :
    BaseDominoBoard(gameMode, activity, boardView) {
    override fun gameVariant(): GameVariant {
        return GameVariant.ALL_FIVES_DOMINOES
    }

    override fun isDrawingAllowed(): Boolean {
        return true
    }

    override fun isOneSided(): Boolean {
        return true
    }

    override fun finishRound() {
        // The round ends when either player's hand isEmpty. It also ends on a block: no
        // possible moves, an empty boneyard, and the opponent of currentHand has passed.
        if (playerOne.isEmpty() || playerTwo.isEmpty() || (possibleMoves.size == 0 && boneyard.size == 0 && getOpponentOf(currentHand).hasPassed())) {
            val oneScore: Int = playerOne.sumPips(dominoCards)
            val twoScore: Int = playerTwo.sumPips(dominoCards)
            // The combined total is round points plus the pips left in hand.
            val oneRealScore: Int = playerOne.roundPoints() + oneScore
            val twoRealScore: Int = playerTwo.roundPoints() + twoScore
            val result: RoundResult
            // The lower combined total wins and is credited with the opponent's pip count.
            // Example: player one has 10 round points and 4 pips (14); player two has 5 and 12
            // (17). Player one wins and gets 12.
            if (oneRealScore < twoRealScore) {
                playerOne.setScores(twoScore, PopupButtonBinder.roundToNearestFive(twoScore))
                if (playerOne.isEmpty()) result = RoundResult.PLAYER_ONE_DOMINO
                else result = RoundResult.PLAYER_TWO_BLOCKED
            } else if (twoRealScore < oneRealScore) {
                playerTwo.setScores(oneScore, PopupButtonBinder.roundToNearestFive(oneScore))
                if (playerTwo.isEmpty()) result = RoundResult.PLAYER_TWO_DOMINO
                else result = RoundResult.PLAYER_ONE_BLOCKED
            } else {
                if (playerOne.isEmpty() || playerTwo.isEmpty()) result =
                    RoundResult.DRAW_WITH_DOMINO
                else result = RoundResult.DRAW_WITH_BLOCKED
            }
            setRoundResult(result)
            // Player one is checked first, so if both reach targetScore, player one wins.
            if (playerOne.total >= targetScore) {
                setGameResult(GameResult.PLAYER_ONE_WON)
            } else if (playerTwo.total >= targetScore) {
                setGameResult(GameResult.PLAYER_TWO_WON)
            }
            if (getRoundResultState().isFinished()) {
                playerOne.recordScore()
                playerTwo.recordScore()
            }
        } else {
            // No round ended, but the game result is still checked against targetScore.
            if (playerOne.total >= targetScore) {
                setGameResult(GameResult.PLAYER_ONE_WON)
            } else if (playerTwo.total >= targetScore) {
                setGameResult(GameResult.PLAYER_TWO_WON)
            }
            if (getGameResult().isFinished()) {
                playerOne.recordScore()
                playerTwo.recordScore()
            }
        }
    }

    override fun isPassingAllowed() = true

    /**
     * Sums the pips at the open ends of the laid dominoes.
     *
     * @param calculateMultiples when true, [dominoToExclude] is skipped and the raw sum is returned.
     * Otherwise a positive multiple of five is credited to [currentHand] and returned, any other sum gives 0.
     * @param dominoToExclude domino left out of the sum when [calculateMultiples] is true.
     * @return the sum of the open ends.
     */
    fun sumScoringPoints(calculateMultiples: Boolean, dominoToExclude: Int): Int {
        var score = 0
        var sumScore: Int
        // With an empty layout the sum is 0 and nothing is credited.
        if (layedDominoIds.size == 0) {
            return score
        }
        val scoringIds: ArrayList<Int> = ArrayList<Int>()
        for (i in layedDominoIds) {
            // A domino with no connections is the lone starter, and both halves are open. Its sum
            // replaces score instead of adding to it.
            if (getDominoCard(i).connectionCount == 0) {
                sumScore = getDominoCard(i).pips.get(0) + getDominoCard(i).pips.get(1)
                score = sumScore
                scoringIds.add(i)
                //layed in middle
            } else if (getDominoCard(i).connectionCount > 1) {
                continue
            } else if (calculateMultiples && getDominoCard(i).index == dominoToExclude) {
                continue
            } else {
                scoringIds.add(i)
                // A double at an open end counts both halves; 5|5 adds 10.
                if (getDominoCard(i).isDouble) {
                    sumScore = getDominoCard(i).pips.get(0) + getDominoCard(i).pips.get(1)
                    score += sumScore
                } else {
                    // A non-double adds the half not found among its connection values. Example: a
                    // 2|6 whose connections hold 6 adds 2.
                    if (!getDominoCard(i).connections.values.contains(getDominoCard(i).pips.get(0))) {
                        score += getDominoCard(i).pips.get(0)
                    } else {
                        score += getDominoCard(i).pips.get(1)
                    }
                }
            }
        }
        if (calculateMultiples) return score
        // Example: open ends 4, 6 and 5 give 15, which is credited to currentHand. Open ends adding to
        // 14 give 0.
        if (score % 5 == 0 && score > 0) {
            currentHand.addScore(score)
        } else {
            score = 0
        }

        return score
    }

    /**
     * Sum of the open ends after [dominoToExclude] is played at [cornerOfPlay].
     */
    fun scoreAfterPlay(dominoToExclude: Int, cornerOfPlay: Int): Int {
        // The corner being played on is left out, because the new domino covers its open end.
        var score: Int = sumScoringPoints(true, cornerOfPlay)
        if (getDominoCard(dominoToExclude).isDouble) {
            score += getDominoCard(dominoToExclude).pips.get(0) + getDominoCard(dominoToExclude).pips.get(
                1
            )
            // A lone non-double starter had both halves counted. The half now covered, equal to
            // the double's pip, is taken off.
            if (layedDominoIds.size == 1) {
                if (!getDominoCard(layedDominoIds.get(0)).isDouble) score -= getDominoCard(
                    dominoToExclude
                ).pips.get(0)
            }
        } else if (getDominoCard(cornerOfPlay).pips.get(0) != getDominoCard(
                dominoToExclude
            ).pips.get(1)
            && getDominoCard(cornerOfPlay).pips.get(1) != getDominoCard(
                dominoToExclude
            ).pips.get(1)
        ) {
            score += getDominoCard(dominoToExclude).pips.get(1)
            // Here the starter's covered half equals pips[0], so that value is removed.
            if (layedDominoIds.size == 1) {
                if (!getDominoCard(layedDominoIds.get(0)).isDouble) score -= getDominoCard(
                    dominoToExclude
                ).pips.get(0)
            }
        } else {
            // Otherwise pips[1] joins and pips[0] is left open. The starter loses the pips[1]
            // half.
            score += getDominoCard(dominoToExclude).pips.get(0)
            if (layedDominoIds.size == 1) {
                if (!getDominoCard(layedDominoIds.get(0)).isDouble) score -= getDominoCard(
                    dominoToExclude
                ).pips.get(1)
            }
        }

        return score
    }

    /**
     * Checks whether playing a domino at any of the given corners gives a positive multiple of five.
     * @param dominoToExclude        domino that we are trying to score.
     * @param cornerMoves corner dominoes the domino can be played at; -1 entries are skipped.
     * @return  true if one of the plays scores.
     */
    fun hasScoringMove(
        dominoToExclude: Int,
        cornerMoves: ArrayList<Int>
    ): Boolean {
        if (cornerMoves.size == 0) return false
        val domino: Domino = getDominoCard(dominoToExclude)
        // On an empty layout the domino alone is the layout. 2|3 scores 5, while 0|0 never scores.
        if (layedDominoIds.size == 0) {
            val sum = domino.pips.get(0) + domino.pips.get(1)
            return sum != 0 && sum % 5 == 0
        }
        // Each corner is tried with the same adjustments as scoreAfterPlay, and the loop stops at
        // the first scoring corner.
        for (cornerDomino in cornerMoves) {  
          if (cornerDomino == -1) continue  
          var score: Int = sumScoringPoints(true, cornerDomino)
          if (domino.isDouble) {
              score += domino.pips.get(0) + domino.pips.get(1)
              if (layedDominoIds.size == 1) {
                  if (!getDominoCard(layedDominoIds.get(0)).isDouble) score -= domino.pips.get(
                      0
                  )
              }
          } else if (getDominoCard(cornerDomino).pips.get(0) == domino.pips.get(1)
              || getDominoCard(cornerDomino).pips.get(1) == domino.pips.get(1)
          ) {
              score += domino.pips.get(0)
              if (layedDominoIds.size == 1) {
                  if (!getDominoCard(layedDominoIds.get(0)).isDouble) score -= domino.pips.get(
                      1
                  )
              }
          } else {
              score += domino.pips.get(1)
              if (layedDominoIds.size == 1) {
                  if (!getDominoCard(layedDominoIds.get(0)).isDouble) score -= domino.pips.get(
                      0
                  )
              }
          }
          // A sum of 0 is a multiple of five but does not count as a score.
          if (score != 0 && score % 5 == 0) return true
        }

        return false
    }
}
