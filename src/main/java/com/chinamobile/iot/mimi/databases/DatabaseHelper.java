/*
 * OrmLite open helper for the app's database, whose name and version come from Contants. Creating
 * the database makes the UserInfo table. Any version change drops that table and creates it again,
 * so stored users do not survive an upgrade. SQL errors are rethrown as unchecked exceptions.
 */
package com.chinamobile.iot.mimi.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.iot.mimi.databases.entry.UserInfo;
import com.chinamobile.iot.mimi.utils.Contants;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库帮助类：建 userinfo 表，升级时重建
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, Contants.MIMI_DATABASE_NAME, null, Contants.MIMI_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, UserInfo.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true argument makes the drop ignore errors, so a missing table does not stop the
			// rebuild.
			TableUtils.dropTable(connectionSource, UserInfo.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
