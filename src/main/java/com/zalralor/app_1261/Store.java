/*
 * Looks up the store link and opens it, closing itself whatever happens. onCreate shows a spinner
 * and asks DataAccess for the store data with this activity as the callback. onDataReady keeps the
 * link and posts dataReady, and onDataError posts error; both run on the handler, hide the spinner
 * and call finish.
 */
package com.zalralor.app_1261;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.models.StoreModel;
import com.zalralor.views.MoroToast;

public class Store extends AbstractActivity 
{
	public static final String TAG = Store.class.getName();
		//-- this view is used to display a spinning wheel.
		private RelativeLayout progress;
		
		private String url;
		private String storeLink;
		
		/**
		 * The error path shows the no-data toast and closes the screen without trying any link.
		 */
		private Runnable error = new Runnable() {
			@Override
			public void run() 
			{
				progress.setVisibility(View.GONE);
				MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
				finish();
			}
		};
		
		public Runnable dataReady = new Runnable() {
			public void run() 
			{
				progress.setVisibility(View.GONE);
				// A null link shows the same toast as the error path; finish runs in both
				// branches, so the screen never stays open.
				if(storeLink != null)
				{
					// ACTION_VIEW with the parsed URI lets the system pick an app that can open
					// the link.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
					startActivity(intent);
				}
				else
				{
					MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
				}
				finish();
			}
		};
		
		@Override
		public void onCreate(Bundle savedInstanceState) 
	    {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.store);
		   
		    //-- this view is used to display a spinning wheel.
		    progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		    getStoreData();
		}
		
		private void getStoreData()
		{
			progress.setVisibility(View.VISIBLE);
			url = confMan.getStoreUrl();
			DataAccess.getInstance().getData(url, false, AppSections.STORE, this);
		}
		
		@Override
		public void onDataError(Exception e) 
		{	       
	        handler.post(error);
		}

		@Override
		public void onDataReady(Object result) 
		{
			StoreModel dataModel = (StoreModel)result;
			storeLink = dataModel.getLink();
	       	handler.post(dataReady);
		}
		
}
