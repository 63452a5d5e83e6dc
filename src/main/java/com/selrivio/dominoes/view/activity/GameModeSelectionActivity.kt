package com.selrivio.dominoes.view.activity

import analytics.AnalyticsTracker
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.audio.FontHelper
import audio.SoundManager
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.DifficultyLevel
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.SoundType
import kotlinx.android.synthetic.main.activity_game_mode_selection.*
import kotlinx.android.synthetic.main.rules_popup.view.*
import app.popup.PopupHelper
import app.remoteconfig.RemoteConfigHelper

@Suppress("DEPRECATION")
class GameModeSelectionActivity : BaseActivity(), View.OnClickListener {
    // 101: single player, 102: online game
    private var requestCode = 101
    private var selectedVariant: GameVariant = GameVariant.DRAW_DOMINOES
    private var selectedDifficulty : DifficultyLevel = DifficultyLevel.EASY
    /**
     * The score buttons index this list at 0, 1 and 2, so it must hold at least three entries.
     * Otherwise this line or the score setup in onCreate throws.
     */
    private val winningScores = RemoteConfigHelper.getWinningScores()
    private var winningScore = winningScores[0]

    companion object

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed, so it replaces the exit animation of the finishing
        // activity.
        overridePendingTransition(R.anim.stay, R.anim.bottom_down_anim)
    }

    /**
     * Maps 101 to "SP" and 102 to "QG". Every other code maps to "DB".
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
        // This is set before super.onCreate so the screen slides in from the bottom. onBackPressed
        // plays the reverse slide.
        overridePendingTransition(R.anim.bottom_up_anim, R.anim.stay)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_mode_selection)
        AnalyticsTracker.logSelectItem("GameModeSelection")
        adManager().loadBanner(this, bannerAdContainer)

        // Only 101 and 102 lead anywhere from the Start button. For any other code, the click just
        // plays the sound and this screen stays open.
        requestCode = intent.getIntExtra("request_code", 101)

        getModeCode()

        FontHelper.applyBoldTextView(tvHowToPlay, this)
        FontHelper.applyBoldTextView(tvMode, this)
        FontHelper.applyBoldTextView(tvScore, this)
        FontHelper.applyBoldTextView(tvDifficulty, this)
        FontHelper.applyBoldTextView(tvBlockDominoes, this)
        FontHelper.applyBoldTextView(tvScore1, this)
        FontHelper.applyBoldTextView(tvDifficultyEasy, this)
        FontHelper.applyBoldTextView(tvDrawDominoes, this)
        FontHelper.applyBoldTextView(tvScore2, this)
        FontHelper.applyBoldTextView(tvDifficultyMedium, this)
        FontHelper.applyBoldTextView(tvAllFivesDominoes, this)
        FontHelper.applyBoldTextView(tvScore3, this)
        FontHelper.applyBoldTextView(tvDifficultyHard, this)
        FontHelper.applyBoldTextView(btnStartGame, this)
        FontHelper.applyBoldTextView(tvModeSelected, this)
        ivRules.setOnClickListener(this)
        tvModeSelected.setOnClickListener(this)

        if (requestCode == 102) {
            tvScore.visibility = View.GONE
            tvDifficulty.visibility = View.GONE
            tvScore1.visibility = View.GONE
            tvDifficultyEasy.visibility = View.GONE
            tvScore2.visibility = View.GONE
            tvDifficultyMedium.visibility = View.GONE
            tvScore3.visibility = View.GONE
            tvDifficultyHard.visibility = View.GONE
            val onlineVariants = RemoteConfigHelper.getOnlineVariants()
            tvDrawDominoes.visibility = if (onlineVariants.contains(GameVariant.DRAW_DOMINOES)) View.VISIBLE else View.GONE
            tvBlockDominoes.visibility = if (onlineVariants.contains(GameVariant.BLOCK_DOMINOES)) View.VISIBLE else View.GONE
            tvAllFivesDominoes.visibility = if (onlineVariants.contains(GameVariant.ALL_FIVES_DOMINOES)) View.VISIBLE else View.GONE
            // When the stored variant is not offered online, the first online variant is used
            // instead, and this happens before selectVariant below reads it. An empty online list
            // makes onlineVariants[0] throw.
            if (!onlineVariants.contains(GameVariant.selectedGameVariant())) {
                GameVariant.setSelectedGameVariant(onlineVariants[0])
            }
        }

        tvScore1.text = winningScores[0].toString()
        tvScore2.text = winningScores[1].toString()
        tvScore3.text = winningScores[2].toString()

        selectVariant(GameVariant.selectedGameVariant())
        btnStartGame.setOnClickListener(this)
        tvBlockDominoes.setOnClickListener(this)
        tvDrawDominoes.setOnClickListener(this)
        tvAllFivesDominoes.setOnClickListener(this)
        tvScore1.setOnClickListener(this)
        tvScore2.setOnClickListener(this)
        tvScore3.setOnClickListener(this)
        tvDifficultyEasy.setOnClickListener(this)
        tvDifficultyMedium.setOnClickListener(this)
        tvDifficultyHard.setOnClickListener(this)

        // Difficulty and score are restored only in single player. In online mode their views are
        // hidden, and selectedDifficulty keeps its EASY default.
        if (requestCode == 101) {
            selectDifficulty(DifficultyLevel.selectedDifficultyLevel())
            selectWinningScore(DifficultyLevel.winningScore())
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnStartGame -> {
                SoundManager.playSound(SoundType.BUTTON_CLICK)
                if (requestCode == 101) {
                    // The game starts first and this screen is then finished, so Back from the
                    // game does not return here.
                    startActivity(Intent(this, SinglePlayerGamePlayActivity::class.java))
                    val eventName = "DifficultyNextClicked"
                    val category = "DifficultySelection"
                    AnalyticsTracker.logEventWithCategory(
                        eventName,
                        category,
                        selectedVariant.key(),
                        "${selectedVariant.key()}${selectedDifficulty.key()}"
                    )
                    // The "First" event is logged only until this flag is written, so it fires
                    // once per stored flag rather than once per session.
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
                    // The online path starts nothing itself. It only hands RESULT_OK back to the
                    // activity that opened this screen.
                    setResult(RESULT_OK)
                    finish()
                }
            }

            R.id.tvDrawDominoes -> {
                // Tapping the variant that is already selected does nothing, so nothing is saved
                // or restyled again. The score and difficulty taps below follow the same rule.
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

            R.id.ivRules, R.id.tvModeSelected-> {
                showRulesPopup()
            }
        }
    }

    /**
     * The choice goes to both the local field and the shared GameVariant selection. onResume
     * compares the two to detect a change made elsewhere.
     */
    private fun selectVariant(variant: GameVariant) {
        selectedVariant = variant
        GameVariant.setSelectedGameVariant(variant)
        findViewById<TextView>(R.id.tvModeSelected).text = variant.displayNameOneLine()
        tvHowToPlay.text = variant.rules()
        ivGameVariant.setImageDrawable(resources.getDrawable(selectedVariant.variantImg()))
        // Any other variant leaves the three button styles as they were.
        when (selectedVariant) {
            GameVariant.DRAW_DOMINOES ->{
                setUnselectedStyle(tvBlockDominoes)
                setUnselectedStyle(tvAllFivesDominoes)
                setSelectedStyle(tvDrawDominoes)
            }
            GameVariant.BLOCK_DOMINOES ->{
                setUnselectedStyle(tvAllFivesDominoes)
                setUnselectedStyle(tvDrawDominoes)
                setSelectedStyle(tvBlockDominoes)
            }
            GameVariant.ALL_FIVES_DOMINOES -> {
                setUnselectedStyle(tvBlockDominoes)
                setUnselectedStyle(tvDrawDominoes)
                setSelectedStyle(tvAllFivesDominoes)
            }
            else -> {}
        }
    }

    /**
     * This saves the score even when it matches none of the three entries. That can happen if a
     * saved score is no longer in the remote list, and then no score button shows as selected. If
     * two entries are equal, the first match is styled.
     */
    private fun selectWinningScore(score: Int) {
        winningScore = score
        DifficultyLevel.saveWinningScore(this, winningScore)
        when (winningScore) {
            winningScores[0] -> {
                setSelectedStyle(tvScore1)
                setUnselectedStyle(tvScore2)
                setUnselectedStyle(tvScore3)
            }
            winningScores[1] -> {
                setSelectedStyle(tvScore2)
                setUnselectedStyle(tvScore1)
                setUnselectedStyle(tvScore3)
            }
            winningScores[2] -> {
                setSelectedStyle(tvScore3)
                setUnselectedStyle(tvScore1)
                setUnselectedStyle(tvScore2)
            }
        }
    }

    /**
     * This sets the shared difficulty and restyles the buttons so only the chosen one uses the
     * orange selected style.
     */
    private fun selectDifficulty(difficulty: DifficultyLevel) {
        selectedDifficulty = difficulty
        DifficultyLevel.setSelectedDifficultyLevel(selectedDifficulty)
        when (selectedDifficulty) {
            DifficultyLevel.EASY -> {
                setSelectedStyle(tvDifficultyEasy)
                setUnselectedStyle(tvDifficultyMedium)
                setUnselectedStyle(tvDifficultyHard)
            }
            DifficultyLevel.MEDIUM -> {
                setSelectedStyle(tvDifficultyMedium)
                setUnselectedStyle(tvDifficultyEasy)
                setUnselectedStyle(tvDifficultyHard)
            }
            DifficultyLevel.HARD -> {
                setSelectedStyle(tvDifficultyHard)
                setUnselectedStyle(tvDifficultyEasy)
                setUnselectedStyle(tvDifficultyMedium)
            }
            else -> {}
        }
    }

    private fun setSelectedStyle(view: TextView) {
        view.background = resources.getDrawable(R.drawable.rounded_btn_bg_orange_border)
        view.setTextColor(resources.getColor(R.color.dark_orange))
    }

    private fun setUnselectedStyle(view: TextView) {
        view.background = resources.getDrawable(R.drawable.rounded_btn_bg_white_border)
        view.setTextColor(resources.getColor(R.color.white))
    }

    /**
     * This picks up a variant selection that was changed while this screen was in the background,
     * for example from a later screen.
     */
    override fun onResume() {
        super.onResume()
        if (selectedVariant != GameVariant.selectedGameVariant()) {
            selectVariant(GameVariant.selectedGameVariant())
        }
    }

    private fun showRulesPopup() {
        // Inflate the rules popup layout
        val rulesView = layoutInflater.inflate(R.layout.rules_popup, popupView, false)

        FontHelper.applyBoldTextView(rulesView.tvGameVariantPopup, this)
        FontHelper.applyBoldTextView(rulesView.tvRulesPopup, this)

        rulesView.tvGameVariantPopup.text = selectedVariant.displayName()
        rulesView.tvRulesPopup.text = selectedVariant.rules()
        rulesView.ivVariantPopup.setImageDrawable(resources.getDrawable(selectedVariant.variantImg()))

        rulesView.ivClosePopup.setOnClickListener {
            PopupHelper.dismissPopup(popupView)
        }

        popupView.addView(rulesView)
        PopupHelper.zoomInPopup(rulesView.clRulesPopupRoot)
        popupView.visibility = View.VISIBLE
    }
}
