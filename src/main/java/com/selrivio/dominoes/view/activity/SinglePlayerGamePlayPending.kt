package com.selrivio.dominoes.view.activity

/**
 * Stands in for SinglePlayerGamePlayActivity.kt while that screen is kept out of the build (pom,
 * issue #6), so the screens that start it compile; the issue that brings the screen in deletes it.
 */
class SinglePlayerGamePlayActivity : BaseActivity()
