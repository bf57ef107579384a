/*
 * Opens the SQLite database "MessageDB" at schema version 2, which holds the PushMessage table
 * mapped by PushMessageEntity. The helper is shared as a reference-counted singleton. getInstance
 * raises a use count and close lowers it, really closing only at zero, so every getInstance must
 * be paired with exactly one close. onCreate builds the table. onUpgrade from version 1 adds any
 * missing columns inside a transaction and falls back to dropping and recreating the table if that
 * fails. getPushMessageDao caches the DAO lazily.
 */
package com.selterio.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selterio.application.JHWApplication;
import com.selterio.pojo.PushMessageEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OpenHelper extends OrmLiteSqliteOpenHelper {

	private final Logger log = Logger.getLogger("OpenHelper");

	private static final String DB_NAME = "MessageDB";
	private static final int DB_VERSION = 2;
	private static OpenHelper mOpenHelper;

	private Dao<PushMessageEntity, Integer> mPushMessageDao;

	/**
	 * Counts outstanding getInstance calls. Every read and write happens under the
	 * OpenHelper.class lock.
	 */
	private static transient Integer useCount = 0;

	public OpenHelper() {
		this(JHWApplication.getInstance(), DB_NAME, null, DB_VERSION);
	}

	public static final OpenHelper getInstance() {
		synchronized (OpenHelper.class) {
			if (mOpenHelper == null) {
				mOpenHelper = new OpenHelper();
			}
			// The count goes up even when the existing instance is returned, so each caller holds
			// one reference.
			useCount++;
			return mOpenHelper;
		}
	}

	@Override
	public void close() {
		synchronized (OpenHelper.class) {
			useCount--;
			log.debug("[close] useCount == " + useCount);
			// Example: two getInstance calls then one close leaves the count at 1 and the database
			// open, and the second close reaches 0 and closes it. The count is clamped at zero so
			// extra closes cannot go negative, and the next getInstance builds a fresh helper.
			if (useCount <= 0) {
				useCount = 0;
				super.close();
				mOpenHelper = null;
			}
		}
	}

	public OpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	public OpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion,
			int configFileId) {
		super(context, databaseName, factory, databaseVersion, configFileId);
	}

	public OpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion,
			File configFile) {
		super(context, databaseName, factory, databaseVersion, configFile);
	}

	public OpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion,
			InputStream configStream) {
		super(context, databaseName, factory, databaseVersion, configStream);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		log.debug("[onCreate]");

		createTable();

	}

	private void createTable() {
		try {
			// createTableIfNotExists leaves an existing table untouched.
			TableUtils.createTableIfNotExists(getConnectionSource(), PushMessageEntity.class);
		} catch (SQLException e) {
			log.error("[createTable]", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		log.info(String.format("[onUpgrade] oldVersion == %1$d, newVersion == %2$d, dbVersion == %3$d", oldVersion,
				newVersion, database.getVersion()));
		// Equal versions, or an old version below 1, leave the schema unchanged.
		if (oldVersion == newVersion) {
			return;
		}

		if (oldVersion < 1) {
			return;
		}

		// updatePushMessageTable catches its own failures, so the transaction is always marked
		// successful and the version is set to newVersion.
		database.beginTransaction();

		updatePushMessageTable(database, connectionSource, oldVersion, newVersion);

		database.setVersion(newVersion);

		database.setTransactionSuccessful();
		database.endTransaction();
		log.info(String.format("[onUpgrade] dbVersion == %d", database.getVersion()));
	}

	private void updatePushMessageTable(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		// Only version 1 databases are migrated here. For example, old 1 and new 2 runs the column
		// additions, while old 2 returns at once.
		if (oldVersion >= 2) {
			return;
		}

		try {
			// The current column names are read first so each ALTER runs only for a column that is
			// absent, letting the step repeat without duplicate-column errors.
			List<String> items = obtainTableField(database, "PushMessage");

			if (!items.contains("MsgOwner")) {
				database.execSQL("alter TABLE PushMessage add column MsgOwner varchar(256)");
			}
			if (!items.contains("MsgState")) {
				database.execSQL("alter TABLE PushMessage add column MsgState SMALLINT");
			}
			if (!items.contains("MsgExtra")) {
				database.execSQL("alter TABLE PushMessage add column MsgExtra TEXT");
			} 

			items = obtainTableField(database, "PushMessage");
		} catch (final Throwable ex) {
			log.error("[onUpgrade]", ex);

			try {
				// On any failure the table is dropped, with errors ignored because of the true
				// flag, and then recreated. Existing push messages are lost.
				TableUtils.dropTable(connectionSource, PushMessageEntity.class, true);
			} catch (SQLException e) {
				log.error("[onUpgrade]", e);
			}

			try {
				TableUtils.createTableIfNotExists(connectionSource, PushMessageEntity.class);
			} catch (SQLException e) {
				log.error("表更新失败", e);
			}

		}


	}

	public List<String> obtainTableField(SQLiteDatabase db, String tableName) {
		// 获取表中所有的字段名
		Cursor c = db.rawQuery(String.format("PRAGMA table_info(%s)", tableName), null);
		List<String> items = null;
		try {
			// A table that does not exist yields zero rows, which gives an empty list.
			if (c == null || c.getCount() == 0) {
				items = new ArrayList<String>(0);
				return items;
			}
			items = new ArrayList<String>(c.getCount());
			int nameIndex = c.getColumnIndex("name");
			// The do-while after moveToFirst is valid because at least one row exists at this
			// point.
			c.moveToFirst();
			do {
				items.add(c.getString(nameIndex));
			} while (c.moveToNext());
		} finally {
			c.close();
		}
		return items;
	}

	/**
	 * A SQLException returns null without caching anything, so a later call tries again, and
	 * callers must check for null.
	 */
	public Dao<PushMessageEntity, Integer> getPushMessageDao() {
		if (mPushMessageDao == null) {
			try {
				mPushMessageDao = getDao(PushMessageEntity.class);
			} catch (SQLException e) {
				return null;
			}
		}
		return mPushMessageDao;
	}
}
