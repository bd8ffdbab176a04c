/*
 * Room database holding only the filehistory table, kept as one process-wide instance. init must
 * run before getInstance, which returns null until then. Later init calls return the first
 * instance whatever context they pass.
 */
package com.alrotix.pdfconverter.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [FileHistory::class], version = 1,exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun filehistoryDao(): FileHistoryDao

    companion object {

        /**
         * Volatile, so a value written inside init's lock is seen by other threads' unlocked
         * reads.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(): AppDatabase? {
            return INSTANCE
        }

        // double-checked lazy creation of the shared database
        fun init(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            // Takes the application context so the instance never holds an Activity. Room will not
            // reject queries run on the main thread.
            return Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "pdfconvert.db")
                .allowMainThreadQueries()
                .build()
        }
    }


}
