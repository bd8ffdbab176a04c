package com.alrotix.pdfconverter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.inter.OnItemChangeListener
import com.alrotix.pdfconverter.modules.importimage.CenterCropRoundCornerTransform
import com.alrotix.pdfconverter.tools.Utils

/**
 * datalist holds the strings handed to Glide's load, one per image, and is the caller's own list.
 */
class ImageItemAdapter(val datalist: ArrayList<String>, val context: Context) :
    RecyclerView.Adapter<ImageItemAdapter.ImageViewHolder>() {
    private var onItemChangeListener: OnItemChangeListener? = null

    fun getOnItemChangeListener(): OnItemChangeListener? {
        return onItemChangeListener
    }

    fun setOnItemChangeListener(onItemChangeListener: OnItemChangeListener?) {
        this.onItemChangeListener = onItemChangeListener
    }

    /**
     * Appends to the current images and redraws all rows.
     */
    fun addData(data: ArrayList<String>) {
        datalist.addAll(data)
        notifyDataSetChanged()
    }

    fun getData(): ArrayList<String> {
        return datalist
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.image_item, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    override fun onBindViewHolder(
        holder: ImageViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.size > 0) {
            val tag = payloads[0] as String
            if (tag.equals("refresh")) {
            }
        }
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // Rounded corners use a radius of Utils.dip2px(context, 5f).
        Glide.with(context).load(datalist[position]).apply(
            RequestOptions()
                .centerCrop()
                .transform(CenterCropRoundCornerTransform(Utils.dip2px(context, 5f)))
        )
            .into(holder.imageitem)

        // Deletion happens here in the adapter. The listener then receives the new count, for
        // example onChange(2) after deleting one of 3, so 0 tells it the list is now empty.
        // The row's position is read at the tap, so a second quick tap on a row already removed
        // does nothing.
        holder.imagedelete.setOnClickListener {
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            datalist.removeAt(position)
            notifyItemRemoved(position)
            // Rebinds the rows after the removed one so they show their shifted images.
            notifyItemRangeChanged(position, datalist.size - position)
            onItemChangeListener?.onChange(datalist.size)
        }
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageitem: ImageView = itemView.findViewById(R.id.imageitem)
        val imagedelete: ImageView = itemView.findViewById(R.id.imagedelete)
    }
}
