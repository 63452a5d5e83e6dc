/*
 * Mutable holder: the empty constructor and setters allow filling it field by field, and the
 * three-argument constructor builds one directly.
 */
package com.selrivio.sdk.entity;

/**
 * The last move of a live match (GameRoomV2.currentMove): who sent it, the game's own move text,
 * and the sender's move count, so that the same text sent twice still reads as a new move.
 */
public class MoveData {
    private String senderId;
    private String moveBody;
    /**
     * Example: a player who sends the same move text as their fifth and sixth moves sends
     * moveNumber 5 and then 6, so the two moves still differ.
     */
    private int moveNumber;

    public MoveData() {
    }

    public MoveData(String senderId, String moveBody, int moveNumber) {
        this.senderId = senderId;
        this.moveBody = moveBody;
        this.moveNumber = moveNumber;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMoveBody() {
        return moveBody;
    }

    public void setMoveBody(String moveBody) {
        this.moveBody = moveBody;
    }

    public int getMoveNumber() {
        return moveNumber;
    }

    public void setMoveNumber(int moveNumber) {
        this.moveNumber = moveNumber;
    }
}
