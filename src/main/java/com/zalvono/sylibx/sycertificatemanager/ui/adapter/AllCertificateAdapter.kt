package com.zalvono.sylibx.sycertificatemanager.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.sylibx.sycertificatemanager.CertificateItem

/**
 * Lists certificates, each as its address over its subject; a tap hands the item to [onItemClick].
 */
class AllCertificateAdapter(private val onItemClick: (CertificateItem?) -> Unit) :
    RecyclerView.Adapter<AllCertificateAdapter.ViewHolder>() {

    private val items = mutableListOf<CertificateItem>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById<TextView>(android.R.id.text1)!!
        val subtitle: TextView = view.findViewById<TextView>(android.R.id.text2)!!
    }

    /** Shows [list] in place of the current rows. */
    fun addAll(list: List<CertificateItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.address
        holder.subtitle.text = item.subject
        holder.itemView.setOnClickListener { onItemClick(items.getOrNull(holder.bindingAdapterPosition)) }
    }

    override fun getItemCount() = items.size
}
