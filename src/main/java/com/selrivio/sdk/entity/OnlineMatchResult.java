/*
 * Holds one match outcome behind read-only getters. The only way to set its fields is the nested
 * Builder, which writes them directly because a nested class can reach the outer class's private
 * fields. PlayerDao reads it through the getters when storing a row and rebuilds it with the
 * Builder when listing. Enum fields may be null, and numeric fields stay 0 when their Builder call
 * is skipped.
 */
package com.selrivio.sdk.entity;

/**
 * One finished online match as the match history lists it. The opponent is kept by name
 * (opponentPlayerId).
 */
public class OnlineMatchResult {
    private String opponentPlayerId;
    private String opponentImg;
    private String opponentAvatarId;
    private long opponentTotalScore;
    private int playerScore;
    private int opponentScore;
    private int pointsWon;
    private SDKGameResult gameResult;
    private SDKGameResultMethod gameResultMethod;
    /**
     * gameVariant is the value the list query filters on, and matchTime is the column it sorts by,
     * newest first; both are stored as INTEGER.
     */
    private int gameVariant;
    private long matchTime;

    public String getOpponentPlayerId() {
        return opponentPlayerId;
    }

    public String getOpponentImg() {
        return opponentImg;
    }

    public String getOpponentAvatarId() {
        return opponentAvatarId;
    }

    public long getOpponentTotalScore() {
        return opponentTotalScore;
    }

    public int getPlayerScore() {
        return playerScore;
    }

    public int getOpponentScore() {
        return opponentScore;
    }

    public int getPointsWon() {
        return pointsWon;
    }

    public SDKGameResult getGameResult() {
        return gameResult;
    }

    public SDKGameResultMethod getGameResultMethod() {
        return gameResultMethod;
    }

    public int getGameVariant() {
        return gameVariant;
    }

    public long getMatchTime() {
        return matchTime;
    }

    /**
     * Fills one OnlineMatchResult in place; each setter returns this so calls can be chained.
     */
    public static class Builder {
        private final OnlineMatchResult result = new OnlineMatchResult();

        public Builder opponentPlayerId(String opponentPlayerId) {
            result.opponentPlayerId = opponentPlayerId;
            return this;
        }

        public Builder opponentImg(String opponentImg) {
            result.opponentImg = opponentImg;
            return this;
        }

        public Builder opponentAvatarId(String opponentAvatarId) {
            result.opponentAvatarId = opponentAvatarId;
            return this;
        }

        public Builder opponentTotalScore(long opponentTotalScore) {
            result.opponentTotalScore = opponentTotalScore;
            return this;
        }

        public Builder playerScore(int playerScore) {
            result.playerScore = playerScore;
            return this;
        }

        public Builder opponentScore(int opponentScore) {
            result.opponentScore = opponentScore;
            return this;
        }

        public Builder pointsWon(int pointsWon) {
            result.pointsWon = pointsWon;
            return this;
        }

        public Builder gameResult(SDKGameResult gameResult) {
            result.gameResult = gameResult;
            return this;
        }

        public Builder gameResultMethod(SDKGameResultMethod gameResultMethod) {
            result.gameResultMethod = gameResultMethod;
            return this;
        }

        public Builder gameVariant(int gameVariant) {
            result.gameVariant = gameVariant;
            return this;
        }

        public Builder matchTime(long matchTime) {
            result.matchTime = matchTime;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls made after build still
         * change the returned object; each result needs a new Builder.
         */
        public OnlineMatchResult build() {
            return result;
        }
    }
}
