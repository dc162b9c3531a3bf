package com.ixvara.tumblelog.media;

/**
 * Keeps the one audio player that plays or is paused; starting another one stops it.
 */
public enum AudioPlayer {
    INSTANCE;

    private AudioPlayerController _currentPlayer;

    /**
     * The player of that post, or null when another post (or none) has the player.
     */
    public synchronized AudioPlayerController getCurrentPlayer(long postId) {
        return _currentPlayer != null && _currentPlayer.getPostId() == postId ? _currentPlayer : null;
    }

    /**
     * Stops the previous player, releasing its MediaPlayer, before keeping the new one; passing
     * the current player again stops nothing.
     */
    synchronized void setCurrentPlayer(AudioPlayerController player) {
        if (_currentPlayer != null && _currentPlayer != player) {
            _currentPlayer.stop();
        }
        _currentPlayer = player;
    }
}
