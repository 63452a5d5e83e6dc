/*
 * Shows the screen where the player picks a dominoes variant and, in single-player mode, a winning
 * score and a difficulty before play starts. The `request_code` extra sets the mode. With 101,
 * every control is shown and Start opens the single-player game. With 102, the score and
 * difficulty controls are hidden, the variants are limited to the remote-config online list, and
 * Start returns `RESULT_OK` to the caller. Each select method stores the choice in a field and in
 * the shared `GameVariant` or `DifficultyLevel` state, then restyles its button group. `onResume`
 * re-syncs the variant with the shared selection.
 */
package com.selrivio.dominoes.view.activity

import analytics.AnalyticsTracker
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.audio.FontHelper
import app.audio.SoundManager
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.DifficultyLevel
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.SoundType
import app.popup.PopupHelper
import com.selrivio.dominoes.common.remoteconfig.RemoteConfigHelper

/**
 * Covers the deprecated `Resources.getDrawable`/`getColor`, `overridePendingTransition` and
 * `onBackPressed` calls used throughout the class.
 */
@Suppress("DEPRECATION")
class GameModeSelectionActivity : BaseActivity(), View.OnClickListener {
    // 101: single player, 102: online game
    private var requestCode = 101
    /**
     * These defaults are replaced in `onCreate`: the variant always, and the difficulty only in
     * mode 101.
     */
    private var selectedVariant: GameVariant = GameVariant.DRAW_DOMINOES
    private var selectedDifficulty : DifficultyLevel = DifficultyLevel.EASY
    /**
     * Read once when the activity is constructed. The code indexes entries 0, 1 and 2, so the list
     * must hold at least three scores or an `IndexOutOfBoundsException` is thrown.
     */
    private val winningScores = RemoteConfigHelper.getWinningScores()
    /**
     * Starts at the first remote score. Only mode 101 replaces it with the saved value in
     * `onCreate`.
     */
    private var winningScore = winningScores[0]

