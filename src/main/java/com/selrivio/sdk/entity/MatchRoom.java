/*
 * Firebase Realtime Database model for a match request pairing an owner with a joiner, carrying
 * room and game ids, the game variant, notification data and which side moves first. The main
 * constructor reads the SDK's client: for checkers it puts the raw variant in extra and keeps a
 * reduced variant in gameVariant, and getOpponentGameVariant reads the raw one back. firstTurn
 * starts NOT_DECIDED and is settled by decideTurn, either from a passed value or by a random draw.
 */
package com.selrivio.sdk.entity;

import com.selrivio.sdk.SelriVioSDK;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;

public class MatchRoom {
    private PlayerInfo requester;
    private PlayerInfo toBeJoiner;

    private PlayerInfo ownerPlayerInfo;
    private PlayerInfo joinerPlayerInfo;
    private long creationTime;
    private String gameId;
    private String roomId;
    private int firstTurn;

    private int gameVariant;
    private Map<String, Object> extra;
    private NotificationData notificationData;

    public static final String EXTRA_ROOM_VARIANT = "room_variant_v2";
    public static final int FIRST_TURN_OWNER = 1;
    public static final int FIRST_TURN_JOINER = 2;
    public static final int NOT_DECIDED = -1;

    public MatchRoom() {

    }

    public MatchRoom(PlayerInfo ownerPlayerInfo, String roomId, String gameId, int gameVariant, NotificationData notificationData) {
        this.ownerPlayerInfo = ownerPlayerInfo;
        this.roomId = roomId;
        this.gameId = gameId;
        // Both client checks need the SDK instance to have a client set before a MatchRoom is
        // built with this constructor.
        if (SelriVioSDK.getInstance().getClient() == Client.CHECKERS) {
            this.extra = new HashMap<>();
            this.extra.put(EXTRA_ROOM_VARIANT, gameVariant);
        }
        if (SelriVioSDK.getInstance().getClient() == Client.CHECKERS) {
            // Variants 15 to 28 map down by 14 onto 1 to 14, so 20 becomes 6 while extra still
            // holds 20; 14 and below, or anything above 28, passes through unchanged.
            this.gameVariant = gameVariant > 14 && gameVariant <= 28 ? gameVariant - 14 : gameVariant;
        } else {
            this.gameVariant = gameVariant;
        }
        this.notificationData = notificationData;
        this.firstTurn = NOT_DECIDED;
    }

    public PlayerInfo getRequester() {
        return requester;
    }

    public PlayerInfo getToBeJoiner() {
        return toBeJoiner;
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

    public String getRoomId() {
        return roomId;
    }

    public int getGameVariant() {
        return gameVariant;
    }

    @Exclude
    public int getOpponentGameVariant() {
        // Checkers keeps the owner's unreduced variant in extra
        if (SelriVioSDK.getInstance().getClient() == Client.CHECKERS) {
            if (extra != null && extra.containsKey(EXTRA_ROOM_VARIANT)) {
                // The entry is an Integer when this object was built in memory and a Long after
                // Firebase deserializes it, since Firebase reads whole numbers as Long; both
                // branches yield an int.
                return extra.get(EXTRA_ROOM_VARIANT) instanceof Integer ? (int) extra.get(EXTRA_ROOM_VARIANT) : ((Long) extra.get(EXTRA_ROOM_VARIANT)).intValue();
            }
        }

        return gameVariant;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getFirstTurn() {
        return firstTurn;
    }

    /**
     * Replaces any earlier requester rather than adding to a collection.
     */
    public void addRequester(PlayerInfo requester) {
        this.requester = requester;
    }

    public Map<String, String> getCreationTime() {
        return ServerValue.TIMESTAMP;
    }

    /**
     * Excluded so only the server timestamp placeholder is written; it boxes the primitive, so it
     * returns 0 rather than null when never set.
     */
    @Exclude
    public Long getCreationTimeLong() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setGameVariant(int gameVariant) {
        this.gameVariant = gameVariant;
    }

    public NotificationData getNotificationData() {
        return notificationData;
    }

    public void setNotificationData(NotificationData notificationData) {
        this.notificationData = notificationData;
    }

    public void setToBeJoiner(PlayerInfo toBeJoiner) {
        this.toBeJoiner = toBeJoiner;
    }

    /**
     * Any value other than NOT_DECIDED is stored as given, without being checked against the two
     * FIRST_TURN constants.
     */
    public void decideTurn(int firstTurn) {
        if (firstTurn == NOT_DECIDED) {
            SecureRandom secureRandom = new SecureRandom();
            // nextInt() can be negative and Java's % keeps the sign, so odd negatives give -1;
            // every even value of either sign picks the owner and every odd value picks the
            // joiner.
            if (secureRandom.nextInt() % 2 == 0) {
                this.firstTurn = FIRST_TURN_OWNER;
            } else {
                this.firstTurn = FIRST_TURN_JOINER;
            }
        } else {
            this.firstTurn = firstTurn;
        }
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    @Override
    public boolean equals(Object obj) {
        // Two rooms are equal when roomId, gameId, firstTurn, creationTime, owner and joiner all
        // agree, with two nulls counting as equal; requester, toBeJoiner, gameVariant, extra and
        // notificationData are ignored.
        if(obj instanceof MatchRoom) {
            MatchRoom room = (MatchRoom) obj;
            if((!(roomId == null && room.getRoomId() == null)) && !((roomId != null && roomId.equals(room.getRoomId())))) return false;
            if((!(gameId == null && room.getGameId() == null)) && !((gameId != null && gameId.equals(room.getGameId())))) return false;
            if(firstTurn != room.getFirstTurn()) return false;
            if(creationTime != room.creationTime) return false;
            if((!(ownerPlayerInfo == null && room.getOwnerPlayerInfo() == null)) && !((ownerPlayerInfo != null && ownerPlayerInfo.equals(room.getOwnerPlayerInfo())))) return false;
            if((!(joinerPlayerInfo == null && room.getJoinerPlayerInfo() == null)) && !((joinerPlayerInfo != null && joinerPlayerInfo.equals(room.getJoinerPlayerInfo())))) return false;
            return true;
        }
        // For anything that is not a MatchRoom this falls back to Object identity, which yields
        // false.
        return super.equals(obj);
    }
}
