/*
 * Streams audio from a url and animates the given ImageView while it plays. Each call to
 * startStreaming builds a fresh MediaPlayer, prepares it asynchronously and starts it once it is
 * ready, and getMediaPlayer returns the current one.
 */
package com.evtetro.vch.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.evtetro.vch.R;

import java.io.IOException;

/**
 * Plays a voice note from its url through a MediaPlayer while the ImageView shows the
 * animation_mediaplay animation.
 */
public class StreamingMediaPlayer {

	private final ImageView playButton;
	private MediaPlayer mediaPlayer;

	public StreamingMediaPlayer(Context context, ImageView playButton, int seconds) {
		this.playButton = playButton;
	}

	public void startStreaming(String url) throws IOException {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setDataSource(url);
		playButton.setImageResource(R.anim.animation_mediaplay);
		// The cast requires R.anim.animation_mediaplay to inflate as a frame animation.
		final AnimationDrawable animation = (AnimationDrawable) playButton.getDrawable();
		animation.start();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		// When playback completes, the animation stops and the play icon comes back.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				animation.stop();
				playButton.setImageResource(R.drawable.media_play);
			}
		});
		// The listeners are set before preparation starts, so onPrepared is sure to start
		// playback.
		mediaPlayer.prepareAsync();
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
}
