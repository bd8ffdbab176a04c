/*
 * Room access to filehistory through RxJava. Writes return Completable, and reads return Flowable
 * lists, newest createtime first, which emit again when the table changes.
 */
package com.alrotix.pdfconverter.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Flowable

@Dao
interface FileHistoryDao {

    /**
     * uid is the only key shown, so REPLACE matters only when uid is already set to an existing
     * row's key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertData(vararg files: FileHistory): Completable

    @Query("select * from filehistory order by createtime desc")
    fun getAll(): Flowable<List<FileHistory>>

    @Query("select * from filehistory where filetype = :filetype order by createtime desc")
    fun getTypeFile(filetype: Int): Flowable<List<FileHistory>>

    /**
     * Changes every row that has this filekey, because filekey is not unique.
     */
    @Query("UPDATE filehistory set filename=:filename where filekey = :filekey")
    fun updateData(filekey: String,filename: String): Completable

    @Query("delete from filehistory where filekey = :filekey")
    fun delete(filekey: String): Completable

    @Query("delete from filehistory")
    fun deleteAll(): Completable
}
