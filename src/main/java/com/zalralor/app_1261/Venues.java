/*
 * Fetches nearby check-in venues for one service type and lists them sorted by name. onCreate
 * starts location updates and calls getVenues. If there is a location fix, getVenues posts the
 * coordinates to the venues URL on a background thread. If there is no fix, it schedules
 * locationError to try again. Parsed results and failures come back through onDataReady and
 * onDataError, which hand the view work to the venuesReady and error runnables via handler. The
 * numAttempts counter is shared by the location retries and the request retries, so together they
 * allow at most three retries. Tapping a row opens VenuePreview for that venue.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.VenuesModel;
import com.zalralor.views.MoroToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Venues extends AbstractFragmentListActivity implements OnItemClickListener {

    public final static String TAG = Venues.class.getName();

    private String url;
    
    private VenuesModel dataModel;
    
    private RelativeLayout progress, emptyView;
    
    private VenueListAdapter venueAdapter;
    
    /**
     * Sent with the request and passed on to VenuePreview. It also selects which stored token is
     * sent, and only a non-empty "type" extra replaces it in onCreate.
     */
    private String serviceType = "foursquare";

    /**
     * Replaced wholesale by onDataReady with the model's rows. The same list is sorted and given
     * to the adapter, so the positions used in showVenueDetail index into it.
     */
    private List<DataRow> venues = new ArrayList<DataRow>();

    /**
     * Counts retries across both locationError and error. Once it reaches 3, neither of them
     * retries again.
     */
    private int numAttempts = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_empty_view);

        // Started here so a fix may be available by the time getVenues or its delayed retries read
        // the coordinates. getVenues stops updates once a request is launched, and locationError
        // stops them after its last retry.
        LocationHelper.startLocationUpdates();

        configActionBar(getString(R.string.venues));
        ViewBuilder.windowBackground(findViewById(R.id.content));
        super.initBackground();

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);

        // Only a non-empty "type" extra replaces the default, so a missing or blank value keeps
        // foursquare.
        if(extras != null && !Utils.isEmpty(extras.getString(IntentExtras.get("type")))) {
            serviceType = extras.getString(IntentExtras.get("type"));
        }

        venueAdapter = new VenueListAdapter(context);
        venueAdapter.setListHasBackground(hasBackgroundImage());
        
        ViewBuilder.listView(getListView(), venueAdapter, this);
        
        getVenues();
    }

    private void getVenues() {
        Double lat = LocationHelper.getLat();
        Double lon = LocationHelper.getLon();

        // A latitude or longitude of exactly 0.0 is treated as no fix yet and sends control to the
        // delayed retry below.
        if(lat != 0.0 && lon != 0.0) {
            progress.setVisibility(View.VISIBLE);
            // emptyView is only created by showEmptyView, so it stays null until an earlier
            // attempt has given up.
            if(emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            url = confMan.getCheckinLocationsUrl(serviceType, "100");

            final HttpClient httpClient = HttpClient.getInstance(context);
            final PreferenceManager prefMan = new PreferenceManager();

            // Add in our token, which is used to identify this user
            final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username",""));

            // Only foursquare and renren add a token, each read from its own preference key, and
            // the match ignores case. Any other service type is sent without a token.
            if("foursquare".equalsIgnoreCase(serviceType)) {
                params.add(new BasicNameValuePair("token", prefMan.getStringPreference("token")));
            } else if("renren".equalsIgnoreCase(serviceType)) {
                params.add(new BasicNameValuePair("token", prefMan.getStringPreference("renren_token")));                
            }

            params.add( new BasicNameValuePair("lat", Double.toString(lat)) );
            params.add( new BasicNameValuePair("lon", Double.toString(lon)) );
            params.add( new BasicNameValuePair("service_type", serviceType) );

            // The request and the parsing run off the calling thread. Both outcomes go through
            // onDataReady or onDataError, which post to handler instead of touching views here.
            ThreadFactory.newThread(
                    new Runnable() {
                        public void run() {

                            final InputStream is = httpClient.postRequestGetInputStream(url, params);

                            try{
                                // Any exception while building the model goes to onDataError and
                                // so into the retry path.
                                VenuesModel venuesModel = new VenuesModel(is);
                                onDataReady(venuesModel);
                            } catch(Exception e) {
                                onDataError(e);
                            }
                        }
                    },StringHelper.build(TAG,"->","loadWebView()")).start();

            // Updates stop as soon as a request is launched, without waiting for its result.
            LocationHelper.stopLocationUpdates();
        } else {
            // Retries two seconds later rather than recursing directly, giving the location
            // provider time between attempts.
            handler.postDelayed(locationError, 2000);
        }
    }

    /**
     * Trace from a start with no fix. The check in onCreate fails, and this runs 2 s later with
     * numAttempts at 0. The runs at 0, 1 and 2 each increment the counter and call getVenues
     * again, giving four checks in all. The run at 3 shows the toast about 8 s after start, then
     * posts error, which finds the counter at 3 and shows the empty view.
     */
    private Runnable locationError = new Runnable() {
		public void run() {
			if(numAttempts < 3) {
                numAttempts++;
                getVenues();
            } else {
            	MoroToast.makeText(R.string.location_services_disabled, Toast.LENGTH_LONG, 215132);
                LocationHelper.stopLocationUpdates();
                handler.post(error);
            }
		}
	};

    /**
     * Runs on handler's thread after onDataReady. Each row's compare key is set to "name" before
     * sorting, so Collections.sort orders the rows by that field through DataRow's own ordering.
     */
    private Runnable venuesReady = new Runnable() {
        public void run() {
            Iterator<DataRow> iterator = venues.iterator();
            DataRow row;
            while(iterator.hasNext()) {
                row = iterator.next();
                row.setCompareKey("name");
            }
            Collections.sort(venues);

            venueAdapter.setVenues(venues);
            progress.setVisibility(View.GONE);
        }
    };
    
    /**
     * While numAttempts is below 3, this retries the whole getVenues path, including the location
     * check. After that it shows the empty view and an error toast.
     */
    private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			
			if(numAttempts < 3) {
	            numAttempts++;
	            getVenues();
	        } else {
	            showEmptyView();
	            MoroToast.makeText(R.string.error_getting_venues, Toast.LENGTH_SHORT);
	        }
		}
	};
    
    /**
     * Builds the empty view once, on first use, choosing a list-coloured or transparent background
     * according to hasBackgroundImage. Later calls only make it visible again, and getVenues hides
     * it when a new request starts.
     */
    private void showEmptyView() {
        if(emptyView == null) {
            emptyView = (RelativeLayout) findViewById(R.id.container);
            if(hasBackgroundImage() ) {
                emptyView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, false));
            } else {
                emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
            }

            TextView emptyTitle = (TextView) findViewById(R.id.title);
            emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
            emptyTitle.setText(getString(R.string.no_results));

            TextView emptyBody = (TextView) findViewById(R.id.body);
            emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
            emptyBody.setText(getString(R.string.no_results_found_body_invite));

            ImageView icon = (ImageView) findViewById(R.id.icon);
            icon.setImageResource(R.drawable.checkin_icon);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    protected String getBackgroundImageUrl() {
        return confMan.getLocationsBackgroundUrl();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showVenueDetail(position);
    }

    /**
     * Called from the request thread, so the view work is posted to handler.
     */
    public void onDataError(Exception error) {        
        handler.post(this.error);
    }

    /**
     * Called from the request thread. The field is assigned here, but the sorting and the adapter
     * update are posted to handler.
     */
    public void onDataReady(Object data) {
        dataModel = (VenuesModel) data;

        this.venues = dataModel.getData();
        handler.post(venuesReady);
    }

    /**
     * Sends the row as parallel key and value lists, plus the service type. The position indexes
     * venues, which holds the sorted order the adapter was given.
     */
    private void showVenueDetail(int position) {
        Intent intent = new Intent(this.context, VenuePreview.class);

        DataRow row = venues.get(position);
        ArrayList<String> keys = row.getArrayListKeys();
        ArrayList<String> vals = row.getArrayListValues();

        intent.putExtra(IntentExtras.get("keys"), keys);
        intent.putExtra(IntentExtras.get("values"), vals);
        intent.putExtra(IntentExtras.get("type"), serviceType);

        this.startActivity(intent);
    }

}