    /**
     * Closes with a slide-down animation, the reverse of the slide-up entrance set in `onCreate`.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.bottom_down_anim)
    }

    /**
     * Maps `requestCode` to a short mode code. Any value other than 101 or 102 yields "DB".
     */
    private fun getModeCode() : String {
        return if (requestCode == 101)  {
            "SP"
        }
        else if (requestCode == 102) {
            "QG"
        }
        else {
            "DB"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before `super.onCreate` so that the entrance animation slides the screen up over the
        // previous one.
        overridePendingTransition(R.anim.bottom_up_anim, R.anim.stay)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_mode_selection)
        AnalyticsTracker.logSelectItem("GameModeSelection")
        adManager.loadBanner(this, findViewById<FrameLayout>(R.id.bannerAdContainer))

        // If the caller passes no extra, the screen falls back to single-player mode.
        requestCode = intent.getIntExtra("request_code", 101)

        getModeCode()

        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvHowToPlay), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvMode), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvScore), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvDifficulty), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvBlockDominoes), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvScore1), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvDifficultyEasy), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvDrawDominoes), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvScore2), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvDifficultyMedium), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvAllFivesDominoes), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvScore3), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvDifficultyHard), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.btnStartGame), this)
        FontHelper.applyBoldTextView(findViewById<TextView>(R.id.tvModeSelected), this)
        // The rules icon and the selected-mode title both lead to `showRulesPopup` in `onClick`.
        findViewById<View>(R.id.ivRules).setOnClickListener(this)
        findViewById<TextView>(R.id.tvModeSelected).setOnClickListener(this)

        // Online mode hides every score and difficulty button, so only the variant choice remains.
        if (requestCode == 102) {
            findViewById<TextView>(R.id.tvScore).visibility = View.GONE
            findViewById<TextView>(R.id.tvDifficulty).visibility = View.GONE
            findViewById<TextView>(R.id.tvScore1).visibility = View.GONE
            findViewById<TextView>(R.id.tvDifficultyEasy).visibility = View.GONE
            findViewById<TextView>(R.id.tvScore2).visibility = View.GONE
            findViewById<TextView>(R.id.tvDifficultyMedium).visibility = View.GONE
            findViewById<TextView>(R.id.tvScore3).visibility = View.GONE
            findViewById<TextView>(R.id.tvDifficultyHard).visibility = View.GONE
            val onlineVariants = RemoteConfigHelper.getOnlineVariants()
            // Each variant button stays visible only if remote config lists that variant for
            // online play.
            findViewById<TextView>(R.id.tvDrawDominoes).visibility = if (onlineVariants.contains(GameVariant.DRAW_DOMINOES)) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvBlockDominoes).visibility = if (onlineVariants.contains(GameVariant.BLOCK_DOMINOES)) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvAllFivesDominoes).visibility = if (onlineVariants.contains(GameVariant.ALL_FIVES_DOMINOES)) View.VISIBLE else View.GONE
            // If the stored variant is not offered online, the first online variant replaces it,
            // so that `selectVariant` below highlights a visible button. This step needs a
            // non-empty online list.
            if (!onlineVariants.contains(GameVariant.selectedGameVariant())) {
                GameVariant.setSelectedGameVariant(onlineVariants[0])
            }
        }

        // The labels come from the same list that `onClick` and `selectWinningScore` compare
        // against, so a label and its comparison always refer to the same entry.
        findViewById<TextView>(R.id.tvScore1).text = winningScores[0].toString()
        findViewById<TextView>(R.id.tvScore2).text = winningScores[1].toString()
        findViewById<TextView>(R.id.tvScore3).text = winningScores[2].toString()

        // Applies the shared selection before the listeners are attached, so the screen opens with
        // the title, rules, image and highlight already filled in.
        selectVariant(GameVariant.selectedGameVariant())
        findViewById<TextView>(R.id.btnStartGame).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBlockDominoes).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDrawDominoes).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAllFivesDominoes).setOnClickListener(this)
        findViewById<TextView>(R.id.tvScore1).setOnClickListener(this)
        findViewById<TextView>(R.id.tvScore2).setOnClickListener(this)
        findViewById<TextView>(R.id.tvScore3).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDifficultyEasy).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDifficultyMedium).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDifficultyHard).setOnClickListener(this)

        // Only single-player mode restores the saved difficulty and score. In online mode neither
        // is restyled or saved here.
        if (requestCode == 101) {
            selectDifficulty(DifficultyLevel.selectedDifficultyLevel())
            // If the saved score is not among the three remote scores, no `when` branch in
            // `selectWinningScore` matches and no score button is restyled.
            selectWinningScore(DifficultyLevel.winningScore())
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnStartGame -> {
                SoundManager.playSound(SoundType.BUTTON_CLICK)
                // Any `requestCode` other than 101 or 102 makes Start do nothing besides the click
                // sound.
                if (requestCode == 101) {
                    startActivity(Intent(this, SinglePlayerGamePlayActivity::class.java))
                    val eventName = "DifficultyNextClicked"
                    val category = "DifficultySelection"
                    // The last argument joins the variant key and the difficulty key, so a tracked
                    // event records both choices in one value.
                    AnalyticsTracker.logEventWithCategory(
                        eventName,
                        category,
                        selectedVariant.key(),
                        "${selectedVariant.key()}${selectedDifficulty.key()}"
                    )
                    // The flag is false until the first tap. After the "First" event is logged the
                    // flag is written as true, so that event fires only once for as long as the
                    // stored flag lasts.
                    if (!AnalyticsTracker.readFlag(this, "FIRSTTIME_SINGLEPLAYER_DIFFICULTY")) {
                        AnalyticsTracker.logEventWithCategory(
                            "First$eventName",
                            category,
                            selectedVariant.key(),
                            "${selectedVariant.key()}${selectedDifficulty.key()}"
                        )
                        AnalyticsTracker.writeFlag(
                            this,
                            "FIRSTTIME_SINGLEPLAYER_DIFFICULTY",
                            true
                        )
                    }
                    // Finishing removes this screen from the back stack, so leaving the game does
                    // not return here.
                    finish()
                } else if (requestCode == 102) {
                    val eventName = "QGameVariantNextClicked"
                    val category = "DifficultySelection"
                    AnalyticsTracker.logEventWithCategory(
                        eventName,
                        category,
                        selectedVariant.key(),
                        selectedVariant.key()
                    )
                    if (!AnalyticsTracker.readFlag(this, "FIRSTTIME_ONLINE_VARIANT")) {
                        AnalyticsTracker.logEventWithCategory(
                            "First$eventName",
                            category,
                            selectedVariant.key(),
                            selectedVariant.key()
                        )
                        AnalyticsTracker.writeFlag(this, "FIRSTTIME_ONLINE_VARIANT", true)
                    }
                    // No data intent is attached. The caller learns the chosen variant from the
                    // shared `GameVariant` selection, which `selectVariant` has already written.
                    setResult(RESULT_OK)
                    finish()
                }
            }

            R.id.tvDrawDominoes -> {
                // The guard skips the restyle and the shared-state write when the tapped variant
                // is already selected. The same pattern is used for the score and difficulty taps
                // below.
                if (selectedVariant != GameVariant.DRAW_DOMINOES) {
                    selectVariant(GameVariant.DRAW_DOMINOES)
                }
            }

            R.id.tvBlockDominoes -> {
                if (selectedVariant != GameVariant.BLOCK_DOMINOES) {
                    selectVariant(GameVariant.BLOCK_DOMINOES)
                }
            }

            R.id.tvAllFivesDominoes -> {
                if (selectedVariant != GameVariant.ALL_FIVES_DOMINOES) {
                    selectVariant(GameVariant.ALL_FIVES_DOMINOES)
                }
            }

            R.id.tvScore1 -> {
                // Score buttons map by position: `tvScore1` to entry 0, `tvScore2` to entry 1,
                // `tvScore3` to entry 2.
                if (winningScore != winningScores[0]) {
                    selectWinningScore(winningScores[0])
                }
            }

            R.id.tvScore2 -> {
                if (winningScore != winningScores[1]) {
                    selectWinningScore(winningScores[1])
                }
            }

            R.id.tvScore3 -> {
                if (winningScore != winningScores[2]) {
                    selectWinningScore(winningScores[2])
                }
            }

            R.id.tvDifficultyEasy -> {
                if (selectedDifficulty != DifficultyLevel.EASY) {
                    selectDifficulty(DifficultyLevel.EASY)
                }
            }

            R.id.tvDifficultyMedium -> {
                if (selectedDifficulty != DifficultyLevel.MEDIUM) {
                    selectDifficulty(DifficultyLevel.MEDIUM)
                }
            }

            R.id.tvDifficultyHard -> {
                if (selectedDifficulty != DifficultyLevel.HARD) {
                    selectDifficulty(DifficultyLevel.HARD)
                }
            }

            // Both views show the rules for the currently selected variant.
            R.id.ivRules, R.id.tvModeSelected-> {
                showRulesPopup()
            }
        }
    }

    /**
     * Updates the local field and the shared selection, then refreshes the title, rules text and
     * image before restyling the three variant buttons.
     */
    private fun selectVariant(variant: GameVariant) {
        selectedVariant = variant
        GameVariant.setSelectedGameVariant(variant)
        findViewById<TextView>(R.id.tvModeSelected).text = variant.displayNameOneLine()
        findViewById<TextView>(R.id.tvHowToPlay).text = variant.rules()
        findViewById<ImageView>(R.id.ivGameVariant).setImageDrawable(resources.getDrawable(selectedVariant.variantImg()))
        // The `else` branch covers any other variant; in that case no button is restyled.
        when (selectedVariant) {
            GameVariant.DRAW_DOMINOES ->{
                setUnselectedStyle(findViewById<TextView>(R.id.tvBlockDominoes))
                setUnselectedStyle(findViewById<TextView>(R.id.tvAllFivesDominoes))
                setSelectedStyle(findViewById<TextView>(R.id.tvDrawDominoes))
            }
            GameVariant.BLOCK_DOMINOES ->{
                setUnselectedStyle(findViewById<TextView>(R.id.tvAllFivesDominoes))
                setUnselectedStyle(findViewById<TextView>(R.id.tvDrawDominoes))
                setSelectedStyle(findViewById<TextView>(R.id.tvBlockDominoes))
            }
            GameVariant.ALL_FIVES_DOMINOES -> {
                setUnselectedStyle(findViewById<TextView>(R.id.tvBlockDominoes))
                setUnselectedStyle(findViewById<TextView>(R.id.tvDrawDominoes))
                setSelectedStyle(findViewById<TextView>(R.id.tvAllFivesDominoes))
            }
            else -> {}
        }
    }

    /**
     * Persists the score through `DifficultyLevel.saveWinningScore`, then highlights the button
     * whose list entry matches. For example, with a list of 100, 150, 200 and a score of 150, the
     * second branch highlights `tvScore2`. If two entries were equal, the earlier branch would
     * win.
     */
    private fun selectWinningScore(score: Int) {
        winningScore = score
        DifficultyLevel.saveWinningScore(this, winningScore)
        when (winningScore) {
            winningScores[0] -> {
                setSelectedStyle(findViewById<TextView>(R.id.tvScore1))
                setUnselectedStyle(findViewById<TextView>(R.id.tvScore2))
                setUnselectedStyle(findViewById<TextView>(R.id.tvScore3))
            }
            winningScores[1] -> {
                setSelectedStyle(findViewById<TextView>(R.id.tvScore2))
                setUnselectedStyle(findViewById<TextView>(R.id.tvScore1))
                setUnselectedStyle(findViewById<TextView>(R.id.tvScore3))
            }
            winningScores[2] -> {
                setSelectedStyle(findViewById<TextView>(R.id.tvScore3))
                setUnselectedStyle(findViewById<TextView>(R.id.tvScore1))
                setUnselectedStyle(findViewById<TextView>(R.id.tvScore2))
            }
        }
    }

    /**
     * Stores the difficulty both locally and in the shared `DifficultyLevel` selection, then
     * highlights the matching button and resets the other two.
     */
    private fun selectDifficulty(difficulty: DifficultyLevel) {
        selectedDifficulty = difficulty
        DifficultyLevel.setSelectedDifficultyLevel(selectedDifficulty)
        when (selectedDifficulty) {
            DifficultyLevel.EASY -> {
                setSelectedStyle(findViewById<TextView>(R.id.tvDifficultyEasy))
                setUnselectedStyle(findViewById<TextView>(R.id.tvDifficultyMedium))
                setUnselectedStyle(findViewById<TextView>(R.id.tvDifficultyHard))
            }
            DifficultyLevel.MEDIUM -> {
                setSelectedStyle(findViewById<TextView>(R.id.tvDifficultyMedium))
                setUnselectedStyle(findViewById<TextView>(R.id.tvDifficultyEasy))
                setUnselectedStyle(findViewById<TextView>(R.id.tvDifficultyHard))
            }
            DifficultyLevel.HARD -> {
                setSelectedStyle(findViewById<TextView>(R.id.tvDifficultyHard))
                setUnselectedStyle(findViewById<TextView>(R.id.tvDifficultyEasy))
                setUnselectedStyle(findViewById<TextView>(R.id.tvDifficultyMedium))
            }
            else -> {}
        }
    }

    /**
     * The selected style is an orange border with dark orange text; `setUnselectedStyle` below
     * restores the white border and white text.
     */
    private fun setSelectedStyle(view: TextView) {
        view.background = resources.getDrawable(R.drawable.rounded_btn_bg_orange_border)
        view.setTextColor(resources.getColor(R.color.dark_orange))
    }

    private fun setUnselectedStyle(view: TextView) {
        view.background = resources.getDrawable(R.drawable.rounded_btn_bg_white_border)
        view.setTextColor(resources.getColor(R.color.white))
    }

    /**
     * The shared selection can change while this screen is paused. The comparison redraws only
     * when it differs, so the first resume after `onCreate`, where both already match, does
     * nothing.
     */
    override fun onResume() {
        super.onResume()
        if (selectedVariant != GameVariant.selectedGameVariant()) {
            selectVariant(GameVariant.selectedGameVariant())
        }
    }

    private fun showRulesPopup() {
        // Inflate the rules popup layout
        val rulesView = layoutInflater.inflate(R.layout.rules_popup, findViewById<FrameLayout>(R.id.popupView), false)

        FontHelper.applyBoldTextView(rulesView.findViewById<TextView>(R.id.tvGameVariantPopup), this)
        FontHelper.applyBoldTextView(rulesView.findViewById<TextView>(R.id.tvRulesPopup), this)

        // The popup uses the two-line `displayName`, while the screen title uses
        // `displayNameOneLine`.
        rulesView.findViewById<TextView>(R.id.tvGameVariantPopup).text = selectedVariant.displayName()
        rulesView.findViewById<TextView>(R.id.tvRulesPopup).text = selectedVariant.rules()
        rulesView.findViewById<ImageView>(R.id.ivVariantPopup).setImageDrawable(resources.getDrawable(selectedVariant.variantImg()))

        // Dismissal is done by `PopupHelper` on the shared container, not on this inflated view.
        rulesView.findViewById<View>(R.id.ivClosePopup).setOnClickListener {
            PopupHelper.dismissPopup(findViewById<FrameLayout>(R.id.popupView))
        }

        findViewById<FrameLayout>(R.id.popupView).addView(rulesView)
        // The zoom starts on the popup root before the container is made visible.
        PopupHelper.zoomInPopup(rulesView.findViewById<View>(R.id.clRulesPopupRoot))
        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
    }
}
