/*
 * Shows a growing list of files in a RecyclerView, with one row per FileInfoBean giving its name,
 * readable size, creation time and a type icon. The caller hands in the backing list, appends more
 * with addFile and reads it back through getData, which returns that same list object, so an index
 * passed to the click listener can be used on it directly. Taps reach the optional
 * OnItemClickListener as the row's index.
 */
package com.alrotix.pdfconverter.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.bean.FileInfoBean
import com.alrotix.pdfconverter.inter.OnItemClickListener
import com.alrotix.pdfconverter.tools.Utils

class FileAdapter(private val fileList: ArrayList<FileInfoBean>) :
    RecyclerView.Adapter<FileAdapter.FileViewHolder>() {

    // Icon resources indexed by FileInfoBean.type
    val listimagetype =
        arrayListOf(
            R.mipmap.pdf,
            R.mipmap.word,
            R.mipmap.excel,
            R.mipmap.txt,
            R.mipmap.html,
            R.mipmap.ppt,
            R.mipmap.image
        )

    private var onItemClickListener: OnItemClickListener? = null

    fun getOnItemClickListener(): OnItemClickListener? {
        return onItemClickListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Appends after the existing rows rather than replacing them, then rebinds every row, so each
     * click handler picks up its current index.
     */
    fun addFile(addfileList: ArrayList<FileInfoBean>) {
        this.fileList.addAll(addfileList)
        notifyDataSetChanged()
    }

    fun getFilecount(): Int {
        return this.fileList.size
    }

    fun getData(): ArrayList<FileInfoBean> {
        return fileList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.file_item, parent, false)
        return FileViewHolder(view)
    }

    override fun getItemCount(): Int {
        return fileList.size
    }

    /**
     * The index sent to the listener is the one captured at bind time, so it matches the list only
     * until the list changes without a rebind.
     */
    override fun onBindViewHolder(holder: FileViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.textfilename.text = fileList.get(position).filename
        holder.textsize.text = Utils.readableFileSize(fileList.get(position).filesize)
        holder.textcreatetime.text = Utils.gettime(fileList.get(position).createtime)
        holder.itemView.setOnClickListener {
            onItemClickListener?.onClick(position)
        }

        // FileInfoBean.type must lie from 0 to 6; for example type 2 shows R.mipmap.excel, and a
        // value outside that range makes get throw.
        holder.imagetype.setImageResource(listimagetype.get(fileList.get(position).type))
    }

    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imagetype: ImageView = itemView.findViewById(R.id.imagetype)
        val textfilename: TextView = itemView.findViewById(R.id.text_filename)
        val textcreatetime: TextView = itemView.findViewById(R.id.text_createtime)
        val textsize: TextView = itemView.findViewById(R.id.text_filesize)

    }
}
