/*
 * Runs a three-screen quote viewer in a circular ViewFlipper, with quotes, favorites and the
 * all/favorites mode all kept in a DatabaseHelper. onCreate prepares the database, picks a size
 * class from the screen width, sizes the button bars, backgrounds, banner ads and text, and then
 * wires each screen's buttons. The next and previous listeners fill the neighbouring screen's text
 * and colour before flipping to it. The mode and favorite actions change the helper's state, and
 * then updateModeButtons and updateFavButtons redraw the icons on all three screens together.
 */
package com.telvotro.absfittips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FactsMain extends Activity {
	/**
	 * One ad unit id is shared by the interstitial built in onCreate and by every banner built in
	 * addAd.
	 */
	private static final String INMOBI_AD_UNIT_ID = "YOUR_INMOBI_APP_ID";

	//inner enum to specify screen resolution class
	private enum MyScreenSize {
		SMALL,
		MEDIUM,
		LARGE
	}
	/**
	 * Set once in onCreate from the screen width in dp, and read later by addAd and configureText,
	 * so it must be assigned before either of them runs.
	 */
	private MyScreenSize myScreenSize;
	/**
	 * Collects each banner view that addAd creates, one per screen.
	 */
	private final List<IMAdView> adViews = new ArrayList<IMAdView>();
	
	/**
	 * Holds the current quote, the mode and the favorites; every listener reads it after each
	 * change to decide what to draw.
	 */
	private DatabaseHelper dbHelper;
	
	private ViewFlipper viewFlipper;
	
	private final int ORANGE = 0xffff8000;
	private final int PURPLE = 0xff800080;
	private final int BROWN = 0xff9a6633;
	/**
	 * Nine background colours that the next and previous buttons step through in a cycle;
	 * getTextColor picks the text colour by comparing against these same values.
	 */
	private final List<Integer> COLORS = Arrays.asList(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.YELLOW, Color.MAGENTA, ORANGE, PURPLE, BROWN);
	/**
	 * Index into COLORS of the colour in use; starting at 2 means the first next gives index 3 and
	 * the first previous gives index 1.
	 */
	private int colorIdx = 2;

	

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        dbHelper = new DatabaseHelper(this);
        
       
		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
        
        try {
        	// The database must be created before any quote, mode or favorite query below; a
        	// failure is rethrown unchecked, so the activity fails to start instead of running
        	// without data.
        	dbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		} catch (SQLException se){
			throw new RuntimeException(se);
		}
		
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width in dp decides the size class, e.g. 720 px at density 2.0 is 360 dp, which is
        // SMALL; 800 px at density 1.0 is 800 dp, which is LARGE.
        int widthDp = (int) (dm.widthPixels /  dm.density);
        int buttonHeight;
        int bgHeight;
        if(widthDp > 728) {
        	myScreenSize = MyScreenSize.LARGE;
        	buttonHeight = (int) (63 * dm.density);
        	bgHeight = (int) (200 * dm.density);
        }
        else if(widthDp > 468) {
        	myScreenSize = MyScreenSize.MEDIUM;
        	buttonHeight = (int) (54 * dm.density);
        	bgHeight = (int) (150 * dm.density);
        }
        else {
        	myScreenSize = MyScreenSize.SMALL;
        	// On that 2.0-density SMALL screen, buttonHeight is 84 px and bgHeight is 200 px
        	// before padding.
        	buttonHeight = (int) (42 * dm.density);
        	bgHeight = (int) (100 * dm.density);
        }

        LinearLayout topAdLayout = (LinearLayout)findViewById(R.id.adFreeButtonBar1);
        ViewGroup.LayoutParams myLayoutParams = topAdLayout.getLayoutParams();
        // The ad-free bars are made 15% taller than the button bars, e.g. (int)(1.15 * 84) = 96
        // px; the layout params are changed in place and are picked up by the first layout pass,
        // which has not run yet in onCreate.
        myLayoutParams.height = (int) (1.15 * buttonHeight);
        topAdLayout =  (LinearLayout)findViewById(R.id.adFreeButtonBar2);
        myLayoutParams = topAdLayout.getLayoutParams();
        myLayoutParams.height = (int) (1.15 * buttonHeight);
        topAdLayout =  (LinearLayout)findViewById(R.id.adFreeButtonBar3);
        myLayoutParams = topAdLayout.getLayoutParams();
        myLayoutParams.height = (int) (1.15 * buttonHeight);

        topAdLayout =  (LinearLayout)findViewById(R.id.buttons1);
        myLayoutParams = topAdLayout.getLayoutParams();
        myLayoutParams.height = buttonHeight;
        topAdLayout =  (LinearLayout)findViewById(R.id.buttons2);
        myLayoutParams = topAdLayout.getLayoutParams();
        myLayoutParams.height = buttonHeight;
        topAdLayout =  (LinearLayout)findViewById(R.id.buttons3);
        myLayoutParams = topAdLayout.getLayoutParams();
        myLayoutParams.height = buttonHeight;
        
        //set backgrounds
        int bgPadding = buttonHeight * 1; //padding from top of screen
        // Background height grows by the top padding so the visible image keeps its full height
        // below the padding, e.g. 200 + 84 = 284 px.
        bgHeight += bgPadding;
		ImageView bgmain = (ImageView)findViewById(R.id.bgmain1);
		bgmain.setAdjustViewBounds(true);
		bgmain.getLayoutParams().height = bgHeight;
		bgmain.setScaleType(ScaleType.CENTER_CROP);
		bgmain.setImageResource(R.drawable.bgmain_new);
		
		// Top padding pushes the cropped image down by one button height.
		bgmain.setPadding(0,bgPadding, 0, 0);
		
		bgmain = (ImageView)findViewById(R.id.bgmain2);
		bgmain.setAdjustViewBounds(true);
		bgmain.getLayoutParams().height = bgHeight;
		bgmain.setScaleType(ScaleType.CENTER_CROP);
		bgmain.setImageResource(R.drawable.bgmain_new);
		bgmain.setPadding(0,bgPadding, 0, 0);

		bgmain = (ImageView)findViewById(R.id.bgmain3);
		bgmain.setAdjustViewBounds(true);
		bgmain.getLayoutParams().height = bgHeight;
		bgmain.setScaleType(ScaleType.CENTER_CROP);
		bgmain.setImageResource(R.drawable.bgmain_new);
		bgmain.setPadding(0,bgPadding, 0, 0);
        
        //Load an interstitial ad and show it as soon as it is loaded
        IMAdInterstitial interstitial;
        // The interstitial has no stored reference; the listener below shows it the moment it
        // finishes loading, and all other callbacks do nothing.
        interstitial = new IMAdInterstitial(this, INMOBI_AD_UNIT_ID);
        interstitial.setIMAdInterstitialListener(new IMAdInterstitialListener() {

			/**
			 * Called when the interstitial has been dismissed
			 */
			public void onDismissAdScreen(IMAdInterstitial arg0)
			{ }

			/**
			 * Called when the user leaves the application through the ad
			 */
			public void onLeaveApplication(IMAdInterstitial arg0)
			{ }

			/**
			 * Called when the interstitial has been presented to the user
			 */
			public void onShowAdScreen(IMAdInterstitial arg0)
			{ }

			/**
			 * Called when the SDK failed to load an ad
			 */
			public void onAdRequestFailed(IMAdInterstitial arg0, IMAdRequest.ErrorCode arg1)
			{ }

			/**
			 * Called when the interstitial ad has completed loading
			 */
			public void onAdRequestLoaded(IMAdInterstitial ad)
			{ 
				ad.show();
			}
		});
        interstitial.loadNewAd();
        
        //add ad to screen 1
        addAd(R.id.screen1);
        
        //add ad to screen 2
        addAd(R.id.screen2);
        
        //add ad to screen 3
        addAd(R.id.screen3);
        
        // Must follow the size selection above, because configureText chooses padding and font
        // size from myScreenSize.
        configureText(R.id.text1);
        configureText(R.id.text2);
        configureText(R.id.text3);
               
        View.OnClickListener listener;
        
        
        //Screen 1 Controls
        
        ImageView b = (ImageView)findViewById(R.id.nextButton1);
        // Next on screen 1 fills screen 2, next on screen 2 fills screen 3, and next on screen 3
        // wraps to screen 1, matching the flipper's circular order.
        listener = newNextOnClickListener ((TextView)findViewById(R.id.text2),
        								   (LinearLayout)findViewById(R.id.screen2));
        b.setOnClickListener(listener);

        b = (ImageView)findViewById(R.id.prevButton1);
        // Previous runs the other way round: from screen 1 it fills screen 3 before flipping back
        // to it.
        listener = newPreviousOnClickListener ((TextView)findViewById(R.id.text3),
        									   (LinearLayout)findViewById(R.id.screen3));
        b.setOnClickListener(listener);
        
        b = (ImageView)findViewById(R.id.modeButton1);
        listener = newModeOnClickListener();
        b.setOnClickListener(listener);
        
        b = (ImageView)findViewById(R.id.shareButton1);
        listener = newShareOnClickListener();
        b.setOnClickListener(listener);
        
        b = (ImageView)findViewById(R.id.favButton1);
        listener = newFavOnClickListener();
        b.setOnClickListener(listener);
        
        //Screen 2 Controls
        
        b = (ImageView)findViewById(R.id.nextButton2);
        listener = newNextOnClickListener ((TextView)findViewById(R.id.text3),
        								   (LinearLayout)findViewById(R.id.screen3));
        b.setOnClickListener(listener);

        b = (ImageView)findViewById(R.id.prevButton2);
        listener = newPreviousOnClickListener ((TextView)findViewById(R.id.text1),
        									   (LinearLayout)findViewById(R.id.screen1));
        b.setOnClickListener(listener);
        
        b = (ImageView)findViewById(R.id.modeButton2);
        listener = newModeOnClickListener();
        b.setOnClickListener(listener);
        
        b = (ImageView)findViewById(R.id.shareButton2);
        listener = newShareOnClickListener();
        b.setOnClickListener(listener);
        
        b = (ImageView)findViewById(R.id.favButton2);
        listener = newFavOnClickListener();
        b.setOnClickListener(listener);

        //Screen 3 Controls
        
        b = (ImageView)findViewById(R.id.nextButton3);
        listener = newNextOnClickListener ((TextView)findViewById(R.id.text1),
        								   (LinearLayout)findViewById(R.id.screen1));
        b.setOnClickListener(listener);

        b = (ImageView)findViewById(R.id.prevButton3);
        listener = newPreviousOnClickListener ((TextView)findViewById(R.id.text2),
        									   (LinearLayout)findViewById(R.id.screen2));
        b.setOnClickListener(listener);
        
        b = (ImageView)findViewById(R.id.modeButton3);
        listener = newModeOnClickListener();
        b.setOnClickListener(listener);
        
        b = (ImageView)findViewById(R.id.shareButton3);
        listener = newShareOnClickListener();
        b.setOnClickListener(listener);
        
        b = (ImageView)findViewById(R.id.favButton3);
        listener = newFavOnClickListener();
        b.setOnClickListener(listener);
        
        
        //Set initial text
        TextView initialText = (TextView)findViewById(R.id.text1);
        // Only the first screen gets text at start-up; the others are filled when a next or
        // previous listener moves to them.
        initialText.setText(dbHelper.getNextQuote());
        
        //Update mode buttons depending on database mode
        updateModeButtons();
        
        updateFavButtons();

        
 
    }

    

	/**
	 * Builds one banner sized to the screen class and appends it to the given screen layout, then
	 * starts loading it.
	 */
	private void addAd(int id) {
		//Create an ad
				//Identify the ad type and size relative to the screen resolution
				//(ad unit codes: 11 = 728x90, 12 = 468x60, 15 = 320x50)
				int adSizeCode;
				int width;
				int height;
				if(myScreenSize == MyScreenSize.LARGE) {
					adSizeCode = 11;
					width = 728;
					height = 90;
				}
				else if(myScreenSize == MyScreenSize.MEDIUM) {
					adSizeCode = 12;
					width = 468;
					height = 60;
				}
				else {
					adSizeCode = 15;
					width = 320;
					height = 50;
				}
				
				IMAdView adView = new IMAdView(this, adSizeCode, INMOBI_AD_UNIT_ID);
	        
		        float density = this.getResources().getDisplayMetrics().density;
		        // Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before
		        // truncating, e.g. 320 * 2.0 + 0.5 = 640.5 gives 640.
		        int widthPixels = (int) (width * density + 0.5f);
		        int heightPixels = (int) (height * density + 0.5f);
		        //Set the view parameters for the adview and add it to the linear layout
		        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthPixels, heightPixels);
		        layoutParams.gravity = Gravity.CENTER;
		        adView.setLayoutParams(layoutParams);
		        adView.setGravity(Gravity.CENTER_HORIZONTAL);
		        LinearLayout screen = (LinearLayout)findViewById(id);
		        screen.addView(adView);
		        adViews.add(adView);
		        //request a new ad
				adView.loadNewAd();


	}
	
	

	/**
	 * Applies padding, a serif italic typeface and a font size to one quote TextView, all scaled
	 * by the size class.
	 */
	private void configureText(int id) {
        TextView t = (TextView)findViewById(id);
        
        //set up correct padding according to screen size
        int padding;
        int fontSize;
        if(myScreenSize == MyScreenSize.LARGE) {
        	padding = 40;
        	fontSize = 34;
        }
        else if(myScreenSize == MyScreenSize.MEDIUM) {
        	padding = 30;
        	fontSize = 27;
        }
        else {
        	padding = 20;
        	fontSize = 20;
        } 
        // Bottom padding is twice the side padding, e.g. 40 on both sides and 80 at the bottom for
        // LARGE.
        t.setPadding(padding, 0, padding, 2 * padding);
        
        Typeface tf = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
        t.setTypeface(tf);
        t.setTextSize(fontSize);
	}

	/**
	 * Steps colorIdx one place forward or back, wrapping at both ends, and returns the new colour.
	 */
	private int getBackgroundColor(boolean next) {
		if(next) {
			colorIdx = (colorIdx + 1) % COLORS.size();
		}
		else {
			// Adding COLORS.size() keeps the dividend non-negative, since Java's % would return -1
			// for index 0; from 0 this gives (9 + 0 - 1) % 9 = 8.
			colorIdx = (COLORS.size() + colorIdx - 1) % COLORS.size();
		}
		return COLORS.get(colorIdx);
	}
	
	/**
	 * Green, cyan, yellow and magenta backgrounds get black text; every other colour in COLORS
	 * gets white text.
	 */
	private int getTextColor(int newColor) {
		int textColor = Color.BLACK;
		if(newColor == Color.GREEN || newColor == Color.CYAN || newColor == Color.YELLOW || newColor == Color.MAGENTA) {
			textColor = Color.BLACK;
		}
		else {
			textColor = Color.WHITE;
		}
		return textColor;
	}

	private Toast toast = null;
	/**
	 * Only one toast is kept, so rapid taps replace the message rather than queueing several.
	 */
	private void showToast (String msg) {
		if(toast != null) {
			//Cancel the previous toast so the new one is shown immediately
			toast.cancel();
		}
		toast = Toast.makeText(FactsMain.this, msg, Toast.LENGTH_SHORT);
		// Lifts the toast by a vertical margin of 7% of the screen height.
		toast.setMargin(0, 0.07f);
		toast.setText(msg);
		toast.show();
	}
	private void addFavorite() {
		dbHelper.addCurrentToFavorites();
		showToast("Added to Favorites");
	}
	private void removeFavorite() {
		// The mode is read before removal so that the fallback below fires only if the user was
		// viewing favorites when the last one went.
		boolean wasFavoritesMode = (dbHelper.getMode() == DatabaseHelper.Mode.FAVORITES);
		dbHelper.removeCurrentFromFavorites();
		String msg;
		//Check if empty Favorites
		if((!dbHelper.hasFavorites()) && wasFavoritesMode){
			//User removed last favorite; show all
			dbHelper.showAll();
			msg = "Last Favorite Removed; Showing All";
		}
		else {
			msg = "Removed from Favorites";
		}
		showToast(msg);
	}
	
	/**
	 * Switches the helper to all quotes, then redraws all three screens with the helper's current
	 * quote.
	 */
	private void showAll() {
		dbHelper.showAll();
		showToast("Showing All");
		setViewsToCurrentQuote();
	}
	
	/**
	 * All three TextViews get the same quote, so the screen on show matches the new mode whichever
	 * one it is; the icons are then redrawn for that quote.
	 */
	private void setViewsToCurrentQuote() {
		String cur = dbHelper.getQuote();
		((TextView)findViewById(R.id.text1)).setText(cur);
		((TextView)findViewById(R.id.text2)).setText(cur);
		((TextView)findViewById(R.id.text3)).setText(cur);
		updateModeButtons();
		updateFavButtons();

	}
	
	private void showFavorites() {
		dbHelper.showFavorites();
		showToast("Showing Favorites");
		setViewsToCurrentQuote();
	}
	
	/**
	 * The returned listener writes the previous quote into the given screen, recolours it one step
	 * back in COLORS, refreshes the icons and then flips, so the screen is ready before it
	 * appears.
	 */
	private OnClickListener newPreviousOnClickListener(final TextView text, final LinearLayout screen ) {
		return new OnClickListener()  {
			@Override
			public void onClick(View v) {
				text.setText(dbHelper.getPrevQuote());
				int color = getBackgroundColor(false);
				screen.setBackgroundColor(color);
				text.setTextColor(getTextColor(color));
				updateModeButtons();
				updateFavButtons();
				viewFlipper.showPrevious();
			}
		};
	}
	
	/**
	 * Toggles the mode: favorites goes to all, all goes to favorites only if at least one exists,
	 * and otherwise only a toast is shown and the mode stays.
	 */
	private OnClickListener newModeOnClickListener() {
		return new OnClickListener()  {
			@Override
			public void onClick(View v) {
				if(dbHelper.getMode() == DatabaseHelper.Mode.FAVORITES) {
					showAll();
				}
				else if(dbHelper.hasFavorites()){
					showFavorites();
				}
				else {
					showToast("Favorites Empty; Add Favorites First");
				}
				updateModeButtons();
			}
		};
	}
	
	/**
	 * The mode icon on every screen shows the mode the helper is in now.
	 */
	private void updateModeButtons() {
		int newImage;
		if(dbHelper.getMode() == DatabaseHelper.Mode.FAVORITES) {
			newImage = R.drawable.fav_ipad;
		}
		else {
			newImage = R.drawable.all_ipad;
		}
		((ImageView)findViewById(R.id.modeButton1)).setImageResource(newImage);
		((ImageView)findViewById(R.id.modeButton2)).setImageResource(newImage);
		((ImageView)findViewById(R.id.modeButton3)).setImageResource(newImage);

	}
	/**
	 * Opens a two-item dialog; only item 0 sends the current quote as plain text through the
	 * system chooser, and picking Cancel just closes the dialog.
	 */
	private OnClickListener newShareOnClickListener() {
		return new OnClickListener()  {
			@Override
			public void onClick(View v) {
				
				// Kept final because the inner dialog listener reads it for both the subject and
				// the chooser title.
				final String appSingular = getResources().getString(R.string.email_subject);
				CharSequence[] items = {"Share " + appSingular, "Cancel"};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(FactsMain.this);
				builder.setTitle("More...");
				
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        if(item == 0) {
						    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						    sharingIntent.setType("text/plain");
						    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appSingular);
						    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, dbHelper.getCurrentQuote());
						    startActivity(Intent.createChooser(sharingIntent, "Share " + appSingular + "..."));
				        }
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
	
			}
		};
	}
	/**
	 * Toggles the current quote's favorite state; both icon sets are redrawn because removing the
	 * last favorite can switch the mode to all.
	 */
	private OnClickListener newFavOnClickListener() {
		return new OnClickListener()  {
			@Override
			public void onClick(View v) {
				if(dbHelper.isCurrentFavorite()) {
					removeFavorite();
				}
				else {
					addFavorite();
				}
				updateModeButtons();
				updateFavButtons();

			}
		};
	}
	/**
	 * The star on every screen reflects whether the helper's current quote is a favorite.
	 */
	private void updateFavButtons() {
		int newImage;
		if(dbHelper.isCurrentFavorite()) {
			newImage = R.drawable.star_on_ipad;
		}
		else {
			newImage = R.drawable.star_off_ipad;
		}
		((ImageView)findViewById(R.id.favButton1)).setImageResource(newImage);
		((ImageView)findViewById(R.id.favButton2)).setImageResource(newImage);
		((ImageView)findViewById(R.id.favButton3)).setImageResource(newImage);
	}
	
	/**
	 * The forward twin of newPreviousOnClickListener: it loads the next quote, steps the colour
	 * forward and calls showNext.
	 */
	private OnClickListener newNextOnClickListener (final TextView text, final LinearLayout screen ) {
		return new OnClickListener()  {
			@Override
			public void onClick(View v) {
				text.setText(dbHelper.getNextQuote());
				int color = getBackgroundColor(true);
				screen.setBackgroundColor(color);
				text.setTextColor(getTextColor(color));
				updateModeButtons();
				updateFavButtons();
				viewFlipper.showNext();
			}
		};
	}
	SharedPreferences getSharedPreferences() {
		// The private preferences file that DatabaseHelper keeps its state in.
		return getSharedPreferences(DatabaseHelper.PREF_NAME, MODE_PRIVATE);
	}
	
	/**
	 * Each call returns a new Editor on the same preferences file; its changes stay unsaved until
	 * commit or apply is called on it.
	 */
	SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferences().edit();
	}
	
    @Override
    protected void onStop() {
    	// The helper gets its stop callback before the activity's own onStop runs.
    	dbHelper.onStop();
        super.onStop();
        

    }
}
