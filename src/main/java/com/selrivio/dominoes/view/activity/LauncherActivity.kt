/*
 * Splash screen that shows a one-second progress bar and then opens DashboardActivity. When
 * launched with a deeplink URI, it builds a task stack from the path and skips the timer. That
 * stack starts only once default in-app products are stored. prepareInBackground inserts them on a
 * worker thread, then checks readiness again on the main thread. Whichever path finds the data
 * ready first starts the stack and finishes the splash.
 */
package com.selrivio.dominoes.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.TaskStackBuilder
import app.audio.FontHelper
import app.audio.StoreHelper
import app.popup.PopupHelper
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.Deeplink
import com.selrivio.dominoes.view.utils.TextProgressBar
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import iam.IamHelper

class LauncherActivity : BaseActivity() {

    private var progressBar: TextProgressBar? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Milliseconds. progress holds elapsed splash time in the same unit, so a resumed timer runs
     * only for what is left.
     */
    private val splashDuration: Int = 1000
    private var progress: Int = 0

    /**
     * Non-null while a deeplink stack waits to start. This also stops onResume from starting the
     * splash timer.
     */
    private var taskStackBuilder: TaskStackBuilder? = null

    @Synchronized
    private fun isReady(): Boolean {
        return IamHelper.isDefaultProductsInserted(this)
    }

    /**
     * Tries each path segment in order, and the first one Deeplink turns into a stack wins. With
     * no match, the stack falls back to a single DashboardActivity intent.
     */
    private fun handleDeeplink(uri: Uri) {
        val segments = uri.pathSegments
        val options = Deeplink.parseOptions(uri)
        if (segments != null && segments.isNotEmpty()) {
            for (page in segments) {
                taskStackBuilder = Deeplink.parseDeeplink(this, page, options, -1)
                if (taskStackBuilder != null) {
                    break
                }
            }
        }
        //Adds main activity as default activity
        if (taskStackBuilder == null) {
            taskStackBuilder = TaskStackBuilder.create(this)
            val main = Intent(this, DashboardActivity::class.java)
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            taskStackBuilder?.addNextIntent(main)
        }

        // If default products are not inserted yet, the stack stays pending for the background
        // insert callback to start, and the splash stays until then.
        if (isReady()) {
            startPendingActivities()
        }
    }

    private fun startPendingActivities() {
        // Returns without finishing when no stack is pending. It runs only once, because the field
        // is cleared right after.
        taskStackBuilder?.startActivities() ?: return
        taskStackBuilder = null
        finish()
    }

    private fun prepareInBackground() {
        // Skips the insert when products already exist; handleDeeplink will already have started
        // any pending stack.
        if (isReady()) {
            //already ready no need to insert products again
            return
        }

        CustomThreadPoolExecutor.threadPoolExecutor.execute {
            IamHelper.insertDefaultIamProducts(this)
            // Readiness is checked and activities are started back on the main thread.
            CustomThreadPoolExecutor.mainThreadExecutor.execute {
                if (isReady()) {
                    startPendingActivities()
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        //disable transition animation
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        // A launcher tap while this app's task already exists closes this extra splash instead of
        // showing it again.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null && intent.action?.startsWith(
                Intent.ACTION_MAIN
            )!!
        ) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)

        val textView = findViewById<TextView>(R.id.tvFrom)
        FontHelper.applyBoldTextView(textView, this)

        PopupHelper.prefetchReviewInfo(this)

        // The image is visible only for these two mobile country codes and hidden otherwise,
        // keeping its layout space.
        if (StoreHelper.mobileCountryCode == "404" || StoreHelper.mobileCountryCode == "405") {
            findViewById<ImageView>(R.id.iv_made_in_india).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_made_in_india).visibility = View.INVISIBLE
        }

        progressBar = findViewById(R.id.player_progress_bar)

        // Runs the launch intent through the same deeplink handling as later intents.
        onNewIntent(intent)

        prepareInBackground()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val uri = intent.data ?: return
        handleDeeplink(uri)
    }

    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (taskStackBuilder == null) {
            // Fresh start: 1000 ms. If paused at progress 400, the resumed timer runs 600 ms.
            countDownTimer = object : CountDownTimer((splashDuration - progress).toLong(), 50) {
                override fun onTick(millisUntilFinished: Long) {
                    progress = (splashDuration - millisUntilFinished).toInt()
                    // Maps milliseconds to a 0–100 bar: 450 ms elapsed gives 45.
                    progressBar!!.progress = progress / 10
                }

                // Ticks may end short of the full duration, so the bar is forced to 100 before
                // DashboardActivity opens.
                override fun onFinish() {
                    progressBar!!.progress = 100
                    progress = splashDuration
                    val intent = Intent(this@LauncherActivity, DashboardActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
            countDownTimer?.start()
        }
    }
}
