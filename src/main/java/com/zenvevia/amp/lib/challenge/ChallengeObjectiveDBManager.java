package com.zenvevia.amp.lib.challenge;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvevia.amp.lib.LibraryApplication;

/**
 * Stores challenge progress in SQLite: one status row per objective and one row per challenge
 * whose instructions were shown. All values go in as query parameters.
 */
public class ChallengeObjectiveDBManager {

	private static final String DB_NAME = "challenges.db";
	private static final int DB_VERSION = 1;

	private static Helper helper;

	private static class Helper extends SQLiteOpenHelper {
		final Context context;

		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE objectives (itemId INTEGER PRIMARY KEY, challengeId INTEGER, status TEXT, "
					+ "answer INTEGER, points INTEGER, notified INTEGER)");
			db.execSQL("CREATE TABLE instructions (challengeId INTEGER PRIMARY KEY, shown INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** The database of the current application context. */
	private static synchronized SQLiteDatabase getDatabase() {
		if (helper == null || helper.context != LibraryApplication.context) {
			helper = new Helper(LibraryApplication.context);
		}
		return helper.getWritableDatabase();
	}

	/** The stored status of an objective (UNLOCKED, LOCKED, PASSED, FAILED), or null when it has no row. */
	public static String getObjectiveStatusValue(int itemId) {
		Cursor cursor = getDatabase().rawQuery("SELECT status FROM objectives WHERE itemId = ?",
				new String[] { String.valueOf(itemId) });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Adds (or replaces) the row of an objective. answer is the index of the chosen answer and
	 * points the points scored, -1 when none; notified tells whether the user was told of it.
	 */
	public static void insertIntoObjectivesTable(int itemId, int challengeId, String status, int answer, int points, boolean notified) {
		getDatabase().execSQL("INSERT OR REPLACE INTO objectives (itemId, challengeId, status, answer, points, notified) "
				+ "VALUES (?, ?, ?, ?, ?, ?)", new Object[] { itemId, challengeId, status, answer, points, notified ? 1 : 0 });
	}

	public static void updateObjectiveStatus(int itemId, String status) {
		getDatabase().execSQL("UPDATE objectives SET status = ? WHERE itemId = ?", new Object[] { status, itemId });
	}

	public static void insertIntoInstructionsTable(int challengeId, boolean shown) {
		getDatabase().execSQL("INSERT OR REPLACE INTO instructions (challengeId, shown) VALUES (?, ?)",
				new Object[] { challengeId, shown ? 1 : 0 });
	}

	/** True when the challenge's instructions row says they were shown. */
	public static boolean instructionsShown(int challengeId) {
		Cursor cursor = getDatabase().rawQuery("SELECT shown FROM instructions WHERE challengeId = ?",
				new String[] { String.valueOf(challengeId) });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) != 0;
		} finally {
			cursor.close();
		}
	}

	/** Deletes the challenge's objective and instruction rows. */
	public static void deleteChallengeTables(int challengeId) {
		SQLiteDatabase db = getDatabase();
		Object[] args = new Object[] { challengeId };
		db.execSQL("DELETE FROM objectives WHERE challengeId = ?", args);
		db.execSQL("DELETE FROM instructions WHERE challengeId = ?", args);
	}
}
