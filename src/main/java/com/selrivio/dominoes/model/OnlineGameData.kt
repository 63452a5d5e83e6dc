/*
 * Read-only pairing of a Move with a Boolean draw flag; neither can be reassigned.
 */
package com.selrivio.dominoes.model

class OnlineGameData constructor(val move: Move, val draw: Boolean)
