/*
 * Lists history entries, each row with a type icon, the file name and rename, share and delete
 * buttons. Four optional listeners, one per button plus one for the row itself, each receive the
 * tapped row's index, which the caller can apply to getFileList, the same list the adapter draws
 * from. addData swaps in a fresh set of entries. removeItem drops one row with an animation and
 * renumbers the rows below it, so indices handed out later still match the list.
 */
package com.alrotix.pdfconverter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.database.FileHistory
import com.alrotix.pdfconverter.inter.OnItemClickListener

class HistoryFileAdapter(private val fileList: ArrayList<FileHistory>) :
    RecyclerView.Adapter<HistoryFileAdapter.HistoryFileViewHolder>() {

    private var onDeleteClickListener: OnItemClickListener? = null
    private var onShareClickListener: OnItemClickListener? = null
    private var onRenameClickListener: OnItemClickListener? = null
    private var onItemClickListener: OnItemClickListener? = null

    fun getFileList(): ArrayList<FileHistory> {
        return this.fileList
    }

    fun getOnItemClickListener(): OnItemClickListener? {
        return onItemClickListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    fun getOnDeleteClickListener(): OnItemClickListener? {
        return onDeleteClickListener
    }

    fun setOnDeleteClickListener(onDeleteClickListener: OnItemClickListener?) {
        this.onDeleteClickListener = onDeleteClickListener
    }

    fun getOnShareClickListener(): OnItemClickListener? {
        return onShareClickListener
    }

    fun setOnShareClickListener(onShareClickListener: OnItemClickListener?) {
        this.onShareClickListener = onShareClickListener
    }

    fun getOnRenameClickListener(): OnItemClickListener? {
        return onRenameClickListener
    }

    fun setOnRenameClickListener(onRenameClickListener: OnItemClickListener?) {
        this.onRenameClickListener = onRenameClickListener
    }

    /**
     * Replaces the whole contents rather than appending, so an empty list clears the screen.
     */
    fun addData(data: ArrayList<FileHistory>) {
        fileList.clear()
        fileList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * pos must be a valid index, as removeAt throws otherwise. After deleting index 1 of 5
     * entries, notifyItemRangeChanged(1, 3) rebinds rows 1 to 3, so their click handlers capture
     * their new, lower indices instead of the old ones.
     */
    fun removeItem(pos: Int) {
        fileList.removeAt(pos)
        notifyItemRemoved(pos)
        notifyItemRangeChanged(pos, fileList.size - pos)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryFileViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.history_item_layout, parent, false)
        return HistoryFileViewHolder(view)
    }

    override fun getItemCount(): Int {
        return fileList.size
    }

    /**
     * The payload overload first runs the full bind through super, which forwards to the
     * two-argument onBindViewHolder, and then writes the file name again, so a partial update
     * still refreshes the icon and all handlers.
     */
    override fun onBindViewHolder(
        holder: HistoryFileViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        holder.textfilename.text = fileList[position].filename

    }

    override fun onBindViewHolder(holder: HistoryFileViewHolder, position: Int) {
        val filetype = fileList.get(position).filetype
        // Picks the icon from the Config type constants, and a type other than these six sets no
        // icon on the view.
        if (filetype == Config.DOCUMENT_TYPE_HTML) {
            holder.imagetype.setImageResource(R.mipmap.html)
        } else if (filetype == Config.DOCUMENT_TYPE_PDF) {
            holder.imagetype.setImageResource(R.mipmap.pdf)
        } else if (filetype == Config.DOCUMENT_TYPE_TXT) {
            holder.imagetype.setImageResource(R.mipmap.txt)
        } else if (filetype == Config.DOCUMENT_TYPE_Word) {
            holder.imagetype.setImageResource(R.mipmap.word)
        } else if (filetype == Config.DOCUMENT_TYPE_Excel) {
            holder.imagetype.setImageResource(R.mipmap.excel)
        } else if (filetype == Config.DOCUMENT_TYPE_PPT) {
            holder.imagetype.setImageResource(R.mipmap.ppt)
        }

        holder.textfilename.text = fileList[position].filename
        // Each handler keeps the position from this bind, which is why removeItem rebinds the rows
        // that shift.
        holder.imagedelete.setOnClickListener {
            onDeleteClickListener?.onClick(position)
        }
        holder.imageshare.setOnClickListener {
            onShareClickListener?.onClick(position)
        }
        holder.imagerename.setOnClickListener {
            onRenameClickListener?.onClick(position)
        }
        holder.itemView.setOnClickListener {
            onItemClickListener?.onClick(position)
        }
    }


    inner class HistoryFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imagetype: ImageView = itemView.findViewById(R.id.image_type)
        val textfilename: TextView = itemView.findViewById(R.id.text_filename)

        val imagerename: ImageView = itemView.findViewById(R.id.image_rename)
        val imageshare: ImageView = itemView.findViewById(R.id.image_share)
        val imagedelete: ImageView = itemView.findViewById(R.id.image_delete)
    }

}
