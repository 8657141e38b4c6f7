/*
 * Builds SQLite statements and runs basic operations for one table, described by a name and an
 * ordered list of columns. Setters return this so calls can be chained. Set the table name and add
 * the columns first. Call buildColumnNames before queryByColumn so the query has a projection,
 * while createTableSql, insertRow, deleteByColumn and dropTable read the name and columns
 * directly.
 */
package com.renvozo.chaos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SQLBuilder {
    public enum PropertyType {
        INTEGER,
        REAL,
        TEXT
    }

    public class Column {
        String name;
        PropertyType type;
        boolean primaryKey;
        boolean nullable;

        Column(String name, PropertyType type, boolean primaryKey, boolean nullable) {
            this.name = name;
            this.type = type;
            this.primaryKey = primaryKey;
            this.nullable = nullable;
        }
    }

    private String tableName;
    private ArrayList<Column> columns = new ArrayList<Column>();
    /**
     * Snapshot of column names filled by buildColumnNames; it stays null until the first call, and
     * columns added afterwards are missing from it until it is called again.
     */
    private String[] columnNames;

    public SQLBuilder setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public SQLBuilder addColumn(String name, PropertyType type, boolean primaryKey, boolean nullable) {
        columns.add(new Column(name, type, primaryKey, nullable));
        return this;
    }

    public SQLBuilder buildColumnNames() {
        columnNames = new String[columns.size()];
        int i = 0;
        for (Column column : columns) {
            columnNames[i] = column.name;
            i++;
        }
        return this;
    }

    /**
     * Joins the columns as name, type and optional constraints, separated by commas with no space;
     * a primary-key id INTEGER that is not nullable plus a nullable name TEXT on table t yields
     * CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name TEXT);
     */
    public String createTableSql() {
        String sb = "CREATE TABLE " + tableName + " (";
        for (int i=0;i< columns.size();i++)
        {
            Column column = columns.get(i);
            sb += column.name + " " + column.type.name();
            if (column.primaryKey) {
                sb += " PRIMARY KEY AUTOINCREMENT";
            }

            if (!column.nullable) {
                sb += " NOT NULL";
            }

            if (i < columns.size() - 1){
                sb += ",";
            }
        }
        sb += ");";
        return sb;
    }

    public Cursor queryByColumn(SQLiteDatabase db, String columnName, String value) {
        // The value is passed as a bound argument for the placeholder rather than spliced into the
        // SQL text.
        return db.query(tableName, columnNames, columnName + "=?", new String[]{value}, null, null, null);
    }

    public void insertRow(SQLiteDatabase db, ContentValues contentValues) {
        db.insert(tableName, null, contentValues);
    }

    public void deleteByColumn(SQLiteDatabase db, String columnName, String value) {
        db.delete(tableName, columnName + "=?", new String[]{value});
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE " + tableName);
    }
}
