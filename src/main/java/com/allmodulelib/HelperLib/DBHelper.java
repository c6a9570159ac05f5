/*
 * Keeps two SQLite tables of text columns in allmodule.db: ServiceList for operators and
 * MemberList for members. Both are created when the database is first opened, and prepareTable and
 * replaceRows create them again if they are missing. replaceRows swaps a table's contents for rows
 * keyed by column name, the same shape ServiceCall.rows returns. getOperators and getMembers read
 * rows back in insertion order, map them onto OperatorItem and MemberDetails, and turn SQL NULLs
 * into empty strings through value.
 */
package com.allmodulelib.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allmodulelib.beans.MemberDetails;
import com.allmodulelib.models.OperatorItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Local copy of the lists the home page loads: the operators (GetServiceList) and the members
 * below the signed-in one (GetMemberList).
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String SERVICE_TABLE = "ServiceList";
    public static final String MEMBER_TABLE = "MemberList";

    private static final String[] SERVICE_COLUMNS = {"SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID"};
    private static final String[] MEMBER_COLUMNS = {"FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL"};

    public DBHelper(Context context) {
        // Schema version 1; SQLiteOpenHelper calls onCreate only when the database file is first
        // created.
        super(context, "allmodule.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql(SERVICE_TABLE));
        db.execSQL(createSql(MEMBER_TABLE));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String createSql(String table) {
        // Any name other than SERVICE_TABLE gets the member columns. For ServiceList this yields
        // CREATE TABLE IF NOT EXISTS ServiceList (SERVICEID TEXT, SERVICENAME TEXT, SMSCODE TEXT,
        // SERVICETYPE TEXT, SERVICEMODE TEXT, OPERATORID TEXT).
        String[] columns = table.equals(SERVICE_TABLE) ? SERVICE_COLUMNS : MEMBER_COLUMNS;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(columns[i]).append(" TEXT");
        }
        return sql.append(")").toString();
    }

    /** Creates the table if it is not there yet. */
    public void prepareTable(String table) {
        getWritableDatabase().execSQL(createSql(table));
    }

    /** All rows of the table, or null if it cannot be read. */
    public Cursor getTableData(String table) {
        try {
            return getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Replaces the table's rows (column name -> value). */
    public void replaceRows(String table, ArrayList<HashMap<String, String>> rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(createSql(table));
        // The delete and the inserts share one transaction. If any step throws, endTransaction
        // runs without setTransactionSuccessful and the old rows stay.
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            for (HashMap<String, String> row : rows) {
                ContentValues values = new ContentValues();
                for (Map.Entry<String, String> entry : row.entrySet()) {
                    // Map keys become column names, so a key that is not one of the table's
                    // columns makes insert fail for that row.
                    values.put(entry.getKey(), entry.getValue());
                }
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The operators of one service type ("1" prepaid, "2" postpaid, "3" DTH), in list order. */
    public ArrayList<OperatorItem> getOperators(String serviceType) {
        ArrayList<OperatorItem> operators = new ArrayList<>();
        // ORDER BY rowid returns operators in the order replaceRows inserted them, which is the
        // order of the list it was given.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT * FROM " + SERVICE_TABLE + " WHERE SERVICETYPE = ? ORDER BY rowid", new String[]{serviceType});
        while (cursor.moveToNext()) {
            OperatorItem operator = new OperatorItem();
            operator.setServiceId(value(cursor, "SERVICEID"));
            operator.setServiceName(value(cursor, "SERVICENAME"));
            // The operator name is the same SERVICENAME value as the service name.
            operator.setOperatorName(value(cursor, "SERVICENAME"));
            operator.setOperatorCode(value(cursor, "SMSCODE"));
            operator.setOperatorId(value(cursor, "OPERATORID"));
            operators.add(operator);
        }
        cursor.close();
        return operators;
    }

    /** Members whose firm, mobile or member code contains filter ("" gives all). */
    public ArrayList<MemberDetails> getMembers(String filter) {
        ArrayList<MemberDetails> members = new ArrayList<>();
        // An empty filter makes the pattern %%, which matches every non-null value; SQLite LIKE
        // ignores case for ASCII letters.
        String like = "%" + filter + "%";
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + MEMBER_TABLE
                + " WHERE FIRMNAME LIKE ? OR MOBILENO LIKE ? OR MEMBERCODE LIKE ? ORDER BY rowid", new String[]{like, like, like});
        while (cursor.moveToNext()) {
            // Only firm name, member id and member code are filled; the other columns are not
            // read.
            MemberDetails member = new MemberDetails();
            member.setFirmName(value(cursor, "FIRMNAME"));
            member.setMemberId(value(cursor, "MEMBERID"));
            member.setMemberCode(value(cursor, "MEMBERCODE"));
            members.add(member);
        }
        cursor.close();
        return members;
    }

    private static String value(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing from
        // the result.
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}
