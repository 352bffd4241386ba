package com.zalralor.batchdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.actionbarsherlock.R;
import com.zalralor.app_1261.About;
import com.zalralor.app_1261.home.Home;
import com.zalralor.app_1261.home.HomePro;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicModel;
import com.zalralor.models.NewsModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class implements the operations required to download data and images to the 
 * application's cache for offline use.
 */	
public class BatchDownloadManager extends OnDataReadyAdapter {
	public static final String TAG = BatchDownloadManager.class.getName();
	
	private static final int DOWNLOAD_STARTING 		= 0;
	private static final int DOWNLOAD_FINISHED 		= 1;
	private static final int DOWNLOAD_INTERRUPTED 	= 2;
	
	//Download levels: each level is finished before the next one starts; the second
	//and third levels are filled from the results of the level before
	private volatile List<Transaction> firstLevel;
	private volatile List<Transaction> secondLevel;
	private volatile List<Transaction> thirdLevel;
	//
	//transactions currently downloading
	private volatile List<Transaction> running;
	//total number of sections to be downloaded
	private int sectionCount;
	
	private volatile List<Transaction> activeLevel;
	
	private long startTimeMs;
	
	private static final BatchDownloadManager INSTANCE = 
		new BatchDownloadManager();
	
	private NotificationManager noteMan;
	private ConfigurationManager confMan;
	
	private Handler handler = new Handler();
	private Thread runnerThread;
	private Thread downloadThread;
	private AbstractFragmentActivity activity;
	
	
	public static final BatchDownloadManager getInstance() {
		return INSTANCE;
	}
	

	private BatchDownloadManager() {
		Logger.logd(TAG, "BatchDownloadManager() construction");
		confMan  = ConfigurationManager.getConfig(AppContext.get());
		noteMan = (NotificationManager) AppContext.get().
					getSystemService(Context.NOTIFICATION_SERVICE);
 	}
	
	
	public void start(AbstractFragmentActivity launchingActivity) {
		Logger.logd(TAG, "start()");
		activity = launchingActivity;
		
		
		// Without a network the batch is skipped entirely and no notification is sent.
		if (!Utils.isNetworkUp())
			return;
		
		runnerThread = ThreadFactory.newThread(new Runnable() {@Override public void run() {
			startTimeMs = System.currentTimeMillis();                                            
			//Notify user batch download of content is starting
			handler.post(new Runnable() {@Override public void run() {
				sendNotification(DOWNLOAD_STARTING); }
			});
			setupTransactions();                                                          
		}}, StringHelper.build(TAG, "->runnerThread.start()"));
		//reduce re-prioritization battle with other threads
		runnerThread.setPriority(Thread.MIN_PRIORITY);
		runnerThread.start();
	}


