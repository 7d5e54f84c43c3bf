/*
 * Keeps two lookup tables of per-area quantities in a local SQLite database and reads single
 * values or size lists from them. The insert methods seed fixed rows for the areas 750, 1000, 1250
 * and 1500. The delete methods empty the tables without dropping them. Reads select every column
 * and pick a quantity by column position, so a quantity of 1, 2 or 3 selects quantity1, quantity2
 * or quantity3.
 */
package com.calneno.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLiteHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	static int DATABASE_VERSION = 1;

	// Database Name
	static String DATABASE_NAME = "materialestimator";

	private static final String TAG = SQLiteHandler.class.getSimpleName();

	public SQLiteHandler(Context context) {
		// Raising DATABASE_VERSION makes the helper call onUpgrade on the next open, which
		// discards all stored rows.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Neither table has a key or unique constraint, so the same area can hold duplicate rows.
		String CREATE_TMT_TABLE = "create table "+"structuretmt"+" ("+"sqft"+" integer, "+"size"+" integer, "+"quantity1"+" integer, "+"quantity2"+" integer, "+"quantity3"+" integer)";
		db.execSQL(CREATE_TMT_TABLE);

		String CREATE_STRUCTURE_WIRE_TABLE = "create table "+"structurewire"+" ("+"sqft"+" integer, "+"quantity1"+" integer, "+"quantity2"+" integer, "+"quantity3"+" integer)";
		db.execSQL(CREATE_STRUCTURE_WIRE_TABLE);

	}

	// Upgrading database

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " +"structuretmt");
		db.execSQL("DROP TABLE IF EXISTS " +"structurewire");

		// Create tables again
		onCreate(db);
	}

	// Adding data

	public void addbindwire() {
		SQLiteDatabase db = this.getWritableDatabase();

		// Each call appends the four rows again, since nothing prevents duplicates, and only
		// deletewire removes them.
		String INSERT = "INSERT INTO structurewire (sqft, quantity1, quantity2, quantity3) VALUES('750', '19' , '45' , '70'),('1000', '28', '60', '91'),('1250', '35', '76', '120'),('1500', '44', '90', '144');";
		db.execSQL(INSERT);
	}

	public void addtmt() {
		SQLiteDatabase db = this.getWritableDatabase();

		String INSERT = "INSERT INTO structuretmt (sqft, size, quantity1, quantity2, quantity3) VALUES('750' , '6', '88' , '117' , '267'),('750' , '8', '83', '216', '357'),('750' , '10', '37', '50', '114'),('750' , '12', '42', '132', '179'),('750' , '16', '20', '23', '43'),('750' , '20', '7', '28', '35'),('1000' , '6', '108' , '182' , '274'),('1000' , '8', '142', '310', '540'),('1000' , '10', '45', '65', '72'),('1000' , '12', '65', '117', '321'),('1000' , '16', '23', '100', '72'),('1000' , '20', '12', '15', '15'),('1250' , '6', '160' , '286' , '379'),('1250' , '8', '167', '397', '620'),('1250' , '10', '96', '157', '125'),('1250' , '12', '56', '169', '389'),('1250' , '16', '16', '53', '142'),('1250' , '20', '24', '32', '11') ,('1500' , '6', '195' , '340' , '505'),('1500' , '8', '207', '441', '791'),('1500' , '10', '112', '192', '195'),('1500' , '12', '91', '179', '468'),('1500' , '16', '44', '77', '131'),('1500' , '20', '9', '42', '14');";
		db.execSQL(INSERT);
	}

	public double getbindwire(int sqft, int quantity) {

		double numberFromDB = 0;

		String selectQuery = "select * from "+"structurewire"+" where "+"sqft"+" = '" + sqft + "'";
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

		// An area with no rows yields 0, which a caller cannot tell apart from a stored zero.
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				// Column 0 is sqft, so quantity N reads quantityN. For example, getbindwire(1000,
				// 2) finds the row 1000, 28, 60, 91 and returns 60. Only the first matching row is
				// read.
				numberFromDB = cursor.getInt(quantity);
			}
			cursor.close();
			sqLiteDatabase.close();
			Log.d(TAG, "Fetching bindwire data from Sqlite: " + numberFromDB);
			return numberFromDB;
		} else
			return 0;
	}

	/**
	 * Returns one map per matching row, holding size from column 1 and the chosen quantity from
	 * column 1 + quantity. It returns null rather than an empty list when the area has no rows.
	 * For example, gettmt(750, 1) gives six maps, the first with size 6 and quantity 88.
	 */
	public ArrayList<HashMap<String, String>> gettmt(int sqft, int quantity) {
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		String selectQuery = "select * from "+"structuretmt"+" where "+"sqft"+" = '" + sqft + "' ";
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

		if (cursor != null && cursor.getCount() > 0) {

			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {

					HashMap<String, String> map = new HashMap<>();
					map.put("size", cursor.getString(1));
					map.put("quantity", cursor.getString(1 + quantity));
					arrayList.add(map);
					Log.d(TAG, "array list from Sqlite: " + arrayList.toString());
					// Advancing at the end of each pass keeps the loop count and the cursor
					// position in step, so each row is visited once.
					cursor.moveToNext();
				}
			}
			cursor.close();
			sqLiteDatabase.close();
			Log.d(TAG, "Fetching tmt data from Sqlite: " + arrayList.toString());
			return arrayList;
		} else
			return null;

	}

	public void deletetmt() {
		SQLiteDatabase db = this.getWritableDatabase();

		// Removes every row but keeps the table, so addtmt can refill it without recreating the
		// schema.
		String DELETE = "DELETE FROM " +"structuretmt";
		db.execSQL(DELETE);
		Log.d(TAG, "TMT data deleted");
		db.close();
	}

	public void deletewire() {
		SQLiteDatabase db = this.getWritableDatabase();

		String DELETE = "DELETE FROM " +"structurewire";
		db.execSQL(DELETE);
		Log.d(TAG, "Wire data deleted");
		db.close();
	}
}
