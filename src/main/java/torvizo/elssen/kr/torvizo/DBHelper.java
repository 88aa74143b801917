package torvizo.elssen.kr.torvizo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reading log. Numeric column types, so the quoted numbers in MainActivity's queries are
 * stored, compared and averaged as numbers.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table torvizo_data(temper REAL, humidity INTEGER, year INTEGER, month INTEGER, " +
                "day INTEGER, hour INTEGER, minu INTEGER, sec INTEGER, lux INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists torvizo_data;");
        onCreate(db);
    }
}
