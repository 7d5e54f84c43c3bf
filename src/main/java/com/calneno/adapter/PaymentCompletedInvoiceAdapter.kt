/*
 * Shows one card per completed payment: a company label picked from dbid, the payment number when
 * present, the amount paid, and that payment's invoices in a nested list. Each view holder creates
 * its nested invoice adapter on first bind. After that it feeds the same adapter the new payment's
 * invoices, so a recycled card reuses the adapter instead of rebuilding it.
 */
package com.calneno.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.PaymentSuccessModel

class PaymentCompletedInvoiceAdapter(
    val context: Context, var transactions : ArrayList<PaymentSuccessModel>
) : RecyclerView.Adapter<PaymentCompletedInvoiceAdapter.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set on the first bind together with rvInvoice's adapter, so it is initialized whenever
         * the else branch below reads it.
         */
        lateinit var paymentCompletedInvoiceDetailsAdapter: PaymentCompletedInvoiceDetailsAdapter

        fun bindView(context: Context, items : ArrayList<PaymentSuccessModel>, position: Int) {
            // Only an exact DIST value selects the first company name; any other dbid, including
            // empty, gets the second.
            if(items[position].dbid == "DIST") {
                view.findViewById<TextView>(R.id.tvCompany).text = "Acme Metal Supply"
            } else {
                view.findViewById<TextView>(R.id.tvCompany).text = "Acme Welding"
            }

            // With an empty docNum the number view is hidden rather than showing a bare #.
            if(items[position].docNum.isNotEmpty()) {
                view.findViewById<TextView>(R.id.tvPaymentNo).text = "#${items[position].docNum}"
                view.findViewById<TextView>(R.id.tvPaymentNo).show()
            } else
                view.findViewById<TextView>(R.id.tvPaymentNo).hide()

            view.findViewById<TextView>(R.id.tvTotalPaidPerCompany).text = items[position].amount.roundOffWithCurrencySymbol(2)

            // A new layout manager is set on every bind, even when the invoice adapter is reused.
            view.findViewById<RecyclerView>(R.id.rvInvoice).layoutManager = LinearLayoutManager(context)
            if(view.findViewById<RecyclerView>(R.id.rvInvoice).adapter == null) {
                paymentCompletedInvoiceDetailsAdapter = PaymentCompletedInvoiceDetailsAdapter(context, items[position].invoices)
                view.findViewById<RecyclerView>(R.id.rvInvoice).adapter = paymentCompletedInvoiceDetailsAdapter
            } else {
                paymentCompletedInvoiceDetailsAdapter.notifyDataSetChanged(items[position].invoices)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_payment_completed_invoice, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(context, transactions, position)
    }

    override fun getItemCount(): Int {
        return transactions.size
    }

    fun notifyDataSetChanged(transactions : ArrayList<PaymentSuccessModel>) {
        this.transactions = transactions
        notifyDataSetChanged()
    }
}