	private void setupTransactions() {
		Logger.logd(TAG, "setupTransactions() starting");

		//suspend data connection timeout notifications while downloading
		DataAccess.setSuspendTimeoutNotifications(true);
		
		// Always configure the first download level and, from there, configure any 
		// second and third levels which are contingent on successful download of the first
		// level.
		//
		// First level
		firstLevel 		= new ArrayList<Transaction>();
		//no concurrentmodif since done in a thread-confined manner, one level
		// of list at a time
		secondLevel = new ArrayList<Transaction>();
		thirdLevel 	= new ArrayList<Transaction>();
		
		running 		= Collections.synchronizedList(new ArrayList<Transaction>());
		
		//Categories is only read in conjunction with items, such as speakers etc.
		//If nothing's in categories, no point to downloading the underlying
		//secondLevel items, since the categories/groups can't be accessed.
		prepareCategories();
		if (!firstLevel.isEmpty()) { 
			// sectionCount only grows; it is never reset, so repeated start calls keep adding to
			// it.
			sectionCount++;
			startTransactions();
		}
		
		//Speakers
		if (confMan.hasSection(AppSections.SPEAKERS)) {
			sectionCount++;
			// Item type 5 is used for speakers, 6 for directory and 1 for items, all cached under
			// the ITEMS feed type.
			prepareItems(5);
			startTransactions();
		}
		
		//Directory
		if (confMan.hasSection(AppSections.DIRECTORY)) {
			sectionCount++;
			prepareItems(6);
			startTransactions();
		}
		
		//Items
		if (confMan.hasSection(AppSections.ITEMS)) {
			sectionCount++;
			prepareItems(1);
			startTransactions();
		}
		
		//Tour
		//##TODO: do exhibition in this too
		if (confMan.hasSection(AppSections.TOUR) ||
			confMan.hasSection(AppSections.SESSIONS)) 
		{
			sectionCount++;
			prepareTour();
			startTransactions();	
		}
		
		//Attendees
		if (confMan.hasSection(AppSections.ATTENDEES)) {
			sectionCount++;
			prepareAttendees();
			startTransactions();
		}
		
		//Discography
		if (confMan.hasSection(AppSections.DISCOGRAPHY)) {
			sectionCount++;
			prepareDiscography();
			startTransactions();
		}
		
		//Favorites
		if (confMan.hasSection(AppSections.FAVORITES)) {
			sectionCount++;
			prepareFavorites();
			startTransactions();
		}
		
		//Features
		if (confMan.hasSection(AppSections.FEATURES)) {
			sectionCount++;
			prepareFeatures();
			startTransactions();
		}
		
		//Fanwall is not downloaded
		if (confMan.hasSection(AppSections.FAN_WALL)) {
		}
		
		//Music
		if (confMan.hasSection(AppSections.MUSIC)) {
			sectionCount++;
			prepareMusic();
			startTransactions();
		}
		
		//News
		if (confMan.hasSection(AppSections.NEWS)) {
			sectionCount++;
			prepareNews();
			startTransactions();
		}
		
		//Photos
		if (confMan.hasSection(AppSections.PHOTOS)) {
			sectionCount++;
			preparePhotos();
			startTransactions();
		}
		
		//Locations
		if (confMan.hasSection(AppSections.LOCATIONS)) {
			sectionCount++;
			prepareLocations();
			startTransactions();
		}
		
		////Roster
		if (confMan.hasSection(AppSections.ROSTER)) {
			sectionCount++;
			prepareRoster();
			startTransactions();
		}
		
		//Menus are not downloaded
		if (confMan.hasSection(AppSections.MENUS)) {
		}
		
		// Miscellaneous images are always downloaded, whatever sections are configured.
		sectionCount++;
		prepareMiscellaneous();
		startTransactions();
		
		// Set even after an interrupted run, because the blocking levels return once every
		// transaction is complete or the run is interrupted.
		new PreferenceManager().setBooleanPreference("batchDownloadFinished", true);
		long deltaMs     = System.currentTimeMillis() - startTimeMs;
		// Whole minutes and leftover seconds, for example 125000 ms gives 2 minutes, 5 seconds.
		long deltaMin    = deltaMs / 60000L;
		long deltaSec    = (deltaMs % 60000L) / 1000L;
		
		Logger.logi(TAG, StringHelper.build("Batch download has finished in -> ",
				String.valueOf(deltaMin)," minutes, ",String.valueOf(deltaSec)," seconds")
		);
		
		//Notify user batch download of content is complete
		handler.post(new Runnable() {@Override public void run() {
			sendNotification(DOWNLOAD_FINISHED); }
		});
		
		
		//Resume data connection timeout notifications
		DataAccess.setSuspendTimeoutNotifications(false);
		
	}//END setupTransactions()
	
	

	//<Transactions>
	
