/*
 * Value object of a player's profile and standings, with getters only. Its fields are set by the
 * nested Builder or by a mapper filling the empty constructor. equals compares all thirteen
 * fields, while hashCode uses only uid, name and score; the two stay consistent because equal
 * objects always share those three.
 */
package com.selrivio.sdk.entity;

import java.util.Objects;

/**
 * A player as the other side of a match sees them (Realtime Database rooms and saved games):
 * name, picture, lifetime score and results, Elo and global Elo, and the SDK version they run.
 */
public class PlayerInfo {
    private String uid;
    private String playerName;
    private String imgUri;
    private String avatarId;
    private long score;
    /**
     * winCount, drawCount and lostCount are set by the Builder's wCnt, dCnt and lCnt, the same
     * names LeaderBoardData uses, so the counts carry across one to one.
     */
    private int winCount;
    private int drawCount;
    private int lostCount;
    private long elo;
    private long gElo;
    private int playerType;
    private String fcmToken;
    private int sdkVersion;

    public PlayerInfo() {
    }

    public String getUid() {
        return uid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getImgUri() {
        return imgUri;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public long getScore() {
        return score;
    }

    public int getWinCount() {
        return winCount;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public int getLostCount() {
        return lostCount;
    }

    public long getElo() {
        return elo;
    }

    public long getgElo() {
        return gElo;
    }

    public int getPlayerType() {
        return playerType;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlayerInfo)) {
            return false;
        }
        PlayerInfo p = (PlayerInfo) o;
        // Compares every field, so any change, even to fcmToken or sdkVersion alone, makes two
        // snapshots of the same uid unequal.
        return score == p.score && winCount == p.winCount && drawCount == p.drawCount && lostCount == p.lostCount
                && elo == p.elo && gElo == p.gElo && playerType == p.playerType && sdkVersion == p.sdkVersion
                && Objects.equals(uid, p.uid) && Objects.equals(playerName, p.playerName) && Objects.equals(imgUri, p.imgUri)
                && Objects.equals(avatarId, p.avatarId) && Objects.equals(fcmToken, p.fcmToken);
    }

    @Override
    public int hashCode() {
        // Uses only some of the fields equals compares. Example: two objects that differ only in
        // elo are unequal but hash alike, which hashing allows.
        return Objects.hash(uid, playerName, score);
    }

    /**
     * Writes straight into one PlayerInfo; each setter returns this for chaining, and fields left
     * unset keep null or 0.
     */
    public static class Builder {
        private final PlayerInfo info = new PlayerInfo();

        public Builder uid(String uid) {
            info.uid = uid;
            return this;
        }

        public Builder playerName(String playerName) {
            info.playerName = playerName;
            return this;
        }

        public Builder imgUri(String imgUri) {
            info.imgUri = imgUri;
            return this;
        }

        public Builder avatarId(String avatarId) {
            info.avatarId = avatarId;
            return this;
        }

        public Builder score(long score) {
            info.score = score;
            return this;
        }

        public Builder wCnt(int wCnt) {
            info.winCount = wCnt;
            return this;
        }

        public Builder dCnt(int dCnt) {
            info.drawCount = dCnt;
            return this;
        }

        public Builder lCnt(int lCnt) {
            info.lostCount = lCnt;
            return this;
        }

        public Builder elo(long elo) {
            info.elo = elo;
            return this;
        }

        public Builder gElo(long gElo) {
            info.gElo = gElo;
            return this;
        }

        public Builder playerType(int playerType) {
            info.playerType = playerType;
            return this;
        }

        public Builder fcmToken(String fcmToken) {
            info.fcmToken = fcmToken;
            return this;
        }

        public Builder sdkVersion(int sdkVersion) {
            info.sdkVersion = sdkVersion;
            return this;
        }

        /**
         * Returns the builder's own instance, so setter calls made on the builder afterwards still
         * change it.
         */
        public PlayerInfo build() {
            return info;
        }
    }
}
