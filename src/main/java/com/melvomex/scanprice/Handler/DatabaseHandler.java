/*
 * Stores the search history in an SQLite table, barcodes, with one row per searched barcode or
 * keyword string holding the format and the title found. An autoincrement idt records the insert
 * order. Each public method opens a writable database through write(), works on it and closes it.
 * The exception is getRecentProductList, which leaves the database open because the returned
 * cursor reads from it. A version change drops the table, so raising DATABASE_VERSION wipes all
 * history.
 */
package com.melvomex.scanprice.Handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 3;

	// Database name
	private static final String DATABASE_NAME = "ScanPrice";

	// Regions table name (unused)
	private static final String TABLE_REGIONS = "regions";

	// Stores table name (unused)
	private static final String TABLE_STORES = "store";

	// Barcode history table name
	private static final String TABLE_BARCODES = "barcodes";

	// ID column
	private static final String KEY_ID = "id";

	// format column
	private static final String KEY_FORMAT = "format";

	// Product title column
	private static final String KEY_TITLE = "title";

	// Autoincrement ID column
	private static final String KEY_IDT = "idt";

	/**
	 * Set by write(); close() and the query helpers use it, so write() must run first.
	 */
	private SQLiteDatabase database;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// idt is declared last, so column 0 of a SELECT * row is id.
		String CREATE_PRODUCT_TABLE = "CREATE TABLE " + TABLE_BARCODES + "("
				+ KEY_ID + " TEXT," + KEY_FORMAT + " TEXT," + KEY_TITLE + " TEXT,"
                + " " + KEY_IDT + " INTEGER PRIMARY KEY AUTOINCREMENT" + ")";
		db.execSQL(CREATE_PRODUCT_TABLE);
	}

	// Upgrading database when the version change
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BARCODES);

		// Create tables again
		onCreate(db);
	}

	private void write(){
		this.database = this.getWritableDatabase();
	}

	@Override
	public void close() {
        this.database.close();
	}

	private void createProduct(String id, String title, String format) {
		// An empty id is not stored.
		if(!id.equals("")){ 
			ContentValues newProduct = new ContentValues();

			newProduct.put(KEY_ID, id);
			newProduct.put(KEY_TITLE,title);
			newProduct.put(KEY_FORMAT, format);

			this.database.insert(TABLE_BARCODES, null, newProduct);
		}
	}

	private Cursor query(String qr, String[] args){
		return this.database.rawQuery(qr, args);
	}

	public void updateHistory(String barcode, String name, String format) {
		this.write();
		// Inserts only when no row has this id, so each search is recorded once: a later call with
		// a found title won't replace an earlier empty one, nor the reverse.
		Cursor c = this.query("SELECT * FROM " + TABLE_BARCODES + " WHERE id=?", new String[]{String.valueOf(barcode)});
		if (!c.moveToFirst()) {
			this.createProduct(barcode, name, format);
		}
		else {
			Log.i("DATABASE", c.getString(0));
			Log.i("DATABASECONF", barcode);
		}
		c.close();
		this.close();
	}

	public void deleteHistory(String barcode) {
		this.write();
		// Removes every row with this id.
		database.delete(TABLE_BARCODES, "id=?", new String[]{String.valueOf(barcode)});
		this.close();
	}

	public void deleteAllHistory() {
		this.write();
		database.delete(TABLE_BARCODES, null, null);
		this.close();
	}

	public Cursor getRecentProductList(){
		this.write();
		// Newest first, since idt grows with each insert.
		return this.query("SELECT * FROM "+ TABLE_BARCODES + " ORDER BY IDT DESC", null);
	}
}
