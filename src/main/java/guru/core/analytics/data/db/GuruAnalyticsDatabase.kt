/*
 * Holds the process-wide Room database for stored analytics events, which init builds once and
 * instance then returns. init keeps a soft reference to the application context, and buildDatabase
 * reads it back to create the database with the registered migrations and the logging callback.
 * init must run before instance is read, or the non-null assertion in instance throws.
 */
package guru.core.analytics.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import java.lang.ref.SoftReference
import event.dao.EventDao
import mg.Migrations
import app.model.EventEntity
import og.Converters

@Database(
    entities = [EventEntity::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
internal abstract class GuruAnalyticsDatabase : RoomDatabase() {

    abstract fun eventDao(): EventDao

    companion object {
        @Volatile
        private var database: GuruAnalyticsDatabase? = null

        /**
         * Together with the volatile field, this makes concurrent first calls build only one
         * database, and any call after that does nothing.
         */
        @Synchronized
        fun init(context: Context) {
            if (database == null) {
                appContext = SoftReference(context.applicationContext)
                database = buildDatabase()
            }
        }

        val instance: GuruAnalyticsDatabase get() = database!!

        lateinit var appContext: SoftReference<Context>
        private val context
            get() = appContext.get()!!

        private fun buildDatabase(): GuruAnalyticsDatabase {
            return Room
                .databaseBuilder(
                    context,
                    GuruAnalyticsDatabase::class.java,
                    "guru_analytics"
                )
                .addMigrations(*Migrations.all())
                .addCallback(DatabaseCallback())
                .build()
        }

    }
}
