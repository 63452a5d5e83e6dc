/*
 * Mutable record of one turn: the domino played and the one it connects to, pass and dummy flags,
 * boneyard picks and optionally the dealt hands. Each constructor sets at most one group of
 * fields. List fields stay null unless assigned, and both domino ids start at -1.
 */
package com.selrivio.dominoes.model

import java.util.ArrayList

class Move {
    var boneyardPickedDominoIds:ArrayList<Int>? = null
    var isDummyMove:Boolean = false
    var isPassed: Boolean = false
    var dominoId:Int = -1

    var connectDominoId: Int = -1
    var playerOneHand:ArrayList<Int>? = null
    var playerTwoHand:ArrayList<Int>? = null
    var boneyard:ArrayList<Int>? = null

    var dominoDistributionAcknowledged = false

    constructor()

    constructor(playerOneHand: ArrayList<Int>, playerTwoHand: ArrayList<Int>, boneyard: ArrayList<Int>) {
        this.playerOneHand = playerOneHand
        this.playerTwoHand = playerTwoHand
        this.boneyard = boneyard
    }
    constructor(dominoDistributionAcknowledged: Boolean) {
        this.dominoDistributionAcknowledged = dominoDistributionAcknowledged
    }
}
