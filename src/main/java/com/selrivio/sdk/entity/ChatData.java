/*
 * Mutable holder: the empty constructor and setters let a mapper fill it field by field, and the
 * three-argument constructor builds one directly.
 */
package com.selrivio.sdk.entity;

/**
 * The last chat of a live match (GameRoomV2.currentChat): who sent it, the text, and the sender's
 * chat count, so that the same text sent twice still reads as a new chat.
 */
public class ChatData {
    private String senderId;
    private String message;
    /**
     * Example: a sender's third and fourth chats carrying the same text have chatNumber 3 and 4,
     * so they still differ.
     */
    private int chatNumber;

    public ChatData() {
    }

    public ChatData(String senderId, String message, int chatNumber) {
        this.senderId = senderId;
        this.message = message;
        this.chatNumber = chatNumber;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getChatNumber() {
        return chatNumber;
    }

    public void setChatNumber(int chatNumber) {
        this.chatNumber = chatNumber;
    }
}
