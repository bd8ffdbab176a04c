/*
 * Shows a bottom-anchored dialog that lists the strings of an array resource and lets the user
 * pick one, saving the picked row index in MMKV under Config.EXCEL_SETTING. The init block builds
 * the view and wires the adapter's click listener to mark the row, store the index and dismiss. It
 * then restores the stored index as the starting selection. The inner adapter keeps one selected
 * position and shows the selection image only on that row.
 */
package com.alrotix.pdfconverter.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.mmkv.MMKV
import com.alrotix.pdfconverter.R
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.inter.OnItemClickListener

class AdvancedDialog(context: Context) : Dialog(context) {

    init {
        initview()
    }

    fun initview() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_advance_layout)

        // Each string becomes one row, and the row's position is the value stored, so reordering
        // this array changes what a saved index means.
        val datalist = context.resources.getStringArray(R.array.excelanvance)
        val adapter=AdvanceAdapter(datalist)
        val recycllist: RecyclerView = findViewById(R.id.recyclerview)
        recycllist.layoutManager= LinearLayoutManager(context)
        recycllist.adapter=adapter
        adapter.onitemClickListener=object :OnItemClickListener{
            override fun onClick(pos: Int) {
                adapter.setSelected(pos)
                MMKV.defaultMMKV().encode(Config.EXCEL_SETTING,pos)
                dismiss()
            }
        }
        // decodeInt returns 0 for a key never written, so on first use the first row shows as
        // selected.
        adapter.setSelected(MMKV.defaultMMKV().decodeInt(Config.EXCEL_SETTING))

        val btn_cancel=findViewById<TextView>(R.id.text_cancel)
        btn_cancel.setOnClickListener { dismiss() }

        // fully transparent background (alpha 0)
        val colorDrawable = ColorDrawable(0x00FF00)
        val window = window
        // Full width, content height and bottom gravity make the dialog sit along the bottom edge
        // of the screen.
        if (window != null) {
            window.setBackgroundDrawable(colorDrawable)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.BOTTOM)
        }
    }

    inner class AdvanceAdapter(val datalist: Array<String>) : RecyclerView.Adapter<AdvanceAdapter.ViewHolder>(){
        /**
         * This is the only highlighted row, and setSelected redraws every row because the
         * previously selected one must also hide its image.
         */
        var select_pos=0;
        var onitemClickListener:OnItemClickListener?=null

        fun setSelected(pos: Int) {
            this.select_pos = pos
            notifyDataSetChanged()
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            val text_fun:TextView = itemView.findViewById(R.id.text_func)
            val imageselected:ImageView = itemView.findViewById(R.id.image_selected)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view= LayoutInflater.from(parent.context).inflate(R.layout.advance_item,parent,false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return datalist.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.text_fun.text=datalist[position]
            if(position==select_pos){
                holder.imageselected.visibility=View.VISIBLE
            }else{
                // INVISIBLE rather than GONE keeps the image's space, so the row's layout does not
                // shift when the selection moves.
                holder.imageselected.visibility=View.INVISIBLE
            }

            // The position is captured at bind time, which stays correct because the list never
            // changes and every selection change rebinds all rows.
            holder.itemView.setOnClickListener {
                onitemClickListener?.onClick(position)
            }
        }

    }
}
