/*
 * Shows wallet statement documents as rows with date, memo, reference, debit, credit and running
 * balance. setData swaps in a new list and rebinds every row, and onBindViewHolder passes each
 * document, its position and the listener to ViewHolder.onBindView. Only documents of type "14"
 * get an underlined blue reference that reports their type and entry on tap. The header inside the
 * row layout is shown on the first row only, so the column captions scroll with the list.
 */
package com.calneno.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.roundOffAmountToDisplay
import com.calneno.R
import com.calneno.extension.hide
import com.calneno.extension.show
import com.calneno.model.WalletDocumentList
import kotlinx.android.synthetic.main.item_account_statement_history.view.*

class AccountStatementHistoryAdapter(var context: Context, var onClickListener: OnClickListener) :
    RecyclerView.Adapter<AccountStatementHistoryAdapter.ViewHolder>() {

    // Starts empty, so getItemCount returns 0 and nothing is drawn until setData is called.
    private var documents = ArrayList<WalletDocumentList>()

    // Called only from references of type "14" rows, with that document's type and entry.
    interface OnClickListener {
        fun onClick(documentType: String, docEntry: String)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBindView(context: Context, document: WalletDocumentList, position: Int, onClickListener: OnClickListener) {
            itemView.tvDate.text = document.docDate
            itemView.tvLineMemo.text = document.LineMemo

            // Rows are recycled, so both branches set underline, colour and click listener;
            // otherwise a row that once showed a type "14" document would keep a stale link.
            if(document.document_Type == "14")
            {
                itemView.tvDocRef.paintFlags = itemView.tvDocRef.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                itemView.tvDocRef.setTextColor(Color.BLUE)
                itemView.tvDocRef.setOnClickListener {
                    Log.e("DOCUMENT_TYPE--", document.document_Type)
                    onClickListener.onClick(document.document_Type, document.docEntry)
                }
            }
            else
            {
                // Masks out only the underline bit and keeps any other paint flags on the view.
                itemView.tvDocRef.paintFlags = itemView.tvDocRef.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                itemView.tvDocRef.setTextColor(Color.BLACK)
                itemView.tvDocRef.setOnClickListener(null)
            }

            itemView.tvDocRef.text = document.DocRef

            val debit = document.DebitAmount.roundOffAmountToDisplay(2)
            // An amount whose two-decimal display is "0.00" leaves the cell blank, so each row
            // shows only its debit or its credit side when the other is zero.
            if (debit != "0.00") itemView.tvDebit.text = debit else itemView.tvDebit.text = ""

            val credit = document.CreditAmount.roundOffAmountToDisplay(2)
            if (credit != "0.00") itemView.tvCredit.text = credit else itemView.tvCredit.text = ""

            val balance = document.RunningBalance.roundOffAmountToDisplay(2)
            // The balance text is followed by a space and the BalanceType value.
            itemView.tvRunningBalance.text = "$balance ${document.BalanceType}"

            // Position 0 is the only row that shows the header; each later row hides it again
            // after recycling.
            if (position == 0) {
                itemView.clHeader.show()
            } else itemView.clHeader.hide()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountStatementHistoryAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_account_statement_history, parent, false))
    }

    override fun getItemCount(): Int {
        return documents.size
    }

    override fun onBindViewHolder(holder: AccountStatementHistoryAdapter.ViewHolder, position: Int) {
        holder.onBindView(context, documents[position], position, onClickListener)
    }

    fun setData(documents: ArrayList<WalletDocumentList>) {
        // Keeps the caller's list object itself, so getItemCount reads its size directly.
        this.documents = documents
        this.notifyDataSetChanged()
    }
}
