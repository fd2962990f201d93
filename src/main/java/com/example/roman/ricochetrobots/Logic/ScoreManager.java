/*
 * Keeps solve counts and score for the current session and for all time, adding points when a
 * challenge is solved and when it is solved in the solver's move count. Totals are read from the
 * default SharedPreferences at construction and written back after every reward, while session
 * values live only in this instance and restart at zero with each new ScoreManager.
 */
package com.example.roman.ricochetrobots.Logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ScoreManager {
    private SharedPreferences sharedPref;

    private int session_score;
    private int total_score;
    private int session_solves;
    private int total_solves;
    private int session_perfect_solves;
    private int total_perfect_solves;
    /**
     * Points for any first solve of a challenge, fixed at 3 in the constructor.
     */
    private int standardScoreIncrement;

    ScoreManager(Context context){
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        this.standardScoreIncrement = 3;
        this.session_score = 0;
        this.session_solves = 0;
        this.session_perfect_solves = 0;

        // Totals fall back to 0 when nothing is stored yet, as on a first run.
        total_score = sharedPref.getInt(KEY_TOTAL_SCORE, 0);
        total_solves = sharedPref.getInt(KEY_TOTAL_SOLVES, 0);
        total_perfect_solves = sharedPref.getInt(KEY_TOTAL_PERFECT_SOLVES, 0);
    }

    public void add_solve_reward(){
        this.session_solves++;
        this.total_solves++;

        this.session_score += standardScoreIncrement;
        this.total_score += standardScoreIncrement;

        this.commit();
    }
    /**
     * Adds nMoves points, so a perfect 6-move solve adds 6 here; Gamestate calls add_solve_reward
     * first, so that solve earns 3 + 6 = 9 in all.
     */
    public void add_perfect_solve_reward(int nMoves){
        this.session_perfect_solves++;
        this.total_perfect_solves++;

        this.session_score += nMoves;
        this.total_score += nMoves;

        this.commit();
    }
    /**
     * Only the three totals are stored; session values are never persisted. Each putInt goes
     * through its own editor, and apply writes asynchronously.
     */
    private void commit(){

        sharedPref.edit().putInt(KEY_TOTAL_SCORE, this.total_score).apply();
        sharedPref.edit().putInt(KEY_TOTAL_SOLVES, this.total_solves).apply();
        sharedPref.edit().putInt(KEY_TOTAL_PERFECT_SOLVES, this.total_perfect_solves).apply();
    }

    public int getSession_perfect_solves() {
        return session_perfect_solves;
    }

    public int getSession_score() {
        return session_score;
    }

    public int getSession_solves() {
        return session_solves;
    }

    public int getTotal_perfect_solves() {
        return total_perfect_solves;
    }

    public int getTotal_score() {
        return total_score;
    }

    public int getTotal_solves() {
        return total_solves;
    }

    private static String KEY_TOTAL_SCORE = "RicochetRobotsTotalScore_lkajfdshjds";
    private static String KEY_TOTAL_SOLVES = "RicochetRobotsTotalSolves_lkajfdshjds";
    private static String KEY_TOTAL_PERFECT_SOLVES = "RicochetRobotsTotalPerfectSolves_lkajfdshjds";
}
