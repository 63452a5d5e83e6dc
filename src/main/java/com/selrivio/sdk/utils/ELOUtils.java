/*
 * Elo rating arithmetic: a post-game update whose K-factor depends on games played and peak
 * rating, and a games-weighted average of two ratings.
 */
package com.selrivio.sdk.utils;

import com.selrivio.sdk.entity.SDKGameResult;

public class ELOUtils {
    private static final long INITIAL_DEFAULT_ELO = 400;
    private static final long MINIMUM_ELO = 100;
    private static final long ELO_K_FACTOR_CUTOFF_SCORE = 2400;

    //Formula to find Elo rating of the players after the game
    public static long calculateUpdatedELO(long myOldELO, long myHighestELO, int myGamesCount, SDKGameResult result, long opponentELO) {
        // Expected score is 1/(1+10^((opponent−mine)/400)), for 1200 against 1600 about 0.091. Any
        // result other than DRAW or LOSE counts as a win. A loss after 50 games with a peak below
        // 2400 (K 20) gives 1200 + 20·(0 − 0.091) ≈ 1198.2, rounded to 1198; results under 100
        // become 100.
        double expectedScore = 1.0 / (1.0 + Math.pow(10.0, (double) (opponentELO - myOldELO) / 400.0));
        int myCurrentKValue = calculateKFactor(myGamesCount, myHighestELO >= ELO_K_FACTOR_CUTOFF_SCORE);
        double realScore = 1;
        if (result == SDKGameResult.DRAW) {
            realScore = 0.5;
        } else if (result == SDKGameResult.LOSE) {
            realScore = 0.0;
        }
        double exactNewELO = (double) myOldELO + (double) myCurrentKValue * (realScore - expectedScore);
        long newELO = Math.round(exactNewELO);
        if (newELO < MINIMUM_ELO) {
            newELO = MINIMUM_ELO;
        }
        return newELO;
    }

    /**
     * Integer division truncates: 3 games at 1000 and 1 at 1400 give 4400/4 = 1100; no games at
     * all give 400.
     */
    public static long averageElo(int gp1, long e1, int gp2, long e2) {
        int totalGames = gp1 + gp2;
        if (totalGames <= 0) {
            return INITIAL_DEFAULT_ELO;
        }
        return (gp1 * e1 + gp2 * e2) / totalGames;
    }

    /**
     * 40 for up to 30 games whatever the peak; after that 10 once the peak has reached 2400,
     * otherwise 20.
     */
    private static int calculateKFactor(int count, boolean highestReached2400) {
        if (count <= 30) {
            return 40;
        }
        if (highestReached2400) {
            return 10;
        }
        return 20;
    }
}
