/*
 * Lists wallet transactions with document number, customer name, date, balance with currency
 * symbol and a selection radio button. The list is given at construction and can be replaced
 * through the one-argument notifyDataSetChanged, which rebinds every row. A tap on the row and a
 * tap on the document number go to separate listener methods, and both pass the whole list plus
 * the position. The radio button only reflects each item's isSelected on bind, so a change in
 * selection shows after the caller changes the items and rebinds.
 */
package com.calneno.adapter

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.roundOffWithCurrencySymbol
import com.calneno.R
import com.calneno.model.WalletTransactionHistory

class AccountWalletHistoryAdapter(
    val context: Context,
    var transactions: ArrayList<WalletTransactionHistory>,
    val onClickListener: OnClickListener
) :
    RecyclerView.Adapter<AccountWalletHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_wallet_history, parent, false)
            )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(transactions, position, context, onClickListener)
    }

    override fun getItemCount(): Int {
        return transactions.size
    }

    /**
     * Overloads the framework's no-argument notifyDataSetChanged; the inner call takes no
     * arguments, so it resolves to the framework method rather than recursing.
     */
    fun notifyDataSetChanged(transactions: ArrayList<WalletTransactionHistory>){
        this.transactions = transactions
        this.notifyDataSetChanged()
    }

    /**
     * Nested rather than inner, so the list, context and listener come in as parameters on each
     * bind.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(
            items: ArrayList<WalletTransactionHistory>,
            position: Int,
            context: Context,
            onClickListener: OnClickListener
        ) {
            Log.e("adapter_calling1133","adapter_calling1133"+items.get(position).docDate)
            // Builds "#" plus the document number and underlines all of it, so docNum 1024 shows
            // as an underlined "#1024".
            fun textViewLinkClick(textView: TextView) {
                val text = SpannableString("#" + items.get(position).docNum)
                val underlineSpan = UnderlineSpan()
                text.setSpan(underlineSpan,
                    0,
                    text.length,
                    0
                )
                textView.text = text
            }
            textViewLinkClick(view.findViewById(R.id.tvWalletDocNo))

            view.findViewById<TextView>(R.id.tvProduct).text = items.get(position).customerName
            view.findViewById<TextView>(R.id.tvDate).text = items.get(position).docDate
            view.findViewById<TextView>(R.id.tvPrice).text = items.get(position).balance.roundOffWithCurrencySymbol(2)

            // Listeners are set again on every bind, so a recycled row reports its current
            // position, not the one it was first created for.
            view.findViewById<ConstraintLayout>(R.id.clContainer).setOnClickListener {
                onClickListener.onClick(items, position)
            }
            // This tap goes to onClickDocNo, kept apart from the row's onClick.
            view.findViewById<TextView>(R.id.tvWalletDocNo).setOnClickListener {
                onClickListener.onClickDocNo(items, position)
            }

            //checking to see that if the value is null or not
            //if null then condition will be false otherwise true
            view.findViewById<RadioButton>(R.id.rbSelection).isChecked = if (items.get(position).isSelected != null) items.get(position).isSelected!! else false

        }

    }

    /**
     * Receivers get the list and an index rather than a single item, so they can read or change
     * neighbouring items too.
     */
    interface OnClickListener {
        fun onClick(transactions: ArrayList<WalletTransactionHistory>, position: Int)
        fun onClickDocNo(transactions: ArrayList<WalletTransactionHistory>, position: Int)
    }


}
