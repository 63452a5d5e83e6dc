/*
 * Names the three possible outcomes of a game: a win, a loss or a draw.
 */
package com.selrivio.sdk.entity;

public enum SDKGameResult {
    WIN, LOSE, DRAW
}
