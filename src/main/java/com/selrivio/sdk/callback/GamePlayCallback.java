/*
 * Receives one match's traffic: moves and chat in and out, emoji, draw offers and refusals,
 * readiness, departures, timer ticks, network loss and errors. It has no default methods, so every
 * event must be handled.
 */
package com.selrivio.sdk.callback;

import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.SDKGameResultMethod;

/**
 * Events of one online match, delivered on the main thread.
 */
public interface GamePlayCallback {
    void onChatMessageReceived(String message);

    void onDrawRequestDeclined();

    void onDrawRequestReceived(SDKGameResultMethod drawMethod);

    void onEmojiReceived(EmojiChat emojiChat);

    void onEmojiSent(EmojiChat emojiChat);

    void onError();

    void onMoveReceived(String message);

    void onNetworkLost();

    /**
     * @param timeLeft milliseconds left for the current move
     */
    void onTick(long timeLeft);

    void opponentLeft();

    void opponentReady();

    void quitGame();

    void onMoveSent();
}
