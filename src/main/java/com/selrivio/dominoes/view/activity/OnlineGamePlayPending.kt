package com.selrivio.dominoes.view.activity

/**
 * Stands in for OnlineGamePlayActivity.kt while that screen is kept out of the build (pom, issue
 * #7), so the screens that start it compile; the issue that brings the screen in deletes it.
 */
class OnlineGamePlayActivity : BaseActivity()
