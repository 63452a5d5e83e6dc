/*
 * Declares one type through which a caller drives a dominoes board of any variant. It covers
 * dealing, touch handling, and moves by the player, the computer or a remote opponent. It also
 * covers drawing from the boneyard, passing, and the round and game results. Hands are looked up
 * by PlayerId, and dominoes move between the methods as plain int ids. The static create method is
 * the only place here that ties a GameVariant to a concrete class, so adding a variant means
 * adding a branch there.
 */
package app.dominoes.board;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import app.game.domino.DominoHand;
import com.selrivio.dominoes.model.DifficultyLevel;
import com.selrivio.dominoes.model.GameResult;
import com.selrivio.dominoes.model.GameVariant;
import com.selrivio.dominoes.model.Move;
import com.selrivio.dominoes.model.PlayerId;
import com.selrivio.dominoes.model.RoundResult;
import com.selrivio.sdk.entity.PlayerInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared contract for every dominoes variant. GameFactory picks the implementation.
 * The members are getters and setters, so callers may use either the property or the call form.
 */
public interface Game {
    PlayerId getWinner();

    DominoHand getCurrentHand();

    Move getMove();

    PlayerId getRoomRole();

    void setRoomRole(PlayerId roomRole);

    int randomBoneyardDominoId();

    long animateOutLayedDominoes();

    PlayerId getStartingPlayer();

    String getPlayerOneName();

    void setPlayerTwoName(String playerTwoName);

    RoundResult getRoundResult();

    GameResult getGameResult();

    List<View> showPointsViews();

    boolean isPassingAllowed();

    void handleTouchDown(MotionEvent event);

    void handleTouchUp(MotionEvent event);

    void handleTouchMove(MotionEvent event);

    void handleBoneyardTouch(MotionEvent event);

    boolean isBotOpponent();

    DominoHand getHand(PlayerId playerId);

    void setMove(Move move);

    void shuffle();

    void hideBoneyard();

    void startPlay();

    void markConnectionLost();

    void setBotOpponent(boolean botOpponent);

    /**
     * Deals arrive as three lists of int domino ids, one for each hand and one for the boneyard.
     * These are the same ids that randomBoneyardDominoId returns and drawFromBoneyard takes.
     */
    void dealDominoes(ArrayList<Integer> one, ArrayList<Integer> two, ArrayList<Integer> boneyard);

    void startComputerMove();

    boolean canPass();

    boolean isDrawingAllowed();

    boolean isOneSided();

    void deal();

    void showBoneyard();

    void passTurn();

    void markDrawn();

    long revealPlayerTwoDominoes();

    PlayerInfo getPlayerInfo();

    void setPlayerInfo(PlayerInfo playerInfo);

    String getPlayerTwoName();

    void setPlayerOneName(String playerOneName);

    int getRoundNumber();

    void quitGame();

    void drawFromBoneyard(int dominoId);

    int getTargetScore();

    void playOpponentMove(int dominoId, int connectId);

    int getPossibleMoveCount();

    GameVariant gameVariant();

    DifficultyLevel getDifficulty();

    /**
     * Only ALL_FIVES_DOMINOES and BLOCK_DOMINOES are matched explicitly. Every other variant,
     * including DRAW_DOMINOES, creates a DrawDominoesGame, which turns on drawing from the
     * boneyard and two-sided play.
     */
    static Game create(GameVariant gameVariant, int boardId, Activity activity, ViewGroup rootView) {
        // The == test is exact for enum constants. A null variant fails both tests and also
        // reaches the else branch, so it yields a DrawDominoesGame instead of an exception. Every
        // implementation receives the same boardId, activity and rootView unchanged.
        if (gameVariant == GameVariant.ALL_FIVES_DOMINOES) {
            return new AllFivesGame(boardId, activity, rootView);
        } else if (gameVariant == GameVariant.BLOCK_DOMINOES) {
            return new BlockGame(boardId, activity, rootView);
        } else {
            return new DrawDominoesGame(boardId, activity, rootView);
        }
    }
}
