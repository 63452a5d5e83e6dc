/*
 * Firebase Realtime Database model for a two-player room in which the current chat and current
 * move are nested ChatData and MoveData objects instead of flat fields. The owner and joiner, the
 * active flag with the quitter's id, and a server-set creation time sit at the top level.
 */
package com.selrivio.sdk.entity;

import java.util.Map;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

public class GameRoomV2 {
    private PlayerInfo ownerPlayerInfo;
    private PlayerInfo joinerPlayerInfo;
    private Long creationTime;

    private boolean isActive;
    private String quitterId;

    private ChatData currentChat;
    private MoveData currentMove;

    /**
     * Used by Firebase to deserialize; isActive stays false and currentChat and currentMove stay
     * null until set.
     */
    public GameRoomV2() {

    }

    public GameRoomV2(PlayerInfo ownerPlayerInfo, PlayerInfo joinerPlayerInfo) {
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

    /**
     * Excluded so only the placeholder from getCreationTime is written; returns what
     * setCreationTime stored on read, or null on a freshly built object.
     */
    @Exclude
    public Long getCreationDateLong() {
        return creationTime;
    }

    /**
     * Returns ServerValue.TIMESTAMP, not creationTime; the stored value comes from getCreationDateLong.
     */
    public Map<String, String> getCreationTime() {
        return ServerValue.TIMESTAMP;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Sets quitterId together with the flag; setActive(boolean) leaves any earlier quitterId in
     * place.
     */
    public void setActive(boolean active, String quitterId) {
        isActive = active;
        this.quitterId = quitterId;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getQuitterId() {
        return quitterId;
    }

    public ChatData getCurrentChat() {
        return currentChat;
    }

    public void setCurrentChat(ChatData currentChat) {
        this.currentChat = currentChat;
    }

    public MoveData getCurrentMove() {
        return currentMove;
    }

    public void setCurrentMove(MoveData currentMove) {
        this.currentMove = currentMove;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public void setQuitterId(String quitterId) {
        this.quitterId = quitterId;
    }
}
