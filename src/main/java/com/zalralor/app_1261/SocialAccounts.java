/*
 * onCreate picks one of three modes from the accountType extra: the Twitter form, a direct
 * hand-off to a service's sign-in screen, or the accounts list. Only the list mode sets services,
 * and onActivityResult tells the modes apart by it. In hand-off mode the sign-in result is passed
 * to the caller and the screen closes; in list mode the account names are reloaded. isSignedIn
 * reads sign-in state from preferences, and verifyTwitter and signOut make their HTTP request on a
 * worker thread, then post back through handler to update views and preferences.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;

import java.util.HashMap;
import java.util.List;

/**
 * The user's social accounts. With an accountType of twitter it is the Twitter sign-in (user name
 * and password, verified with the backend); any other accountType opens that service's sign-in.
 * Without one it lists the configured services with the account each is signed in as (from the
 * backend); a tap signs in, or signs out of a signed-in one.
 */
public class SocialAccounts extends AbstractFragmentActivity {
	public static final String TAG = SocialAccounts.class.getName();
	/**
	 * Request code for every sign-in opened from here; onActivityResult does not check it.
	 */
	private static final int REQUEST_LOGIN = 210;

	private PreferenceManager prefMan;
	private View progress;
	private List<String> services;
	private final HashMap<String, String> accountNames = new HashMap<String, String>();
	private BaseAdapter servicesAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefMan = new PreferenceManager();
		// Missing extras mean list mode, the same as an empty accountType; "twitter" matches in
		// any letter case.
		String accountType = extras == null ? null : extras.getString(IntentExtras.get("accountType"));
		if ("twitter".equalsIgnoreCase(accountType)) {
			showTwitterLogin();
		} else if (!Utils.isEmpty(accountType)) {
			startActivityForResult(loginIntent(accountType), REQUEST_LOGIN);
		} else {
			showAccounts();
		}
	}

	private void showTwitterLogin() {
		setContentView(R.layout.twitter_login);
		configActionBar(getString(R.string.twitter));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = findViewById(R.id.progress_component_large);
		ViewBuilder.titleText((TextView) findViewById(R.id.title), getString(R.string.login_btn));
		final EditText name = (EditText) findViewById(R.id.name);
		final EditText password = (EditText) findViewById(R.id.password);
		ViewBuilder.button((Button) findViewById(R.id.submit_button), getString(R.string.login_btn), new Runnable() {
			public void run() {
				// The user name is trimmed, but the password is passed as typed.
				verifyTwitter(name.getText().toString().trim(), password.getText().toString());
			}
		});
	}

	private void verifyTwitter(final String username, final String password) {
		// If either field is empty, a message shows and no request is made.
		if (username.length() == 0 || password.length() == 0) {
			MoroToast.makeText(R.string.error_name_required, Toast.LENGTH_SHORT);
			return;
		}
		progress.setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final String result = HttpClient.getInstance(context).makeHttpGetRequestGetString(
						confMan.getTwitterVerify(username, confMan.getDeviceId()));
				// The result is handled on handler's thread, where the progress view and the
				// preferences are updated.
				handler.post(new Runnable() {
					public void run() {
						progress.setVisibility(View.GONE);
						// A null or empty reply counts as failure and keeps the form open.
						if (Utils.isEmpty(result)) {
							MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
							return;
						}
						prefMan.setBooleanPreference(PreferenceManager.IS_LOGGEDIN_TWITTER, true);
						prefMan.setStringPreference(PreferenceManager.PREFERENCE_TWITTER_USERNAME, username);
						prefMan.setStringPreference(PreferenceManager.PREFERENCE_TWITTER_PASS, password);
						MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, 215132);
						// Returns the starting intent with RESULT_OK, so a caller waiting for a
						// result sees the sign-in succeed.
						setResult(RESULT_OK, getIntent());
						finish();
					}
				});
			}
		}, StringHelper.build(TAG, "->verifyTwitter()")).start();
	}

	private Intent loginIntent(String service) {
		// Twitter, and any name not listed, fall back to this class with the same accountType; for
		// twitter that opens the form above.
		Class<?> screen = "facebook".equals(service) ? FacebookLogin.class : "foursquare".equals(service) ? FoursquareLogin.class
				: "weibo".equals(service) ? WeiboLogin.class : "renren".equals(service) ? RenrenLogin.class : SocialAccounts.class;
		return new Intent(context, screen).putExtra(IntentExtras.get("accountType"), service);
	}

	private boolean isSignedIn(String service) {
		// Weibo and renren keep a token with an expiry, checked through the keys service +
		// "_token" and service + "_exp". Every other service keeps a flag under "isLoggedIn"
		// followed by its capitalized name.
		if ("weibo".equals(service) || "renren".equals(service)) {
			return prefMan.isLoggedIn(service + "_token", service + "_exp");
		}
		return prefMan.getBooleanPreference(StringHelper.build("isLoggedIn", StringHelper.capitalize(service)));
	}

	private void showAccounts() {
		setContentView(R.layout.list);
		configActionBar(getString(R.string.accounts));
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = findViewById(R.id.progress_component_large);
		services = confMan.getSocialServices();
		servicesAdapter = new ServicesAdapter();
		ListView list = ViewBuilder.listView((ListView) findViewById(android.R.id.list), servicesAdapter,
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String service = services.get(position);
						// A tap toggles the state: a signed-in service is signed out, and any
						// other opens its sign-in screen for a result.
						if (isSignedIn(service)) {
							signOut(service);
						} else {
							startActivityForResult(loginIntent(service), REQUEST_LOGIN);
						}
					}
				});
		list.setVisibility(View.VISIBLE);
		loadAccountNames();
	}

	/** The name each service's account has on the backend. */
	private void loadAccountNames() {
		// One request goes out per service, and each reply fills its own entry and redraws the
		// list, so names appear as replies arrive, in any order.
		for (final String service : services) {
			DataAccess.getInstance().getData(confMan.getSocialAccountUrl(service, confMan.getDeviceId()), true,
					AppSections.USER_ACCOUNT, new OnDataReadyAdapter() {
						@Override
						public void onDataReady(Object data) {
							List<DataRow> rows = ((AbstractDataRowModel) data).getData();
							// An empty reply stores "", which the row then shows as the plain
							// logged-in text.
							accountNames.put(service, rows.isEmpty() ? "" : rows.get(0).getValue("account_name"));
							servicesAdapter.notifyDataSetChanged();
						}
					});
		}
	}

	private void signOut(final String service) {
		// Any service other than the four named first gets the renren logout URL.
		final String url = "twitter".equals(service) ? confMan.getTwitterResetUrl() : "facebook".equals(service) ? confMan.getFacebookResetUrl()
				: "foursquare".equals(service) ? confMan.getFoursquareResetUrl() : "weibo".equals(service) ? confMan.getWeiboLogoutUrl()
				: confMan.getRenrenLogoutUrl();
		progress.setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				// The reply is not read, so the local sign-out below happens whether the request
				// succeeded or not.
				HttpClient.getInstance(context).makeHttpGetRequestGetString(url);
				handler.post(new Runnable() {
					public void run() {
						progress.setVisibility(View.GONE);
						if ("weibo".equals(service) || "renren".equals(service)) {
							// Clearing the token is what makes isSignedIn false for these two
							// services; the expiry value is left as it was.
							prefMan.setStringPreference(service + "_token", "");
						} else {
							prefMan.setBooleanPreference(StringHelper.build("isLoggedIn", StringHelper.capitalize(service)), false);
						}
						// Reloaded after the local state changes, so the row now shows the service
						// as signed out.
						loadAccountNames();
					}
				});
			}
		}, StringHelper.build(TAG, "->signOut()")).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// services is set only by showAccounts, so null means this screen was opened to sign in to
		// a single service.
		if (services == null) {
			// Opened to sign in to one service: hand its result on.
			setResult(resultCode, data);
			finish();
		} else {
			loadAccountNames();
		}
	}

	/** A service: its name and the account it is signed in as, or that it is signed out. */
	private class ServicesAdapter extends BaseAdapter {
		public int getCount() {
			return services.size();
		}

		public Object getItem(int position) {
			return services.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View row = getLayoutInflater().inflate(R.layout.action_row, parent, false);
			String service = services.get(position);
			String name = accountNames.get(service);
			// A signed-in service shows its account name, or the logged-in text when the name is
			// empty; a signed-out service shows the sign-in text.
			String state = isSignedIn(service) ? (Utils.isEmpty(name) ? getString(R.string.logged_in_msg) : name)
					: getString(R.string.login_btn);
			ViewBuilder.actionRow(row, StringHelper.build(StringHelper.capitalize(service), " - ", state),
					confMan.getSocialIconResId(service), position);
			return row;
		}
	}
}
