/*
 * Holds one row with getters only, set by the full constructor or by deserialization into the
 * empty one. Equality compares every field, so a row whose score or rank changed counts as a
 * different row.
 */
package com.selrivio.sdk.entity;

import java.util.Objects;

/**
 * One ranked row of a leaderboard page, as the leadersRecord callable returns it.
 */
public class LeaderBoardRow {
    private String uId;
    private String pName;
    private String img;
    private String avatarId;
    private long score;
    private long rank;

    public LeaderBoardRow() {
    }

    public LeaderBoardRow(String uId, String pName, String img, String avatarId, long score, long rank) {
        this.uId = uId;
        this.pName = pName;
        this.img = img;
        this.avatarId = avatarId;
        this.score = score;
        this.rank = rank;
    }

    public String getuId() {
        return uId;
    }

    public String getpName() {
        return pName;
    }

    public String getImg() {
        return img;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public long getScore() {
        return score;
    }

    public long getRank() {
        return rank;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LeaderBoardRow)) {
            return false;
        }
        LeaderBoardRow row = (LeaderBoardRow) o;
        return score == row.score && rank == row.rank && Objects.equals(uId, row.uId) && Objects.equals(pName, row.pName)
                && Objects.equals(img, row.img) && Objects.equals(avatarId, row.avatarId);
    }

    /**
     * Hashes only uId and rank, which equal rows always share, so equal rows always hash alike.
     * Rows for one player at different ranks usually hash apart.
     */
    @Override
    public int hashCode() {
        return Objects.hash(uId, rank);
    }
}
