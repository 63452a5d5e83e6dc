/*
 * A process-wide singleton that plays short game sound effects through one SoundPool and loops
 * background music through one MediaPlayer. loadSounds must run first to fill the effect ids,
 * which stay 0 until then. playSound and startMusic check user settings, plus a remote flag for
 * music, on the caller's thread, then hand playback to a shared thread pool. The musicStopped
 * flag, shared by startMusic, playMusic, stopMusic and resumeMusic, decides whether queued or
 * looping music may play.
 */
package app.audio

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import app.remoteconfig.RemoteConfigHelper
import app.storage.PrefDao
import com.selrivio.dominoes.SelriVioApplication
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.SettingStatus
import com.selrivio.dominoes.model.SettingType
import com.selrivio.dominoes.model.SoundType
import com.selrivio.sdk.utils.CustomThreadPoolExecutor

/**
 * This class place where sound and music play
 *
 */
object SoundManager   {
    private var musicPlayer: MediaPlayer? = null
    /**
     * Set true by stopMusic and cleared by startMusic; playMusic and the completion listener read
     * it, and resumeMusic acts only while it is true.
     */
    private var musicStopped = false
    /**
     * At most two effects can sound at the same time.
     */
    private val soundPool: SoundPool = SoundPool(2, AudioManager.STREAM_MUSIC, 0)
    /**
     * Each id holds the handle SoundPool.load returned in loadSounds.
     */
    private var clickSoundId = 0
    private var moveSoundId = 0
    private var pickSoundId = 0
    private var boneyardSoundId = 0
    private var winSoundId = 0
    private var loseSoundId = 0
    private var chatSoundId = 0
    private var clockSoundId = 0

    /**
     * Method to play the sound
     *
     */
    private fun playSoundEffect(soundType: SoundType){
        try {
            // Click is the default, so any SoundType without its own branch plays clickSoundId.
            var sourceSoundId = clickSoundId
            when (soundType) {
                SoundType.MOVE -> {
                    sourceSoundId = moveSoundId
                }
                SoundType.LOOSE_GAME -> {
                    sourceSoundId = loseSoundId
                }
                SoundType.WIN_GAME -> {
                    sourceSoundId = winSoundId
                }
                SoundType.PICK_FROM_BONEYARD -> {
                    sourceSoundId = pickSoundId
                }
                SoundType.BONEYARD_APPEAR -> {
                    sourceSoundId = boneyardSoundId
                }
                SoundType.CHAT -> {
                    sourceSoundId = chatSoundId
                }
                SoundType.CLOCK -> {
                    sourceSoundId = clockSoundId
                }
                else -> {
                }
            }
            // Plays once (loop 0) at normal rate 1.0, volume 0.9 on both channels, priority 1.
            soundPool.play(sourceSoundId, 0.9f, 0.9f, 1, 0, 1.0f)
        }catch (e:Exception){
            ErrorLogger.logError(SoundManager::class.java.simpleName, e)
        }

    }

    /**
     * Method to play music
     *
     */
    @Synchronized
    private fun playMusic() {
        try {
            // A stopMusic that came after the start request wins.
            if (musicStopped) return
            // The player is created once and reused across loop restarts until stopMusic releases
            // it and sets it to null.
            if (musicPlayer == null)
                musicPlayer = MediaPlayer.create(SelriVioApplication.instance, R.raw.game_play)
            // Looping goes back through startMusic, which rechecks the remote flag and music
            // setting, so turning music off ends the loop at the next completion.
            musicPlayer?.setOnCompletionListener {   //if music completed restart
                if (!musicStopped)
                    startMusic()
            }
            musicPlayer?.setVolume(0.3f, 0.3f)
            musicPlayer?.start()
        }catch (e:Exception){
            ErrorLogger.logError(SoundManager::class.java.simpleName, e)
        }

    }


    /**
     * Method to play sound for given type
     *
     * @param soundType
     */
    fun playSound(soundType: SoundType) {
        // The stored setting defaults to ON, so sound plays when the user never changed it.
        if(PrefDao.getInt(SelriVioApplication.instance,
                SettingType.SOUND.description(), SettingStatus.ON.id()) == SettingStatus.ON.id()){
            try {
                // Failures to queue the task are logged rather than thrown to the caller.
                val thread = CustomThreadPoolExecutor.threadPoolExecutor
                thread.execute { playSoundEffect(soundType) }
            }catch (e:Exception){
                ErrorLogger.logError(SoundManager::class.java.simpleName, e)
            }
        }
    }

    /**
     * Method to start music
     *
     */
    fun startMusic() {
        // Both the remote "play_music" flag and the user setting must be on; otherwise nothing is
        // queued and musicStopped keeps its value.
        if(RemoteConfigHelper.getBoolean("play_music")){
            if(PrefDao.getInt(SelriVioApplication.instance,
                    SettingType.MUSIC.description(), SettingStatus.ON.id()) == SettingStatus.ON.id()){
                try {
                    // Cleared here, on the caller's thread, so a later stopMusic stops this start.
                    musicStopped = false
                    val thread = CustomThreadPoolExecutor.threadPoolExecutor
                    thread.execute { playMusic() }
                }catch (e:Exception){
                    ErrorLogger.logError(SoundManager::class.java.simpleName, e)
                }
            }
        }

    }

    /**
     * Method to load sounds
     *
     */
    fun loadSounds() {
        try {
            // If any asset fails to open or load, the loads after it are skipped and those ids
            // keep their previous values; use closes each descriptor after load.
            synchronized(SoundManager::class.java) {
                clickSoundId = SelriVioApplication.instance.assets.openFd("sounds/button.mp3").use { soundPool.load(it, 1) }
                moveSoundId = SelriVioApplication.instance.assets.openFd("sounds/move.ogg").use { soundPool.load(it, 1) }
                pickSoundId =
                    SelriVioApplication.instance.assets.openFd("sounds/pick_from_boneyard.ogg").use { soundPool.load(it, 1) }
                boneyardSoundId =
                    SelriVioApplication.instance.assets.openFd("sounds/boneyard_appear.ogg").use { soundPool.load(it, 1) }
                winSoundId = SelriVioApplication.instance.assets.openFd("sounds/win_game.mp3").use { soundPool.load(it, 1) }
                loseSoundId = SelriVioApplication.instance.assets.openFd("sounds/lose_game.mp3").use { soundPool.load(it, 1) }
                chatSoundId = SelriVioApplication.instance.assets.openFd("sounds/chat.mp3").use { soundPool.load(it, 1) }
                clockSoundId = SelriVioApplication.instance.assets.openFd("sounds/clock.mp3").use { soundPool.load(it, 1) }
            }
        }catch (e:Exception){
            ErrorLogger.logError(SoundManager::class.java.simpleName, e)
        }
    }

    /**
     * Method to resume a paused music
     *
     */
    fun resumeMusic() {
        // Acts only after stopMusic, so calling it while music plays does not start a second
        // playback.
        if (musicStopped)
            startMusic()
    }

    /**
     * Method to stop music
     *
     */
    @Synchronized
    fun stopMusic() {
        // Set before releasing so a playMusic still queued returns early and the completion
        // listener does not restart; the next start builds a new player.
        musicStopped = true
        musicPlayer?.stop()
        musicPlayer?.release()
        musicPlayer = null
    }




}
