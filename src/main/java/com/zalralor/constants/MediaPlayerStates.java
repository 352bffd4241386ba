package com.zalralor.constants;

public enum MediaPlayerStates {
	PLAYING, PAUSED, IDLE, LOADING, COMPLETED, DESTROYED
}
