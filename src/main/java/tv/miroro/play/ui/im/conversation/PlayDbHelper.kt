/*
 * Creates SQLite tables on demand in a version-1 database, choosing the schema from the table
 * name's prefix. Names starting with conversation_ get a conversation schema, and names starting
 * with message_ get a message schema. onCreate and onUpgrade do nothing, so tables exist only
 * after callers pass a database and name to createTable.
 */
package tv.miroro.play.ui.im.conversation

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import tv.miroro.zues.utils.AppContext

class PlayDbHelper(context: Context) : SQLiteOpenHelper(context, "gamamatev2.db", null, 1) {

    fun createTable(database: SQLiteDatabase?, tablename: String) {
        tv.miroro.zues.utils.Logger.log(PlayDbHelper.TAG, "[onCreateTable] tableName=" + tablename)
        // Only logs when the database is null or AppContext.isEmpty reports the name empty. A name
        // with neither prefix is also skipped without error.
        if (database != null && !AppContext.isEmpty(tablename)) {
            if (tablename.startsWith("conversation_")) {
                // The name is concatenated straight into the SQL. Each conversation row is keyed
                // by its cid text.
                val sql = "CREATE TABLE IF NOT EXISTS " + tablename + "(" +
                        "cid TEXT PRIMARY KEY NOT NULL," +
                        "ctype TINYINT," +
                        "cname TEXT," +
                        "cimage TEXT," +
                        "cgender TEXT," +
                        "cunread INTEGER," +
                        "cindex INTEGER," +
                        "cparent TEXT);"
                // IF NOT EXISTS makes repeat calls harmless, but it never changes the columns of
                // an existing table.
                database.execSQL(sql)
            } else if (tablename.startsWith("message_")) {
                // _id autoincrements, while mmsgid is UNIQUE, so inserting a second row with the
                // same message id fails.
                val sql = "CREATE TABLE IF NOT EXISTS " + tablename + "(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "mmsgid TEXT UNIQUE NOT NULL," +
                        "mchattype TINYINT," +
                        "mconversation TEXT," +
                        "mdirect TINYINT," +
                        "mfrom TEXT," +
                        "mto TEXT," +
                        "mbodytype TINYINT," +
                        "mbody TEXT," +
                        "mtimestamp TEXT," +
                        "mlistened TINYINT," +
                        "misnew TINYINT," +
                        "mlocalid TEXT " +
                        ");"
                database.execSQL(sql)
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {

    }

    /**
     * With the version fixed at 1 and this body empty, schema changes are not applied to existing
     * tables.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        private const val TAG = "PlayDbHelper"
    }
}
