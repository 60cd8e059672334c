/*
 * Supplies the rows of a RecyclerView that lists payment apps, each showing an icon and a name.
 * Tapping a row passes that app's package name to the callback given at construction. setList
 * replaces the whole contents.
 */
package com.pelvaro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class PaymentModeAdapter(val callback: OnItemClick) : RecyclerView.Adapter<PaymentModeAdapter.ItemViewHolder>() {

    /**
     * Filled only by setList, which copies the caller's items in, so later changes to the caller's
     * list do not show until setList is called again.
     */
    private val entries = ArrayList<PaymentModeModal>()

    interface OnItemClick {
        fun onItemClick(packageName: String)
    }

    fun setList(dataList: ArrayList<PaymentModeModal>) {
        entries.clear()
        entries.addAll(dataList)
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.payment_mode_item, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = entries[position]
        holder.bindItems(item)
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(dataBean: PaymentModeModal) {
            val ivIcon = itemView.findViewById<ImageView>(R.id.icon)
            val tvName = itemView.findViewById<TextView>(R.id.tvName)
            ivIcon.setImageDrawable(dataBean.icon)
            tvName.text = dataBean.appName
            // The listener is set again on each bind, so a recycled row reports the package of the
            // item it now shows.
            itemView.setOnClickListener {
                callback.onItemClick(dataBean.packageName)
            }
        }
    }
}
