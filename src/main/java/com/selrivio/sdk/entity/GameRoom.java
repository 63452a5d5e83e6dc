/*
 * Firebase Realtime Database model for a two-player room that holds both players, the latest move
 * with its sender and acknowledgement flag, the latest chat line with its sender, and whether the
 * game is still running. The public no-arg constructor and setters let Firebase rebuild it from a
 * snapshot, while the getters decide what is written. Move and chat each keep a single current
 * value, so every new write replaces the previous one.
 */
package com.selrivio.sdk.entity;

import java.util.Map;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

public class GameRoom {
    private PlayerInfo ownerPlayerInfo;
    private PlayerInfo joinerPlayerInfo;
    private Long creationTime;

    private String senderId;
    private String moveBody;
    private boolean isAcknowledged;

    private String quitterId;
    private boolean isActive;

    private String chatSenderId;
    private String chatMessage;

    /**
     * Needed by Firebase to deserialize; it leaves isActive false and every reference null.
     */
    public GameRoom() {

    }

    public String getChatMessage() {
        return chatMessage;
    }

    public String getChatSenderId() {
        return chatSenderId;
    }

    /**
     * Marks the room active, unlike the no-arg constructor; creationTime, move and chat start out
     * null.
     */
    public GameRoom(PlayerInfo ownerPlayerInfo, PlayerInfo joinerPlayerInfo) {
        this.ownerPlayerInfo = ownerPlayerInfo;
        this.joinerPlayerInfo = joinerPlayerInfo;
        this.isActive = true;
    }

    public PlayerInfo getOwnerPlayerInfo() {
        return ownerPlayerInfo;
    }

    public void setOwnerPlayerInfo(PlayerInfo ownerPlayerInfo) {
        this.ownerPlayerInfo = ownerPlayerInfo;
    }

    public PlayerInfo getJoinerPlayerInfo() {
        return joinerPlayerInfo;
    }

    public void setJoinerPlayerInfo(PlayerInfo joinerPlayerInfo) {
        this.joinerPlayerInfo = joinerPlayerInfo;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMoveBody() {
        return moveBody;
    }

    /**
     * Excluded from serialization so the numeric creationTime is not written next to the server
     * timestamp placeholder.
     */
    @Exclude
    public Long getCreationDateLong() {
        return creationTime;
    }

    /**
     * Returns ServerValue.TIMESTAMP, not the stored creationTime; the stored value is read through
     * getCreationDateLong.
     */
    public Map<String, String> getCreationTime() {
        return ServerValue.TIMESTAMP;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Sets the flag and quitterId in one step; the one-argument form leaves any earlier quitterId
     * in place.
     */
    public void setActive(boolean active, String quitterId) {
        isActive = active;
        this.quitterId = quitterId;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public void setChatMessage(String chatSenderId, String chatMessage) {
        this.chatSenderId = chatSenderId;
        this.chatMessage = chatMessage;
    }

    public void setChatSenderId(String chatSenderId) {
        this.chatSenderId = chatSenderId;
    }

    public void setMoveBody(String moveBody) {
        this.moveBody = moveBody;
    }

    /**
     * Clears isAcknowledged whenever a move is posted together with its sender, so the flag has to
     * be set true again for this move; the one-argument setMoveBody leaves the flag alone.
     */
    public void setMoveBody(String senderId, String moveBody) {
        this.senderId = senderId;
        this.moveBody = moveBody;
        isAcknowledged = false;
    }

    public void setAcknowledged(boolean acknowledged) {
        isAcknowledged = acknowledged;
    }

    public void setQuitterId(String quitterId) {
        this.quitterId = quitterId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public String getQuitterId() {
        return quitterId;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }
}
