/*
 * Runs a mailing-list sign-up form whose optional parts (genre, radio station, Mozes SMS opt-in,
 * custom field, custom terms) are shown or hidden from config values. Each text box starts out
 * holding its hint, and the birthday box starts out holding today's date. On submit,
 * setStringParams reads every box and blanks any that still hold that starting text. validateInput
 * then checks the values in a fixed order, and post sends them from a worker thread through
 * HttpClient. The outcome reaches the UI through handler, as the error runnable (which reads the
 * shared errMsg) or the formPosted runnable. A failed age check stores the lockMailingList
 * preference, which hides the form now and on later opens.
 */
package com.zalralor.app_1261;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MailingList extends AbstractFragmentActivity {
	public static final String TAG = MailingList.class.getName();

	/**
	 * Ids passed to showDialog; onCreateDialog turns DIALOG_DATE into a date picker and
	 * DIALOG_POSTING into the progress dialog.
	 */
	private static final int DIALOG_DATE = 0;
	private static final int DIALOG_POSTING = 1;

	/**
	 * The date shown in the birthday box and used to seed the picker; mMonth is zero-based as
	 * Calendar gives it, so constructDate adds one.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * Today's date, read once in onCreate; constructToday uses it to tell an untouched birthday
	 * box from a chosen date.
	 */
	private int thisYear, thisMonth, thisDay;

	private String birthday;
	private String name;
	private String country;
	private String email;
	private String radio;
	private String zip;
	/**
	 * Starts as an empty string so a blank genre is posted when the genre spinner is hidden and
	 * its listener never runs.
	 */
	private String genre = "";
	private String gender;
	private String comment;
	private String phone;
	private String customFieldValue;

	private Spinner genreSpn;
	private Spinner countrySpn;
	private Spinner genderSpn;

	private EditText nameTxt;
	private EditText emailTxt;
	private EditText radioTxt;
	private EditText zipTxt;
	private EditText birthdayTxt;
	private EditText commentTxt;
	private EditText phoneTxt;
	private EditText customFieldValueTxt;

	private CheckBox mozesTermsChk;
	private CheckBox customTermsChk;
	private LinearLayout mozesContainer;
	private TextView mozesTermsLink;

	/**
	 * Hint texts put into the boxes as their first content; setStringParams compares against these
	 * exact strings, so each one must match what the box was given.
	 */
	private String defaultName;
	private String defaultEmail;
	private String defaultPostalCode;
	private String defaultRadioStation;
	private String defaultPhone;
	private String defaultCustomField;

	private Button submitBtn;

	/**
	 * Sent as phoneagree: "1" only when Mozes is enabled and its box is ticked, else "0".
	 */
	private String phoneAgreeChk;

	/**
	 * Cleared at each post(), so a post again after a failure sends each field once.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	/**
	 * String resource id read by the error runnable when it runs, so it must be set before error
	 * is posted.
	 */
	private int errMsg;

	/**
	 * Created the first time DIALOG_POSTING is shown; it stays null until then, which the error
	 * runnable checks.
	 */
	private ProgressDialog dialogPosting;

	/**
	 * Holds the lockMailingList flag that onCreate, validateInput and the submit runnable all read
	 * or write.
	 */
	private PreferenceManager prefMan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailing_list);

		prefMan = new PreferenceManager();

		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		super.initBackground();
		configActionBar();

		TextView headerText = (TextView) findViewById(R.id.instructions);
		headerText.setTextColor(ThemeManager.getListTextColorBody());
		// The configured message replaces the layout's instruction text only when it is non-empty.
		if(!Utils.isEmpty(confMan.getMailingListCustomMessage()))
			headerText.setText(confMan.getMailingListCustomMessage());

		defaultName = getString(R.string.name);
		defaultEmail = getString(R.string.email);
		defaultPostalCode = getString(R.string.postal_code);
		defaultRadioStation = getString(R.string.favorite_radio_station);
		defaultPhone = getString(R.string.mobile_phone);
		defaultCustomField = confMan.getMailingListCustomField();
		// The required suffix becomes part of the hint itself, so an untouched name or email box
		// reads as the full suffixed string and is blanked.
		defaultName = defaultName + " (" + getString(R.string.required) + ")";
		defaultEmail = defaultEmail + " (" + getString(R.string.required) + ")";	

		nameTxt = (EditText) findViewById(R.id.name);
		ViewBuilder.editText(nameTxt, defaultName, ViewBuilder.onFocusChangeListener(defaultName));

		emailTxt = (EditText) findViewById(R.id.email);
		ViewBuilder.editText(emailTxt, defaultEmail, ViewBuilder.onFocusChangeListener(defaultEmail));

		TextView genreLabel = (TextView) findViewById(R.id.genre_label);
		genreSpn = (Spinner) findViewById(R.id.genre);
		if(!confMan.isMaillingListGenreField()) {
			genreLabel.setVisibility(View.GONE);
			genreSpn.setVisibility(View.GONE);
		} else {
			ViewBuilder.titleText(genreLabel, getString(R.string.music_you_like));		
			genreSpn.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.genre, 
					android.R.layout.simple_spinner_item, 2));
			genreSpn.setOnItemSelectedListener(new GenreSelectedListener());
		}

		zipTxt = (EditText) findViewById(R.id.zip);
		ViewBuilder.editText(zipTxt, defaultPostalCode, ViewBuilder.onFocusChangeListener(defaultPostalCode));

		boolean customField = !Utils.isEmpty(confMan.getMailingListCustomField());
		customFieldValueTxt = (EditText) findViewById(R.id.custom_field);
		// The custom field is set up and made visible only when config gives it a label; that
		// label is both its hint and the value treated as blank.
		if(customField) {		
			ViewBuilder.editText(customFieldValueTxt, confMan.getMailingListCustomField(), ViewBuilder.onFocusChangeListener(defaultCustomField));		
			customFieldValueTxt.setVisibility(View.VISIBLE);
		}

		radioTxt = (EditText) findViewById(R.id.radio);
		if(!confMan.isMailingListRadioField()) { 
			radioTxt.setVisibility(View.GONE);
			findViewById(R.id.favorites_title).setVisibility(View.GONE);
		} else {
			ViewBuilder.editText(radioTxt, defaultRadioStation, ViewBuilder.onFocusChangeListener(defaultRadioStation));
		}

		phoneTxt = (EditText) findViewById(R.id.phone);
		ViewBuilder.editText(phoneTxt, defaultPhone, ViewBuilder.onFocusChangeListener(defaultPhone));

		if(hasBackgroundImage()) {
			findViewById(R.id.scrollview).setBackgroundDrawable(ThemeManager.getSemiTransparentDrawable(confMan.getListColorOdd()));
		}

		mozesContainer = (LinearLayout) findViewById(R.id.mozes_container);
		mozesTermsChk = (CheckBox) findViewById(R.id.mozes_agree);		
		if(!confMan.isMailingListMozes()) {
			mozesContainer.setVisibility(View.GONE);
			findViewById(R.id.updates_title).setVisibility(View.GONE);
		} else {
			mozesTermsLink = (TextView) findViewById(R.id.mozes_terms_link);
			SpannableString ss = new SpannableString(mozesTermsLink.getText());
			// Spanning the whole text with a URLSpan makes it render as a link; the click listener
			// below decides what actually opens.
			ss.setSpan(new URLSpan(ss.toString()), 0, ss.length(), 0);
			mozesTermsLink.setText(ss);
			mozesTermsLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the terms page in a viewing activity, started through
					// AppContext.currentActivity() rather than this activity.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mozes.com/go/tos"));				
					AppContext.currentActivity().startActivity(intent);
				}	        	
			});
		}

		RelativeLayout customAgreeContainer = (RelativeLayout) findViewById(R.id.custom_agreement_container);
		TextView customAgree = (TextView) findViewById(R.id.custom_agree_text);
		customTermsChk = (CheckBox) findViewById(R.id.custom_agree);
		String customTermText = confMan.getMailingListCustomTerms();	
		if(!Utils.isEmpty(customTermText)) {
			ViewBuilder.bodyText(customAgree, customTermText);
			customAgreeContainer.setVisibility(View.VISIBLE);
			// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
			// the custom terms into tappable links.
			Linkify.addLinks(customAgree, Linkify.ALL);
		}

		TextView countryLabel = (TextView) findViewById(R.id.country_label);
		ViewBuilder.titleText(countryLabel, getString(R.string.country));	
		countrySpn = (Spinner) findViewById(R.id.country);
		countrySpn.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.country, 
				android.R.layout.simple_spinner_item, 2));
		countrySpn.setOnItemSelectedListener(new CountrySelectedListener());
		// Preselects index 231 of the country array; CountrySelectedListener stores that entry
		// once the selection is reported, so reordering the array changes the default.
		countrySpn.setSelection(231);

		TextView birthdayLabel = (TextView) findViewById(R.id.birthday_label);
		ViewBuilder.titleText(birthdayLabel, getString(R.string.birthday));	

		birthdayTxt = (EditText) findViewById(R.id.birthday);
		birthdayTxt.setTextSize(12);

		birthdayTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATE);	
			}
		});
		// Returning true consumes every touch, so the box never takes focus or typing and the date
		// can only be set through the picker.
		birthdayTxt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DIALOG_DATE);
				return true;
			}

		});

		// Both the picker date and today come from one Calendar read, so updateBirthday first
		// writes today into the box, which setStringParams later treats as no birthday.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		thisYear = c.get(Calendar.YEAR);
		thisMonth = c.get(Calendar.MONTH);
		thisDay = c.get(Calendar.DAY_OF_MONTH);
		updateBirthday();

		TextView genderLabel = (TextView) findViewById(R.id.gender_label);
		ViewBuilder.titleText(genderLabel, getString(R.string.sex));	

		genderSpn = (Spinner) findViewById(R.id.gender);
		genderSpn.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.gender, 
				android.R.layout.simple_spinner_item, 2));
		genderSpn.setOnItemSelectedListener(new GenderSelectedListener());

		commentTxt = (EditText) findViewById(R.id.comment);
		ViewBuilder.editText(commentTxt, getString(R.string.comments), ViewBuilder.onFocusChangeListener(getString(R.string.comments)));

		submitBtn = (Button) findViewById(R.id.submit_button);
		ViewBuilder.button(submitBtn, getString(R.string.submit), new SubmitButtonRunnable());

		/** 
		 * COPA requirement check, if user is underage,
		 * the mailing list stays locked
		 */
		if(prefMan.getBooleanPreference("lockMailingList"))
			showErrorMessage();
		else if(!Utils.isNetworkUp())
			showNoNetworkMessage();		
	}	

	/**
	 * Android calls this once per id and reuses the dialog afterwards, so dialogPosting is
	 * assigned only on the first posting; an unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch(id) {
		case DIALOG_DATE:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;	
		case DIALOG_POSTING:
			dialogPosting = new ProgressDialog(this);
			dialogPosting.setMessage(getResources().getString(R.string.submitting_form));
			dialogPosting.setIndeterminate(true);
			// Not cancelable, so the back key cannot close it; only the error or formPosted
			// runnable dismisses it.
			dialogPosting.setCancelable(false);
			dialog = dialogPosting;
			break;
		}

		return dialog;
	}	

	/**
	 * Stores the picked date in the m fields, so the picker and validateBirthday both see it, then
	 * refreshes the box.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateBirthday();
		}
	};

	private void updateBirthday() {
		birthdayTxt.setText(constructDate());   
	}

	/**
	 * Builds month-day-year with no zero padding and a trailing space; for example, mMonth 0 and
	 * mDay 7 give a string starting "1-7-".
	 */
	private String constructDate() {
		return StringHelper.build(String.valueOf(mMonth + 1), "-", String.valueOf(mDay), "-", String.valueOf(mYear), " ");
	}

	private String constructToday() {
		return StringHelper.build(String.valueOf(thisMonth + 1), "-", String.valueOf(thisDay), "-", String.valueOf(thisYear), " ");
	}

	/**
	 * Stops at the first failing check, so one message shows per press. The age check runs after
	 * the empty-birthday check, so an untouched birthday is reported as missing rather than
	 * locking the form. Every failure except the age check sets errMsg and posts error.
	 */
	private boolean validateInput() {
		boolean customTermsRequired = !Utils.isEmpty(confMan.getMailingListCustomTerms());
		boolean valid = false;

		if(Utils.isEmpty(name)) {
			errMsg = R.string.error_name_required;
			nameTxt.requestFocus();
			handler.post(error);
		} else if(!Validator.validateEmailAddress(email)) {
			errMsg = R.string.error_invalid_email;
			emailTxt.requestFocus();
			handler.post(error);
		} else if(confMan.isMailingListMozes() && mozesTermsChk.isChecked() && Utils.isEmpty(phone)) {
			errMsg = R.string.error_mozes_phone_number;
			handler.post(error);
		} else if(Utils.isEmpty(birthday)) {
			errMsg = R.string.error_mailing_list_birthday;
			handler.post(error);     
		} else if(!validateBirthday()) {
			prefMan.setBooleanPreference("lockMailingList", true);
			showErrorMessage();
		} else if(customTermsRequired && !customTermsChk.isChecked()) {
			errMsg = R.string.error_mailing_list_terms_required;
			handler.post(error);
		} else
			valid = true;

		return valid;
	}

	/**	 
	 * Under current COPA requirement, only users aged 13 or older
	 * are allowed to give birthday and contact info.  So we
	 * will do validation on submit button press
	 * 
	 * @return true if birthday is valid, false otherwise
	 */
	private boolean validateBirthday() {				
		// Uses the picker fields rather than the birthday string, passing mMonth still zero-based
		// to Validator.validateAge with a minimum of 13.
		return !Utils.isEmpty(birthday) && Validator.validateAge(13, mDay, mMonth, mYear);
	}

	/**
	 * Each listener stores the entry of the resource array at the reported position, so adapter
	 * positions must line up with that array.
	 */
	private class GenreSelectedListener extends OnItemSelectedAdapter {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			genre = getResources().getStringArray(R.array.genre)[position];
		}
	}

	private class GenderSelectedListener extends OnItemSelectedAdapter {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			gender = getResources().getStringArray(R.array.gender)[position];
		}
	}

	private class CountrySelectedListener extends OnItemSelectedAdapter {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			country = getResources().getStringArray(R.array.country)[position];
		}
	}

	private Runnable error = new Runnable() {
		public void run() {

			// Validation errors post this before any posting dialog exists, so it dismisses only a
			// dialog that exists and is showing.
			if(dialogPosting != null && dialogPosting.isShowing())
				dismissDialog(DIALOG_POSTING);

			MoroToast.makeText(errMsg, Toast.LENGTH_LONG);		
		}
	};

	private Runnable formPosted = new Runnable() {
		public void run() {
			// Success dismisses the progress dialog, shows a short toast and closes the activity.
			dismissDialog(DIALOG_POSTING);
			MoroToast.makeText(R.string.feedback_submitted, Toast.LENGTH_SHORT);
			finish();
		}
	};

	@Override
	protected String getBackgroundImageUrl() {
		return this.confMan.getMailinglistBackgroundUrl();
	}

	/**
	 * Runs on a background thread; the success toast shows only when the server took the form,
	 * else the error toast shows and the form stays open.
	 */
	private void post() {
		showDialog(DIALOG_POSTING);

		// Runs on the worker thread started by SubmitButtonRunnable, and posts to the URL given by
		// config.
		HttpClient httpClient = HttpClient.getInstance(context);
		String url = this.confMan.getMailingListPostUrl();

		this.params.clear();
		// Every field is sent even when blank; blank ones go out as the empty strings set by
		// setStringParams.
		this.params.add(new BasicNameValuePair("name", this.name));
		this.params.add(new BasicNameValuePair("email", this.email));
		this.params.add(new BasicNameValuePair("birthday", this.birthday));
		this.params.add(new BasicNameValuePair("zip", this.zip));
		this.params.add(new BasicNameValuePair("country", this.country));
		this.params.add(new BasicNameValuePair("genre", this.genre));
		this.params.add(new BasicNameValuePair("sex", this.gender));
		this.params.add(new BasicNameValuePair("body", this.comment));		
		this.params.add(new BasicNameValuePair("phone", this.phone));
		this.params.add(new BasicNameValuePair("custom_field_value", this.customFieldValue));
		this.params.add(new BasicNameValuePair("phoneagree", this.phoneAgreeChk));
		this.params.add(new BasicNameValuePair("radio", this.radio));

		// postRequest returning null counts as failure; any non-null result counts as success, and
		// either outcome is handed to the UI through handler.
		if (httpClient.postRequest(url, this.params) == null) {
			errMsg = R.string.could_not_post;
			handler.post(error);
		} else {
			handler.post(formPosted);
		}
	}	 

	/**
	 * Reads every box before validation. Text equal to its hint becomes empty, including text a
	 * user typed that exactly matches the hint. For example, an untouched name box holds the hint
	 * plus the required suffix and yields "".
	 */
	private void setStringParams() {
		this.name = this.nameTxt.getText().toString().trim();
		if(this.name.equals(defaultName)) this.name = "";

		this.email = this.emailTxt.getText().toString().trim();
		if(this.email.equals(defaultEmail)) this.email = "";

		this.radio = this.radioTxt.getText().toString().trim();
		if(this.radio.equals(defaultRadioStation)) this.radio = "";

		this.zip = this.zipTxt.getText().toString().trim();
		if(this.zip.equals(defaultPostalCode)) this.zip = "";

		this.birthday = this.birthdayTxt.getText().toString().trim();
		// constructToday ends with a space, so it is trimmed to match the trimmed box text; an
		// untouched birthday therefore becomes "".
		if(this.birthday.equals(constructToday().trim())) this.birthday = "";

		this.comment = this.commentTxt.getText().toString().trim();
		if(this.comment.equals(getString(R.string.comments))) this.comment = "";
		
		this.phone = this.phoneTxt.getText().toString().trim();
		if(this.phone.equals(defaultPhone)) this.phone = "";

		if(confMan.isMailingListMozes() && mozesTermsChk.isChecked())
			this.phoneAgreeChk = "1";
		else
			this.phoneAgreeChk = "0";

		// Read even when the custom field is hidden; an untouched box equals defaultCustomField
		// and becomes empty.
		this.customFieldValue = this.customFieldValueTxt.getText().toString().trim();
		if(this.customFieldValue.equals(defaultCustomField)) this.customFieldValue = "";
	}

	/**
	 * Submits the form from the submit button
	 */
	private class SubmitButtonRunnable implements Runnable {
		/**
		 * Values are read before the lock check, and a locked form does nothing on press. The
		 * progress dialog is shown before the worker thread starts, and the network call runs on
		 * that named thread.
		 */
		public void run() {
			MailingList.this.setStringParams();
			if(!prefMan.getBooleanPreference("lockMailingList")) {
				if(validateInput()) {
					showDialog(DIALOG_POSTING);
					ThreadFactory.newThread(new Runnable() {
						public void run() {
							MailingList.this.post();
						}				
					},StringHelper.build(TAG, "->", "SubmitButtonRunnable.post()")).start();
				}
			}			
		}
	}

	/**
	 * Swaps the form for the age-restriction message by showing the error text and overlay and
	 * hiding the scroll view; the overlay background depends on whether a background image is set.
	 */
	private void showErrorMessage() {
		TextView errorMsg = (TextView) findViewById(R.id.error_msg);
		errorMsg.setText(getString(R.string.mailing_list_copa_error_message));
		errorMsg.setTextColor(ThemeManager.getListTextColorInfo());
		errorMsg.setVisibility(View.VISIBLE);
		findViewById(R.id.background_image_overlay).setVisibility(View.VISIBLE);
		findViewById(R.id.scrollview).setVisibility(View.GONE);
		if(hasBackgroundImage())
			findViewById(R.id.background_image_overlay).setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, false));	
		else
			findViewById(R.id.background_image_overlay).setBackgroundDrawable(ThemeManager.getTransparentDrawable());	
	}

	/**
	 * Shows the offline toast through handler 500 ms after the call rather than at once.
	 */
	private void showNoNetworkMessage() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			}
		}, 500);
	}
}
