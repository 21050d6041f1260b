/*
 * When playback completes, stops and releases the MediaPlayer given at construction, rather than
 * the one passed to the callback.
 */
package com.valbelix.beidanci.view;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    final CardView cardView;
    final MediaPlayer player;

    PlayerCompletionListener(CardView card, MediaPlayer player) {
        this.cardView = card;
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        player.stop();
        player.release();
    }
}
