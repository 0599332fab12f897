/*
 * Opens the SQLite database through ORMLite and hands out one DAO per stored table. onCreate makes
 * the four class-backed tables, and an upgrade just reruns it, so existing tables are kept as they
 * are and only missing ones get added. The local-note DAO is the odd one: it maps BookReadNote
 * onto a second table, is built once and cached here, and must not displace the read-note DAO that
 * DaoManager caches for that class.
 */
package com.ixneren.readerapi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database (reader.db): the reading notes, the notes made offline that the server has
 * not got yet (same columns, table t_local_notes), the shelf's books and groups, and the books'
 * copyright notices.
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "reader.db";
    private static final int DB_VERSION = 1;
    /**
     * Has BookReadNote's columns; only getLocalNoteDao uses this table.
     */
    private static final String LOCAL_NOTE_TABLE = "t_local_notes";

    private Dao<BookReadNote, String> localNoteDao;

    public DataHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
            TableUtils.createTableIfNotExists(cs, BookReadNote.class);
            TableUtils.createTableIfNotExists(cs, ShelfItemBook.class);
            TableUtils.createTableIfNotExists(cs, ShelfGroup.class);
            TableUtils.createTableIfNotExists(cs, BookInfoMesg.class);
        } catch (SQLException e) {
            // onCreate cannot throw the checked SQLException, so a failed table creation surfaces
            // as an unchecked error.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        onCreate(db, cs);
    }

    public Dao<BookReadNote, String> getReadNoteDao() throws SQLException {
        return getDao(BookReadNote.class);
    }

    /**
     * Synchronized so that two threads cannot each build, register and cache their own DAO.
     */
    public synchronized Dao<BookReadNote, String> getLocalNoteDao() throws SQLException {
        if (localNoteDao == null) {
            ConnectionSource cs = getConnectionSource();
            // Fetched before the new DAO is built, so the class's cached read-note DAO can be put
            // back afterwards.
            Dao<BookReadNote, String> readNoteDao = getReadNoteDao();
            // Reuses BookReadNote's field setup and changes only the table name.
            DatabaseTableConfig<BookReadNote> config = DatabaseTableConfig.fromClass(cs, BookReadNote.class);
            config.setTableName(LOCAL_NOTE_TABLE);
            Dao<BookReadNote, String> dao = new BaseDaoImpl<BookReadNote, String>(cs, config) {
            };
            // DaoManager keeps one DAO per class and the new one took BookReadNote: give it back
            DaoManager.registerDao(cs, readNoteDao);
            // createTable fails on an existing table; the check matters when the process restarts
            // and the cache is empty but the table already exists.
            if (!dao.isTableExists()) {
                TableUtils.createTable(dao);
            }
            localNoteDao = dao;
        }
        return localNoteDao;
    }

    public Dao<ShelfItemBook, String> getShelfBookDao() throws SQLException {
        return getDao(ShelfItemBook.class);
    }

    public Dao<ShelfGroup, Long> getShelfGroupDao() throws SQLException {
        return getDao(ShelfGroup.class);
    }

    public Dao<BookInfoMesg, String> getBookInfoMesgDao() throws SQLException {
        return getDao(BookInfoMesg.class);
    }
}
