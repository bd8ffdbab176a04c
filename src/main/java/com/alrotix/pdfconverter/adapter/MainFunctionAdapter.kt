/*
 * Shows a fixed set of feature entries, where each FunBean supplies an icon resource and a label.
 * Taps are reported to an optional OnItemClickListener as the entry's index.
 */
package com.alrotix.pdfconverter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.bean.FunBean
import com.alrotix.pdfconverter.inter.OnItemClickListener

class MainFunctionAdapter(private val funList: ArrayList<FunBean>) :
    RecyclerView.Adapter<MainFunctionAdapter.FunViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun getOnItemClickListener(): OnItemClickListener? {
        return onItemClickListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FunViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_mainfun, parent, false)
        return FunViewHolder(view)
    }

    override fun getItemCount(): Int {
        return funList.size
    }

    override fun onBindViewHolder(holder: FunViewHolder, position: Int) {
        holder.funimage.setImageResource(funList[position].funres)
        holder.funname.text = funList[position].funname
        // With no listener set, taps do nothing. The index comes from bind time and stays valid
        // because the adapter itself never changes funList.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onClick(position)
        }
    }

    inner class FunViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val funimage: ImageView = itemView.findViewById(R.id.funimage)
        val funname: TextView = itemView.findViewById(R.id.funname)
    }
}
