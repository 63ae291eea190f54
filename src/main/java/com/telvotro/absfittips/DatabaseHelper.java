package com.telvotro.absfittips;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	private SQLiteDatabase myDatabase;

	private final Context myContext;

	static final String PREF_NAME = "MyPreferences";

    private static final String CURRENT_INDEX_PREF_NAME = "currentIndexPref2";
    private static final String SORT_ORDER_PREF_NAME = "sortOrderPref2";
    private static final String FAVORITES_PREF_NAME = "favoritesPref2";

	private static final String DELIMITER = ",";

    private int dbIndex;
    private final LinkedHashSet<String> favorites = new LinkedHashSet<String>();
    /**
     * Kept in step with favorites because a LinkedHashSet has no positional access, and
     * getCurrentRow() needs get(favoritesIndex).
     */
    private final ArrayList<String> favoritesList = new ArrayList<String>();  //has same order than favorites
    private int favoritesIndex;
    private String removedFavoriteRow = null;

	// The Android's default system path of your application database.
	private static final String DB_PATH = "/data/data/com.telvotro.absfittips/databases/";

	private static final String DB_NAME = "mydb2";

	private static final int NUM_RECORDS = 50;
	private final String[] randomOrder;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {

		// Version 1 with empty onCreate and onUpgrade, because the schema and data come from the
		// asset copy.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		SharedPreferences settings = myContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);

		// The position within randomOrder, 0 to NUM_RECORDS - 1, is stored as a long and narrowed
		// back to an int.
		dbIndex = (int) settings.getLong(CURRENT_INDEX_PREF_NAME, 0);
		favoritesIndex = 0;

		String randomOrderString = settings.getString(SORT_ORDER_PREF_NAME, null);
		if (randomOrderString == null) {
			randomOrder = generateRandomOrder();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < randomOrder.length; i++){
				sb.append(randomOrder[i]).append(DELIMITER);
			}
			randomOrderString = sb.toString();
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(SORT_ORDER_PREF_NAME, randomOrderString);
			editor.commit();
		} else {
			// The order is stored with a trailing comma, e.g. "7,0,3,"; String.split drops
			// trailing empty strings, so this yields exactly the saved ids, NUM_RECORDS of them.
			randomOrder = randomOrderString.split(DELIMITER);
		}
		
		String savedFavoritesString = settings.getString(FAVORITES_PREF_NAME, null);
		
		if ( (savedFavoritesString != null) && (!"".equals(savedFavoritesString)) ){
			
			// Favorites are saved with a trailing comma as well, which split discards.
			String[] savedFavoritesArray = savedFavoritesString.split(DELIMITER);
			List<String> savedFavoritesList = Arrays.asList(savedFavoritesArray);
			
			favorites.addAll(savedFavoritesList);
			favoritesList.addAll(savedFavoritesList);
		}

	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDatabase();
		
		if (dbExist) {
			// do nothing - database already exist
		} else {

			// By calling this method an empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			try {

				copyDatabase();

			} catch (IOException e) {

				throw new Error("Error copying database");

			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDatabase() {

		SQLiteDatabase checkDB = null;
		
		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database doesn't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDatabase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		File f = new File(DB_PATH);
		// Check if the databases does not exist in the data/data/package name
		// folder then create
		if (!f.exists())
			f.mkdir();

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDatabase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDatabase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);

	}

	@Override
	public synchronized void close() {

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public enum Mode {
		FAVORITES, ALL;
	}
	
	private Mode mode = Mode.ALL;
	
	/**
	 * 
	 * @returns the next fact, retrieved from the database.
	 */
	public String getNextQuote(){ 

		// After a removal in favorites mode the list has shifted left, so the decrement cancels
		// the increment below. Example: [4,9,12] at index 1 with 9 removed leaves [4,12]; the
		// index goes 1, 0, 1 and shows 12.
		if (removedFavoriteRow != null){ 
			removedFavoriteRow = null;
			if (!favorites.isEmpty()){
				favoritesIndex--;
			} else {
				if (mode == Mode.ALL){
				   dbIndex--;
				}
				//else favorites not displayable, nothing to be done
			}
		}
		
		if (mode == Mode.ALL){
		
			dbIndex++;
			
			if (dbIndex == NUM_RECORDS)
				dbIndex = 0; //restart the sequence
		} else {
			favoritesIndex++;
			if (favoritesIndex == favorites.size()){
				favoritesIndex = 0;
			}
		}
		
		return getQuote();
	}

	/**
	 * 
	 * @returns the previous fact, retrieved from the database.
	 */
	public String getPrevQuote(){   

		// No index adjustment is needed backwards: in [4,12] from index 1, stepping back lands on
		// 4, the entry before the removed one.
		if (removedFavoriteRow != null){ 
			removedFavoriteRow = null;
		}
		
		if (mode == Mode.ALL){
				
		   dbIndex--;
		
		   if (dbIndex < 0)
		     dbIndex = NUM_RECORDS - 1; //restart the sequence
		} else {
			favoritesIndex--;
			if (favoritesIndex < 0){
				favoritesIndex = favorites.size() - 1;
			}
		}

		return getQuote();
	}

	/**
	 * Helper method to retrieve the fact from the database
	 * @return the retrieved fact, formatted
	 */
	public String getQuote() {
		openDatabase();

		int rowId = Integer.valueOf(getCurrentRow());

		Cursor cursor = myDatabase.rawQuery(
				"Select * from android_data where _id =  " + rowId,
				null);

		int index = cursor.getColumnIndex("Fact");

		cursor.moveToFirst();
		String dbValue = cursor.getString(index);

		cursor.close();

		myDatabase.close();

		// Stored text uses doubled quotes and "---" as a paragraph break, which are turned into a
		// single quote and a blank line.
		return dbValue.replace("\"\"", "\"").replace("---",
				"\n\n");
	}

	/**
	 * Get the fact currently being displayed
	 * @return the currently displayed fact
	 */
	public String getCurrentQuote() {
		
		return getQuote();
	}

	/**
	 * Set a flag to showing the favorites only, from the first one
	 */
	public void showFavorites(){ 
		mode = Mode.FAVORITES;
		favoritesIndex = 0;
	}

	/**
	 * Set a flag to showing all facts (not just favorites)
	 */
	public void showAll(){ 
		mode = Mode.ALL;
		// Leaving favorites while some remain rewrites the screens, which ends a pending removal.
		// After the last one is removed, its row stays on screen until the next step.
		if (hasFavorites()){
			removedFavoriteRow = null;
		}
	}
	

	 void onStop(){
		 
			SharedPreferences settings = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();	
			// Only the position in the full sequence is persisted; favoritesIndex starts again at
			// 0 after each construction.
			editor.putLong(CURRENT_INDEX_PREF_NAME, dbIndex);
			
			StringBuilder sb  = new StringBuilder();
			for (String favorite : favorites){
				sb.append(favorite).append(DELIMITER);
			}
			editor.putString(FAVORITES_PREF_NAME, sb.toString());
			
			editor.commit();
			
			this.close();
	 }
	 
	 //generates a random order, starting with 0 an containing all numbers
	 //below NUM_RECORDS
	 private String[] generateRandomOrder(){
		 // Builds a shuffled permutation of 0 to NUM_RECORDS - 1, so each row is visited exactly
		 // once per cycle.
		 List<String> orderList = new ArrayList<String>();
		 for (int i = 0; i < NUM_RECORDS; i++){
			 orderList.add(String.valueOf(i));
		 }
		 Collections.shuffle(orderList);
		 return orderList.toArray(new String[0]);
	 }
	 
	 private String getCurrentRow(){
		 // Returns the _id of the row as text: the removed favorite while it is still on screen,
		 // else the shuffled slot or the favorite at the current position.
		 return removedFavoriteRow != null ? removedFavoriteRow
				 : mode == Mode.ALL ? randomOrder[dbIndex] : favoritesList.get(favoritesIndex);
	 }
	 
	 /**
	  * Adds the current fact to favorites
	  */
	 public void addCurrentToFavorites(){
		 
		 if (!isCurrentFavorite()) {
			 // Re-adds the removed row, which stays the fact on screen until the next step.
			 if (removedFavoriteRow != null){
				 favorites.add(removedFavoriteRow);
				 favoritesList.add(removedFavoriteRow);
			 } else {
				 favorites.add(getCurrentRow());
				 favoritesList.add(getCurrentRow());
			 }
		 }
	 }
	 
	 /**
	  * Removes the current fact from favorites
	  */
	 public void removeCurrentFromFavorites(){
		 
		 String currentRow = getCurrentRow();
		 if (mode == Mode.FAVORITES){
			 // Remembered before removal, because afterwards the current index refers to a
			 // different row.
			 removedFavoriteRow = currentRow;
		 }
		 favorites.remove(getCurrentRow());
		 favoritesList.remove(getCurrentRow());
		 if (favorites.isEmpty()){
			 // Resets the index so it cannot point past an empty list once entries are added
			 // again.
			 favoritesIndex = 0;
		 }
	 }
	 
	 /**
	  * 
	  * @return true if there are favorites to display in favorites mode, 
	  * false otherwise.
	  */
	 public boolean hasFavorites(){ 
		 return !favorites.isEmpty();
	 }
	 
	 /**
	  * 
	  * @return true if the current fact is among favorites,
	  * false otherwise
	  */
	 public boolean isCurrentFavorite(){ 
		// While a removed row is still on screen, getCurrentRow() gives that row rather than the
		// entry that slid into its place: false until it is starred again.
		return favorites.contains(getCurrentRow());
	 }
	 
	 /**
	  * 
	  * @return the current mode (displays all facts or favorites only)
	  */
	 public Mode getMode(){ 
		 return mode;
	 }

}
