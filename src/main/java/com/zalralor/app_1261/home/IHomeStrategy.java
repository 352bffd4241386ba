package com.zalralor.app_1261.home;

/**
 * Strategies are driven by init() first, then resume() and recycle().
 */
public interface IHomeStrategy {
	
	/**
	 * Inits the specific strategy... Gallery or Cover Flow
	 * Inheriting classes should do their specific init in this function
	 */
	void init();
	
	void resume();
	
	void recycle();
}
