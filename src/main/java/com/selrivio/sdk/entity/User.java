/*
 * Holds one player's profile. The nested Builder creates a new record, and setters change it
 * afterwards. The Builder sets uid, gid, name, version, search key, token, user name, email,
 * player type and image URL into one instance that build() returns as is. playerImg, avatarId, fid
 * and fbName have only setters here. uid, gid and playerType have only getters, so outside the
 * Builder they change only through a reflective mapper. A public no-argument constructor together
 * with the getter and setter pairs lets Firestore and Gson map the object in both directions.
 */
package com.selrivio.sdk.entity;

/**
 * A player's record: the Firestore player document and the JSON kept in the SDK's prefs.
 * playerType: 0 Google, 1 deprecated local guest, 2 anonymous guest, 3 Facebook. searchKey is the
 * lowercased player name, unique among players.
 */
public class User {
    private String uid;
    private String gid;
    private String playerName;
    /**
     * An int, so a User built without sdkVersion(...) reads as version 0.
     */
    private int sdkVersion;
    /**
     * Per the class comment, this is the lowercased playerName. setPlayerName does not update it,
     * so a rename must also call setSearchKey to keep the two in step. For example,
     * setPlayerName("Ana") leaves searchKey at its old value.
     */
    private String searchKey;
    private String fcmToken;
    private String userName;
    private String emailId;
    /**
     * One of the codes 0 to 3 listed above. Its int default is 0, so a User built without
     * playerType(...) reads as type 0.
     */
    private int playerType;
    private String userImageUrl;
    private String playerImg;
    private String avatarId;
    private String fid;
    private String fbName;

    /**
     * A reflective mapper needs this no-argument constructor; the Builder uses it as well.
     */
    public User() {
    }

    public String getUid() {
        return uid;
    }

    public String getGid() {
        return gid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public int getPlayerType() {
        return playerType;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getPlayerImg() {
        return playerImg;
    }

    public void setPlayerImg(String playerImg) {
        this.playerImg = playerImg;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFbName() {
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    /**
     * Each call writes one field into the single User created with the builder and returns the
     * builder, and unset Strings stay null. build() returns that same instance without checks, so
     * a reused Builder keeps changing a User it has already handed out.
     */
    public static class Builder {
        private final User user = new User();

        public Builder uid(String uid) {
            user.uid = uid;
            return this;
        }

        public Builder gid(String gid) {
            user.gid = gid;
            return this;
        }

        public Builder playerName(String playerName) {
            user.playerName = playerName;
            return this;
        }

        public Builder sdkVersion(int sdkVersion) {
            user.sdkVersion = sdkVersion;
            return this;
        }

        public Builder searchKey(String searchKey) {
            user.searchKey = searchKey;
            return this;
        }

        public Builder fcmToken(String fcmToken) {
            user.fcmToken = fcmToken;
            return this;
        }

        public Builder userName(String userName) {
            user.userName = userName;
            return this;
        }

        public Builder emailId(String emailId) {
            user.emailId = emailId;
            return this;
        }

        /**
         * The only way besides reflection to give playerType a value, since User has no setter for
         * it.
         */
        public Builder playerType(int playerType) {
            user.playerType = playerType;
            return this;
        }

        public Builder userImageUrl(String userImageUrl) {
            user.userImageUrl = userImageUrl;
            return this;
        }

        /**
         * Returns the same instance each time; no field is required, so a User with a null uid can
         * be built.
         */
        public User build() {
            return user;
        }
    }
}