	private void startTransactions() {
		// Levels run strictly in order; the second and third lists are empty until runnables of
		// the level before fill them, so each beginLevelAndMonitor must block until its level
		// finishes.
		activeLevel = firstLevel;						 
		beginLevelAndMonitor(activeLevel);
		
		activeLevel = secondLevel;
		beginLevelAndMonitor(activeLevel);
		
		activeLevel = thirdLevel;
		beginLevelAndMonitor(activeLevel);
		
		// Lists are cleared, not replaced, because the prepare methods and finished runnables add
		// into these same instances for the next section.
		clearTransactions();
	}
	
	
	private void clearTransactions() {
		firstLevel.clear();
		secondLevel.clear();
		thirdLevel.clear();
	}
	
	
	//executes downloads for one batchdownload tier or 'level'
	private void beginLevelAndMonitor(final List<Transaction> transactionLevel) {
		// A run that checkNetwork interrupted starts no further level.
		if (Thread.currentThread().isInterrupted())
			return;
	   	runTransactions(transactionLevel);
	   	
		//delay return until level's runnables are finished
		while (true) {
			// Polls every 3 seconds until the level is done or checkNetwork interrupts the run.
			boolean levelFinished = isLevelFinished(transactionLevel);
			
			if (levelFinished)
				break;
			else {
				try {
					//##TODO: set to check every 5 secs
					//allow garbage-collect to reduce OOM errors, then sleep
					System.gc();
					Thread.sleep(3000);
				}
				catch (InterruptedException err) {
					// Kept set, so the levels after this one do not start either.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	
	//check for finished state for BatchDownload tasks
	private boolean isLevelFinished(final List<Transaction> transaction) {
		boolean done = true;
		
		for(Transaction trx : transaction) {
			if (!trx.isComplete()) { 
				done = false;
				break;
			}		
		}
		
		return done;
	}
	
	
	//Downloads the transactions of one level on a background thread; feeds and images
	//already on disk are marked complete without downloading.
	private void runTransactions(final List<Transaction> list) {
		final ImageAccess images = ImageAccess.getInstance();
		
		//restart transaction ids for this level
		Factory.resetIdGenerator();
		
		downloadThread = ThreadFactory.newThread(new Runnable() {@Override public void run() {
			Iterator<Transaction> iterator = list.iterator();
			
			// An interrupt from checkNetwork stops this loop between transactions; a download
			// already started still completes through its callback.
			while (iterator.hasNext() && !downloadThread.isInterrupted()) {
				//wait while more than one transaction is running
				while (running.size() > 1) {}
				
				final Transaction trx = iterator.next();
				final String url = trx.getUrl();
				boolean onDisk   = false;
				
				switch (trx.getType()) {
				
					case DataFeed:
						//See if GET request data type is already in cache
						onDisk = DataAccess.isOnDisk(url);
						
						//Add transaction to running list of active transactions; make 
						//single-feed request which will be closed off when data is ready to 
						//move to next item. A feed on disk is read from there, through the same 
						//callback, so its finished runnable still queues its images and details.
						running.add(trx);
						DataAccess.getInstance().getData(url, !onDisk, trx.getFeedType(), 
								BatchDownloadManager.this, 60000L, trx.getId());
						break;
					
						
					case Image:
						//determine if bitmap is on cached memory/disk already
						final int id = trx.getId();
						onDisk = images.exists(url);
						
						// Empty image urls are completed at once, which keeps rows without an
						// image from blocking the level.
						if (Utils.isEmpty(url) || onDisk) {
							trx.setComplete(true);
							continue;
						}
						
						running.add(trx);
						
						//fetch the image on its own thread, then report the transaction done
						final Thread thread = ThreadFactory.newThread(new Runnable() {@Override public void run() {
							getBitmapAndRecycle(url);
							// Reported through onDataReady with the saved id so image and feed
							// transactions share one completion path; the data is a String, so no
							// results are added.
							BatchDownloadManager.this.onDataReady("image", "image", id);
						}}, StringHelper.build(TAG, "->runTransactions(): TransactionType.Image")
                        );
						thread.setPriority(Thread.MIN_PRIORITY);
						thread.start();
						break;
				}
				
				//basic connection check
				checkNetwork();
		}
		}}, StringHelper.build(TAG, "-> runTransactions().downloadThread"));
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.start();
	}//END runTransactions()

	
	private void getBitmapAndRecycle(final String url) {		
		//lookup ram/disk/download url
		final ImageAccess images       = ImageAccess.getInstance();
		// The bitmap is fetched only to land it in the cache, then recycled to free memory; the
		// WeakReference is read twice, so the second get may return null.
		WeakReference<Bitmap> bm = new WeakReference<Bitmap>(images.getImage(url, AppContext.get()));		
		
		if (bm.get() != null)
			bm.get().recycle();
		else { 	  
			//image not loaded on first pass, try again
			final WeakReference<Bitmap> bm2 = new WeakReference<Bitmap>(images.getImage(url, AppContext.get()));
			
			if (bm2.get() != null) bm2.get().recycle();
		} 
	}

	
	private void checkNetwork() {
		// Only the sleep depends on this check; the second check below always runs, and if the
		// network is still down after the wait every batch thread is interrupted.
		if  (!Utils.isNetworkUp()) 
		    Utils.sleep(5000);
			
			//recheck network
			if (!Utils.isNetworkUp()) {
				
				//TODO: instead send signal to main thread, then off to service
				handler.post(new Runnable() {@Override public void run() {
					sendNotification(DOWNLOAD_INTERRUPTED); }
				});
				
				//Kill all batch download operation threads
				downloadThread.interrupt();
				runnerThread.interrupt();
			}//END if
	}
	
	
	//<Notify user download started / finished>
	
	//TODO: Notification on which activity? getSystemService will get via used context
	private void sendNotification(final int which) {
		final int icon 			= R.drawable.icon;
		final Context context 	= AppContext.get();
		final 	CharSequence tickerText =  
					context.getString(R.string.downloading_all_content);
		// Tier 2 selects HomePro as the notification target; any other tier opens Home.
		final boolean isPro		= confMan.getTier() == 2;
		final Class<?> clazz 	= isPro ? HomePro.class : Home.class;

		final Intent notificationIntent = new Intent(context, clazz);
		//background home tab		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
									Intent.FLAG_ACTIVITY_CLEAR_TOP);

		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
				notificationIntent, 0);
				
		String statusText = tickerText.toString();
		
		// Any other value keeps the starting ticker text.
		if (which == DOWNLOAD_FINISHED)
			statusText = context.getString(R.string.downloading_content_finished);
		else if (which == DOWNLOAD_INTERRUPTED) 
			statusText = context.getString(R.string.downloading_content_interrupted);
		
		
		final Notification notification = new Notification(icon, statusText,
				System.currentTimeMillis());
		
		//high priority notification
		notification.flags |= Notification.FLAG_HIGH_PRIORITY;
			
		//put status text first in progress row, so never cutoff
		final RemoteViews contentView = 
			new RemoteViews(context.getPackageName(), 
					R.layout.notification_with_progress);
		contentView.setImageViewResource(R.id.image, R.drawable.icon);
		contentView.setTextViewText(R.id.progress_text, statusText);
		
		notification.contentIntent = contentIntent;
		notification.contentView   = contentView;
		
		if (which == DOWNLOAD_STARTING) {
				//para1: dont clear notification
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				//show progress dialog
				contentView.setProgressBar(R.id.notification_progress, 0, 0, true);
		}
		else if (which == DOWNLOAD_FINISHED) {
				//para1: clear on normal click for notification content
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				//no progress dialog
				contentView.setProgressBar(R.id.notification_progress, 100, 100, false);
		}
		else if (which == DOWNLOAD_INTERRUPTED) {
				//para1: clear on normal click for notification content
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				//no progress dialog
				contentView.setProgressBar(R.id.notification_progress,0,100,false);
		}
	
		// A fixed id taken from TAG makes each new state replace the previous notification instead
		// of stacking.
		noteMan.notify(TAG.hashCode(), notification);
		
		//briefly trigger a fullscreen mode fading animation on action bar
		if (isPro) {
			// Clears fullscreen after 0.5 s and restores it 2 s later, at 2.5 s; activity is the
			// one given to start and must still have a window then.
			handler.postDelayed(new Runnable() {@Override public void run() {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);}}, 500);
			handler.postDelayed(new Runnable() { @Override public void run() {
				int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				activity.getWindow().setFlags(fullscreen, fullscreen);}}, 2500);
		}
	} //END sendNotification(int)
	
	//</Notify user download started / finished>
	

	//</Transactions>	
	   
	
	//<Preparations> 
	   
	   private void prepareCategories(){		
		   //read cmd from sectionToController
		   final Hashtable<String,String> secMap = confMan.getAllSections();
		   final Set<String> secs = secMap.keySet();
		   
		   for (String section : secs) {
			   if (!confMan.hasSection(section))
				   continue;

			   //only category sections
			   if (!section.contains(StringHelper.build(AppSections.CATEGORIES, "_")))
				    continue;
			   
			   //stepwise, categories section is "cat_items".  get un-prefixed read-cmd:'items' 
			   String secData = StringHelper.getSplitStringPart(section, "_", 1);
			   
			   //get item type, 'items'
			   final String controller = confMan.getSectionToControllerMap().get(secData);
			   
			   //get category source url
			   final String url = confMan.getCategoriesUrl(controller);
			   
			   final Transaction trx = 
				   Factory.newTransaction(url, AppSections.CATEGORIES);
			   firstLevel.add(trx);
			   
			   final Runnable r = new Runnable() {
				   @Override public void run() {
					   for (DataRow row : trx.getResults()) {
						   //TODO: eliminate dupes since category "servers" may be reused
						   
						   //process images in category
						   secondLevel.add(Factory.newTransaction(row.getValue("row_image"), 
								   TransactionType.Image));
						   
						   //process items in category
						   final String categoryId = row.getValue("id");
						   final String categoryItemsUrl = confMan.getCategorizedSectionUrl(controller, categoryId);
						   
						   // The category image is queued before this check, so it is still
						   // fetched for rows skipped here.
						   if (Utils.isEmpty(categoryId) || Utils.isEmpty(categoryItemsUrl))
							   continue;
						   
						   final Transaction trxItems = 
							   Factory.newTransaction(categoryItemsUrl, 
									   confMan.getControllerToSectionMap().get(controller));
						   
						   secondLevel.add(trxItems);
					   }   
				   }
			   }; 
			   
			   trx.setFinishedRunnable(r);
		   }//END for
	   }//END prepareCategories()
	   
	   
	   private void prepareAttendees() {
			final String feedUrl = confMan.getAttendeesUrl();
			final Transaction trx = 
					Factory.newTransaction(feedUrl, AppSections.ATTENDEES);
			firstLevel.add(trx);
			
			final Runnable r = new Runnable() {
				@Override 
				public void run() {
					//process thumbnail image url's and flag url's simultaneously
					for (DataRow row : trx.getResults()) {
						secondLevel.add(
							Factory.newTransaction(row.getValue(R.string.K_THUMBNAIL), TransactionType.Image));
						
						//cache country flag image
						final String country = row.getValue(R.string.K_COUNTRY);
						if (!Utils.isEmpty(country)) {
							final String flag = confMan.getFlagUrl(country);
							secondLevel.add(Factory.newTransaction(flag, TransactionType.Image));
						}
					}
				}
			}; 
			trx.setFinishedRunnable(r);
	   }
	   
	   
	   
	   private void prepareNews() {
		   final String feedUrl = confMan.getNewsUrl(1, "0");
		   final Transaction trx = Factory.newTransaction(feedUrl,	AppSections.NEWS);
		   firstLevel.add(trx);
		   
		   final Runnable r = new Runnable() {
			@Override 
			public void run() {
				final NewsModel model = (NewsModel)trx.getDataModel();
				// The returned value is discarded.
				model.getNewsType("twitter");
				
				for (DataRow row : trx.getResults()) {
					// Compares by reference, so it matches only when getType returns the same
					// String instance as the literal.
					final boolean twitter = (model.getType(row) == "twitter");
					String url = "";
					
					if (!twitter)
						url  = row.getValue("thumbnail");
					else url = row.getValue("fullsize");
					
					secondLevel.add(Factory.newTransaction(url, TransactionType.Image));
					
					//process the data for each news detail view
					final String newsDetailUrl = confMan.getNewsDetailUrl(row.getValue("guid"));
					final Transaction detail = 
						Factory.newTransaction(newsDetailUrl, AppSections.NEWS_PREVIEW);
					
					secondLevel.add(detail);
					
					if (twitter) {
						final Runnable rDet = new Runnable() {
							@Override
							public void run() {
								// Assumes the detail feed returned at least one row; an empty
								// result throws and is caught in onDataReady, leaving the detail
								// incomplete.
								DataRow row = detail.getResults().get(0);
								String thumbnail = row.getValue("thumbnail");
								thirdLevel.add(Factory.newTransaction(thumbnail, 
										TransactionType.Image));
							}
						};
						detail.setFinishedRunnable(rDet);
					}
				}//END inner for
			}
		   };
		   trx.setFinishedRunnable(r);
	   }
	  
	   
	   private void preparePhotos() {
		   final String feedUrl = confMan.getPhotosUrl("0");
		   final Transaction trx = Factory.newTransaction(feedUrl, AppSections.PHOTOS); 
		   
		   firstLevel.add(trx);
		   
		   final Runnable r = new Runnable() {	@Override public void run() {
			   for (DataRow row : trx.getResults()) {
				   //download thumbnails for Home picture grid, and make full-size
				   //request for CustomGallery full-size overlays
				   final String url = row.getValue("fullsize");
				   if (Utils.isEmpty(url)) continue;
				   
				   //replace */100/c/* in photos thumbnail url
				  if (url.contains("mblrd")) {
					   final String[] tokens = url.split("/");
					   //size
					   tokens[4] = "100";
					   //fit
					   tokens[5] = "c";
					   
					   int i = 0;
					   final StringBuffer backupThumbnail = new StringBuffer();
					   for (String token : tokens) {
						   // Rejoins tokens with "/"; split drops trailing empty tokens, so a
						   // trailing slash is lost.
						   if (i++ > 0) backupThumbnail.append("/");
						   backupThumbnail.append(token);
					   }
					   
					   secondLevel.add(Factory.newTransaction(backupThumbnail.toString(), 
							   						TransactionType.Image));
				  }//END custom thumbnail creation 
				  
				  //full-size image
				  secondLevel.add(
						  Factory.newTransaction(row.getValue("fullsize"), TransactionType.Image));
			   }//END for
		   }};
		   trx.setFinishedRunnable(r);
	   }
	   
	   
		private void prepareFeatures() {
			final String feedUrl = confMan.getFeaturesUrl();	
		    firstLevel.add(Factory.newTransaction(feedUrl, AppSections.FEATURES));
		}
	   
	   
	   private void prepareLocations() {
		   final String feedUrl  = confMan.getLocationsUrl(null, null, "0");
		   final Transaction trx = Factory.newTransaction(feedUrl, AppSections.LOCATIONS);
		   		   
		   firstLevel.add(trx);
		   
		   final Runnable r = new Runnable() {
			@Override 
			public void run() {
				for (DataRow row : trx.getResults()) {
					//Download marker pin icons for Locations map	
					secondLevel.add(Factory.newTransaction(row.getValue("icon_imgurl"), 
                            TransactionType.Image));
					
					//download & process detail view data
					final String url = confMan.getLocationsDetailUrl(row.getValue("id"));
					final Transaction detail = Factory.newTransaction(url, AppSections.LOCATIONS_PREVIEW);
					secondLevel.add(detail);
					
					final Runnable rDet = new Runnable() { @Override public void run() {
						// Reads only the first detail row; an empty detail result throws inside
						// onDataReady's catch.
						final DataRow detailRow = detail.getResults().get(0);
						final String url = detailRow.getValue("imgurl");
						thirdLevel.add(Factory.newTransaction(url, TransactionType.Image));
					}};
					
					detail.setFinishedRunnable(rDet);
				}//END for loop	
			}};
		    trx.setFinishedRunnable(r);
	   }
	   
	   
	   private void prepareFavorites() {
		   final String feedUrl = confMan.getFavoritesUrl("index", null);
		   final Transaction trx = Factory.newTransaction(feedUrl, AppSections.FAVORITES); 
		   firstLevel.add(trx);
		   
		   final Runnable r = new Runnable() { @Override public void run() {
			   for (DataRow row : trx.getResults()) {
				   secondLevel.add(Factory.newTransaction(row.getValue("imgurl"), 
						   TransactionType.Image));
			   } 
		   }};
		   trx.setFinishedRunnable(r);
	   }
	   
	   
	   private void prepareTour() {
		   //Pre fetch list of tour items
		   final String feedUrl =  confMan.getToursUrl("0");
		   final Transaction trx = Factory.newTransaction(feedUrl, AppSections.TOUR);
		   
		   firstLevel.add(trx);
		   
		   final Runnable r = new Runnable() { @Override public void run() {
			   for (DataRow row : trx.getResults()) {	
				   //for each item id, process item detail
				   final String tourGuid = row.getValue("guid");
				   //for tour item detail
				   final String detailUrl = confMan.getToursDetailUrl(tourGuid);
				   
				   final Transaction preview = 
					   Factory.newTransaction(detailUrl, AppSections.TOUR_PREVIEW);
					   
					   //cache tours:quicklook data itself
					   secondLevel.add(preview);
					   
					   final Runnable rPreview = new Runnable() { @Override public void run() {
						   // Assumes the preview returned at least one row, as the other detail
						   // runnables do.
						   final String imageUrl = preview.getResults().get(0).getValue("flyer_image");
						   thirdLevel.add(Factory.newTransaction(imageUrl, TransactionType.Image));
					   }
					};
					
					preview.setFinishedRunnable(rPreview);
			   }//END for loop
		   }};
		   trx.setFinishedRunnable(r);
	   }
	   
	   
	   private void prepareRoster() {
		   //Pre fetch list of roster items
		   final String feedUrl = confMan.getRosterUrl("0");
		   final Transaction trx = Factory.newTransaction(feedUrl, AppSections.ROSTER);
		   firstLevel.add(trx);
		   
		   final Runnable r = new Runnable() { @Override public void run() 
		   {
			   for (DataRow row : trx.getResults()) {
				   //for each item id, cache profile image
				   secondLevel.add(Factory.newTransaction(row.getValue("headshot"), 
                                        TransactionType.Image));
			   }//END for loop
		   }};
		   trx.setFinishedRunnable(r);
	   }
	   
	   
	   private void prepareDiscography() {
		   //Pre fetch list of music items
		   final String feedUrl = confMan.getDiscographyUrl("0");
		   final Transaction trx = Factory.newTransaction(feedUrl, AppSections.DISCOGRAPHY);
		   firstLevel.add(trx);
		   
		   final Runnable r = new Runnable() { @Override public void run() {
			   for (DataRow row : trx.getResults()) {
				   //for each item id, process item detail
				   final String musicGuid = row.getValue("guid");
				   
				   //cache music preview's album cover image
				   secondLevel.add(
						Factory.newTransaction(row.getValue("cfimage"), 
								TransactionType.Image)
				   );
	
				   final String detailUrl = confMan.getDiscographyDetailUrl(musicGuid);
				   final Transaction detail = 
						Factory.newTransaction(detailUrl, AppSections.DISCOGRAPHY_PREVIEW);
				   secondLevel.add(detail);
				   
				   final Runnable rDet = new Runnable() { @Override public void run() {
					   final DataRow rowDet = detail.getResults().get(0);
					   final String thumbnail = rowDet.getValue("cfimage");

					   thirdLevel.add(Factory.newTransaction(thumbnail, 
							   TransactionType.Image));
				   }};
				   detail.setFinishedRunnable(rDet);
			   }//END for loop
		   }};
		   trx.setFinishedRunnable(r);
	   }
	   
	   
	   private void prepareItems(final int itemType /*for speakers, app uses 5*/) {
		   //Pre fetch list of item-type list
		   final String feedUrl = confMan.getItemsUrl(itemType, "0");
		   final Transaction trx = Factory.newTransaction(feedUrl, AppSections.ITEMS);
		   firstLevel.add(trx);
		   
		   final Runnable r = new Runnable() {	@Override public void run() {
			   for (DataRow row : trx.getResults()) {
				   //for each item id, process item detail
				   final String id = row.getValue("id");
				   
				   //cache item image
				   secondLevel.add(Factory.newTransaction(row.getValue("img"), 
						   								  TransactionType.Image));
				   
				   final String url = confMan.getItemsDetailUrl(id);
				   final Transaction detail = Factory.newTransaction(url, AppSections.ITEMS_PREVIEW); 
				   secondLevel.add(detail);
				   
				   Runnable rDet = new Runnable() { @Override public void run() {
					   final DataRow rowDet = detail.getResults().get(0);
					   final String thumbnail = rowDet.getValue("img");
					   
					   thirdLevel.add(Factory.newTransaction(thumbnail, TransactionType.Image));
				   }};
				   
				   detail.setFinishedRunnable(rDet);
			   }//END for loop
		   }};
		   trx.setFinishedRunnable(r);
	   }
	   
	   
	   private void prepareFanwall() {
		    //Check for new and nearby comments
		    Transaction trxByDate = 
		    	Factory.newTransaction(confMan.getCommentsUrl("fanwall", confMan.getBandId(), 
		    					"1", 1), AppSections.FAN_WALL); 
		    firstLevel.add(trxByDate); 
		    
		    Transaction trxNearby = 
		    	Factory.newTransaction(confMan.getCommentsUrl("fanwall", confMan.getBandId(), 
		    					"1", -1), AppSections.FAN_WALL); 
		   firstLevel.add(trxNearby);
	   }
	   
	   
	   private void prepareMenus() {
		   final String url = confMan.getMenusUrl("index", null);
		   final Transaction trx = Factory.newTransaction(url, AppSections.MENUS);
		   
		   firstLevel.add(trx);
		   
		   final Runnable r = new Runnable() { @Override public void run() {
			   for (DataRow row : trx.getResults()) {
				   //for each menu section, process  all menuitems, grouped by menusection
				   final String menuSectionId = row.getValue("guid");
				   final String sectionMenuItemsUrl = confMan.getMenusUrl("section",menuSectionId);
				   final Transaction child = Factory.newTransaction(sectionMenuItemsUrl, 
						   AppSections.MENUS_SECTION);
				   // Adds into firstLevel from its own finished runnable, while that level is
				   // being iterated by the download thread.
				   firstLevel.add(child);
				   
				   //TODO: check for NPE here
				   final Runnable rDet = new Runnable() { @Override public void run() {
					   // Iterates the parent trx's results, not those of child.
					   for (DataRow rowDet : trx.getResults()) {
						   // Built directly, not through Factory, so no id is assigned from the
						   // per-level generator.
						   final Transaction menuItemPreview = new Transaction();
						   menuItemPreview.setFeedType(AppSections.MENUS_ITEM_PREVIEW);
						   menuItemPreview.setUrl(confMan.getMenusUrl("itemDetail", 
								   rowDet.getValue("guid")));
						   
						   firstLevel.add(menuItemPreview);
					   }
				   }};
					
				   child.setFinishedRunnable(rDet);
			   }
		   }};
		   trx.setFinishedRunnable(r);
	   }

	  		   
	   private void prepareTopUsers() {
		   //Prepare list of top user profile mugshots to show for each time range filter
		   prepareTopUserFiltered("all");
		   prepareTopUserFiltered("monthly");
		   prepareTopUserFiltered("weekly");
		   prepareTopUserFiltered("daily");
	   }
	   

	   private void prepareTopUserFiltered(final String dateFilter) {
		   final Transaction trx = Factory.newTransaction(confMan.getTopUsersUrl(dateFilter),
				   AppSections.TOP_USERS);
		   firstLevel.add(trx);

		   final Runnable r = new Runnable() { @Override public void run() {
			   for (DataRow row : trx.getResults()) {
				   //cache profile image
				   secondLevel.add(Factory.newTransaction(row.getValue("profile_image"), TransactionType.Image));
				   
			   }
		   }};
		   trx.setFinishedRunnable(r);
	   }

	   
	   private void prepareMusic() {
		   final String feedUrl = confMan.getMusicUrl("0");
		   final Transaction trx = Factory.newTransaction(feedUrl, AppSections.MUSIC);
		   firstLevel.add(trx);
		   
		   final Runnable r = new Runnable() {
		   @Override public void run() {		
			   final MusicModel model = (MusicModel)trx.getDataModel();
			   
			   // The header image is optional; a null model or empty header only skips it.
			   if (model != null && !Utils.isEmpty(model.getHeader()))
				   secondLevel.add(
						Factory.newTransaction(model.getHeader(), TransactionType.Image));
				   
			   for (DataRow row : trx.getResults()) {
				   //for each item id, process item detail
				   final String musicGuid = row.getValue("guid");
				   final String detailUrl = confMan.getMusicDetailUrl(musicGuid);
				   final Transaction detail = Factory.newTransaction(detailUrl, AppSections.MUSIC_PREVIEW); 
				   secondLevel.add(detail);
				   
				   final Runnable rDet = new Runnable() { @Override public void run() {
					   final DataRow rowDet = detail.getResults().get(0);
					   String thumbnail = rowDet.getValue("thumbnail");
					   
					   thirdLevel.add(Factory.newTransaction(thumbnail, TransactionType.Image));
				   }};
				   detail.setFinishedRunnable(rDet);
			   }//END for loop	
		   }};
			   
		   trx.setFinishedRunnable(r);
	   }
	   
	
	   private void prepareMiscellaneous() {
		   //app image and background images
		   
		   final String splashImgUrl = 
				confMan.getApplicationImageUrl(About.IMG_WIDTH, About.IMG_HEIGHT);
		   // These image transactions have no finished runnable, so no second or third level
		   // follows them.
		   firstLevel.add(Factory.newTransaction(splashImgUrl, TransactionType.Image));
		   
		   for (String url : confMan.getBackgroundUrls()) 
			   firstLevel.add(Factory.newTransaction(url, TransactionType.Image));
	   }
	   
	   
	//</Preparations>
	   
	   
//<Callbacks> 
   @Override
	public void onDataError(Exception err, String dataType, Object result) {		
	   try {
		   int id = (Integer)result;
		   // The callback id indexes activeLevel, so it only resolves correctly while the level
		   // that issued it is still active; Factory.resetIdGenerator() restarts ids per level so
		   // that an id equals the transaction's position in that list.
		   Transaction trx = activeLevel.get(id);
		   running.remove(trx);
		   trx.setComplete(true);
		   Logger.loge(TAG, "EXCEPTION from feed in BatchDownloadManager.onDataError()  " + 
				   err.toString());
	   }
	   catch (Exception e) {
		   // Any failure here, including a non-Integer result or an id outside the active level,
		   // is only logged, and the transaction is not marked complete.
		   Logger.loge(TAG, "EXCEPTION in BatchDownloadManagert.OnDataError()  " + 
				   e.toString());
	   }
	}

	@Override
	public void onDataReady(Object data, String dataType, Object result) {
		try {
			final int id = (Integer)result;
			// Ids restart at each level, so this lookup depends on activeLevel being the level
			// that started the request; a late callback from an earlier level would land on the
			// wrong transaction.
			final Transaction trx = activeLevel.get(id);
			running.remove(trx);
			
			if (data instanceof AbstractDataRowModel) {
				AbstractDataRowModel model = (AbstractDataRowModel)data; 
				// Results are appended, not replaced, so a second callback for the same id would
				// duplicate rows and their child transactions.
				trx.getResults().addAll(model.getData());
			}

			trx.setDataModel(data);
			
			// The finished runnable fills the next level's list, and it must run before
			// setComplete so that list is fully built before the monitor loop sees this level as
			// done and moves on.
			final Runnable finished = trx.getFinishedRunnable();
			if (finished != null)
				finished.run();
				
			// Marked complete even when the runnable was absent; if anything above throws, the
			// catch marks it.
			trx.setComplete(true);
		}
		catch (Exception e) {
			   Logger.loge(TAG, 
					   "EXCEPTION in BatchDownloadManagert.OnDataReady()  " + e.toString());
			   // The transaction still counts as done, so the level monitor can move on.
			   if (result instanceof Integer && (Integer)result < activeLevel.size())
				   activeLevel.get((Integer)result).setComplete(true);
		}
	}
//</Callbacks> 
}
