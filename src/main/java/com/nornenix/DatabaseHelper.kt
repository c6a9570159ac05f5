/*
 * Creates and upgrades a local SQLite database of four tables, each with an auto-numbered ID and
 * text columns. onCreate and onUpgrade both take the table names from the four name methods, so
 * changing a name there changes every statement at once. clearTable empties one table by name.
 */
package com.nornenix

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Local copies of the utility services, operators, categories and operator parameters.
 */
class DatabaseHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(context, name, factory, version) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE " + serviceTableName() + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, SERID TEXT, SERNM TEXT, SERTYPE TEXT)")
        db.execSQL("CREATE TABLE " + operatorTableName() + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, OPRID TEXT, OPRNM TEXT, SERID TEXT)")
        db.execSQL("CREATE TABLE " + categoryTableName() + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, SERNM TEXT, SERTYPE TEXT)")
        db.execSQL("CREATE TABLE " + parameterTableName() + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, OPRID TEXT, PRMNM TEXT, PRMVAL TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops all four tables with their rows and rebuilds them empty, so the
        // local copies must be loaded again after an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + serviceTableName())
        db.execSQL("DROP TABLE IF EXISTS " + operatorTableName())
        db.execSQL("DROP TABLE IF EXISTS " + categoryTableName())
        db.execSQL("DROP TABLE IF EXISTS " + parameterTableName())
        onCreate(db)
    }

    /** Deletes every row of the table; the table stays. */
    fun clearTable(table: String) {
        // Because of AUTOINCREMENT, SQLite goes on counting from the old highest ID after this
        // delete.
        writableDatabase.delete(table, null, null)
    }

    fun serviceTableName(): String = "NPService"

    fun operatorTableName(): String = "NPOperator"

    fun categoryTableName(): String = "NPCategory"

    fun parameterTableName(): String = "NPParameter"
}
