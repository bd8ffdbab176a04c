/*
 * Room entity for one filehistory row. Constructor arguments are copied into mutable column
 * properties, and uid starts at 0 so Room assigns the key when the row is inserted.
 */
package com.alrotix.pdfconverter.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "filehistory")
class FileHistory(
    filename: String,
    filekey: String,
    filepath: String,
    createtime: Long,
    filesize: Long,
    filetype: Int
) {
    /**
     * With autoGenerate, Room treats 0 as unset, so each inserted object with uid 0 gets a new id.
     */
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0

    /**
     * 显示文件名字
     */
    var filename: String = ""

    /**
     * 文件key
     */
    var filekey: String = ""

    /**
     * 文件目录
     */
    var filepath: String = ""

    /**
     * 创建时间
     */
    var createtime: Long = 0

    /**
     * 文件大小
     */
    var filesize: Long = 0

    /**
     * 接口类型
     */
    var filetype: Int = 0

    /**
     * The constructor takes plain parameters, not properties, so this copy is what fills the
     * columns.
     */
    init {
        this.filename = filename
        this.filekey = filekey
        this.filepath = filepath
        this.createtime = createtime
        this.filesize = filesize
        this.filetype = filetype
    }
}
