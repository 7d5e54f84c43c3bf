/*
 * Shows paid invoices in a RecyclerView, one row per PaymentSuccessInvoice with its document
 * number, date and pay amount. The adapter keeps a reference to the list it is given.
 * onBindViewHolder hands that list and the row position to ViewHolder.bindView, which reads the
 * item and fills three TextViews. The list-taking notifyDataSetChanged swaps in a new list and
 * redraws every row.
 */
package com.calneno.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.model.PaymentSuccessInvoice
import java.util.ArrayList

class PaymentCompletedInvoiceDetailsAdapter(
    val context: Context,
    var invoices: ArrayList<PaymentSuccessInvoice>
) : RecyclerView.Adapter<PaymentCompletedInvoiceDetailsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_payment_completed_invoice_detail,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(context,invoices,position)
    }

    override fun getItemCount(): Int {
        return invoices.size
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view){
        @SuppressLint("SetTextI18n")

        fun bindView(
            context: Context,
            items: ArrayList<PaymentSuccessInvoice>,
            position: Int
        ) {
            // docNum gets a leading #, so a docNum of 1045 shows as #1045.
            view.findViewById<TextView>(R.id.tvInvoiceNo).text = "#${items[position].docNum}"
            view.findViewById<TextView>(R.id.tvDate).text = items[position].docDate
            view.findViewById<TextView>(R.id.tvAmount).text = items[position].payAmount.toDouble().roundOffWithCurrencySymbol(2)
        }
    }
    /**
     * Stores the caller's list itself rather than a copy, so later edits to that list appear only
     * on the next bind or notify.
     */
    fun notifyDataSetChanged(invoices: ArrayList<PaymentSuccessInvoice>){
        this.invoices = invoices
        this.notifyDataSetChanged()
    }
}
