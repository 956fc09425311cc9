/*
 * Plays one video at a time on a texture view: initPlayer replaces any earlier player, prepares
 * the file asynchronously and starts it once prepared. The surface is attached whenever both the
 * player and the texture exist, whichever comes second. Playback events go to the listener held at
 * the time of each event.
 */
package com.ixsafen.android.sdk.capture.ui.widget

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

interface ScalableVideoPlayerListener {
    fun onVideoStarted()
    fun onVideoFinished()
    fun onVideoPaused()
    fun onVideoError()
}

/**
 * Plays a video file scaled to the view, mirrored if asked; reports to its listener.
 */
class ScalableVideoPlayerView(context: Context, attrs: AttributeSet? = null) : TextureView(context, attrs),
    TextureView.SurfaceTextureListener {

    private var listener: ScalableVideoPlayerListener? = null
    private var player: MediaPlayer? = null

    init {
        surfaceTextureListener = this
    }

    fun setListener(listener: ScalableVideoPlayerListener) {
        this.listener = listener
    }

    /**
     * Releasing first means a second call never leaves an earlier player running.
     */
    fun initPlayer(path: String) {
        release()
        val player = MediaPlayer()
        this.player = player
        player.setOnPreparedListener {
            it.start()
            listener?.onVideoStarted()
        }
        player.setOnCompletionListener { listener?.onVideoFinished() }
        // Returning true marks the error as handled, so the player does not go on to report
        // completion as well.
        player.setOnErrorListener { _, _, _ ->
            listener?.onVideoError()
            true
        }
        try {
            player.setDataSource(path)
            // Before the texture exists there is no surface yet; onSurfaceTextureAvailable
            // attaches it later.
            surfaceTexture?.let { player.setSurface(Surface(it)) }
            player.prepareAsync()
        } catch (e: Exception) {
            listener?.onVideoError()
        }
    }

    fun setMirrorVideo(mirror: Boolean) {
        scaleX = if (mirror) -1f else 1f
    }

    fun stop() {
        // Only a playing video is paused, and only then is the listener told.
        player?.takeIf { it.isPlaying }?.let {
            it.pause()
            listener?.onVideoPaused()
        }
    }

    fun release() {
        player?.release()
        player = null
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        player?.setSurface(Surface(surface))
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = Unit

    /**
     * Returning true lets the view release the texture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
}
