/*
 * Logs Room lifecycle events, one line when the database is first created and one on every open,
 * before the default handling runs.
 */
package guru.core.analytics.data.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import logging.Log2

internal class DatabaseCallback : RoomDatabase.Callback() {

    override fun onCreate(db: SupportSQLiteDatabase) {

        Log2.log("database onCreate")
        super.onCreate(db)
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        Log2.log("database onOpen")
        super.onOpen(db)
    }
}
