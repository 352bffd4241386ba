package com.zalralor.app_1261;

/**
 * How fans earn points for the top-users board, as numbered help lines.
 */
public class TopUsersHelp extends RecentActivityHelp {

	/**
	 * This is the RecentActivityHelp screen; only the title, lines and background differ.
	 */
	@Override
	protected int getHelpTitle() {
		return R.string.top_users;
	}

	@Override
	protected int getHelpLines() {
		return R.array.top_users_help;
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}
}
