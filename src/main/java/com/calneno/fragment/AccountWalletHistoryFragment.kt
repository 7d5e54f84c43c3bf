/*
 * Lists wallet transactions the user can select, collects payment for the selected rows through a
 * payment-options dialog, and drops the paid rows once the payment screen reports success. Each
 * onResume sets up the RecyclerView, the activity's view model, the adapter and the proceed
 * button. Row taps flip isSelected and show or hide that button. The dialog totals the selected
 * balances and launches ProceedPaymentActivity with request code 201. A successful result removes
 * the matching rows and posts to refreshBalanceObserver. The transactions property is the state
 * that all these steps read and replace.
 */
package com.calneno.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braladex.extension.roundOffAmountToDisplay
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.activity.InvoiceDetailsActivity
import com.calneno.activity.ProceedPaymentActivity
import com.calneno.adapter.AccountWalletHistoryAdapter
import com.calneno.base.BaseFragment
import com.calneno.extension.getPlainText
import com.calneno.extension.hide
import com.calneno.extension.isDecimalEmpty
import com.calneno.extension.show
import com.calneno.model.WalletTransactionHistory
import com.calneno.viewmodel.AccountBalanceViewModel

/**
 * The rows are held in a constructor property and replaced after a successful payment. They are
 * kept in the saved state, from which a fragment the system recreates takes them back.
 */
class AccountWalletHistoryFragment(var transactions: ArrayList<WalletTransactionHistory> = ArrayList()) :
    BaseFragment() {
    /**
     * Set in attachViewModel on every resume and used only in onActivityResult to ask for a
     * balance refresh.
     */
    private lateinit var accountBalanceViewModel: AccountBalanceViewModel
    /**
     * Rebuilt in prepareTransactions on every resume around the current transactions list.
     */
    lateinit var accountWalletHistoryAdapter: AccountWalletHistoryAdapter

    companion object {
        /**
         * The list reaches the fragment through the constructor; onCreate may then replace it with
         * the saved copy.
         */
        fun newInstance(transactions: ArrayList<WalletTransactionHistory>) =
            AccountWalletHistoryFragment(transactions)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only when state was saved, and then the saved list wins over whatever the
        // constructor received.
        savedInstanceState?.let { transactions = it.getSerializable("transactions") as ArrayList<WalletTransactionHistory> }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same "transactions" key that onCreate reads back.
        outState.putSerializable("transactions", transactions)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates; all wiring happens in onResume, once the view exists.
        return inflater.inflate(R.layout.fragment_account_wallet_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun prepareClickListener() {
        // Called from onResume, where view is already created; the listener is set again on each
        // resume.
        view!!.findViewById<Button>(R.id.btnProceedPayment).setOnClickListener {
            showPaymentOptions()
        }
    }

    private fun showPaymentOptions() {
        // Captured by both the radio listener and the proceed click, so they share the current
        // choice.
        var isOnlinePayment = false
        val dialog = Dialog(baseActivity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_payment_options)
        dialog.show()
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        // selected transactions
        val list = ArrayList<WalletTransactionHistory>()
        // A null isSelected counts as not selected, the same rule used in isProceedPayment and
        // onActivityResult.
        for (i in transactions.indices) {
            if (transactions[i].isSelected != null && transactions[i].isSelected!!) {
                list.add(transactions[i])
            }
        }

        // For example, selected balances 120.5 and 79.5 give 200.0, which is prefilled as the
        // amount with two decimals.
        var totalAmount = 0.0
        for (i in list.indices) {
            totalAmount += list[i].balance
        }

        dialog.findViewById<TextView>(R.id.tvHint).text =
            "Note: If you are making an advance payment for invoice(s), please deduct the eligible discount in your payment. The discounts will reflect in your original invoice."
        dialog.findViewById<EditText>(R.id.etAmount).setText(
            totalAmount.roundOffAmountToDisplay(2)
        )
        // Switching options updates the flag and shows or hides the online amount section.
        dialog.findViewById<RadioGroup>(R.id.rgPaymentOptions)
            .setOnCheckedChangeListener { _, checkedId ->
                if (checkedId == dialog.findViewById<RadioButton>(R.id.rbOnline).id) {
                    isOnlinePayment = true
                    dialog.findViewById<LinearLayout>(R.id.llOnlineAmount).show()
                } else if (checkedId == dialog.findViewById<RadioButton>(R.id.rbOffline).id) {
                    isOnlinePayment = false
                    dialog.findViewById<LinearLayout>(R.id.llOnlineAmount).hide()
                }
            }
        // Checking rbOnline after the listener is registered fires it, so online is the default
        // and its amount section starts visible.
        dialog.findViewById<RadioButton>(R.id.rbOnline).isChecked = true
        dialog.findViewById<Button>(R.id.btnProceed).setOnClickListener {

            // -1 is RadioGroup's value for no checked button.
            if (dialog.findViewById<RadioGroup>(R.id.rgPaymentOptions).checkedRadioButtonId == -1) {
                baseActivity!!.showToast("Please select payment option to proceed")
            } else {
                if (isOnlinePayment) {
                    // Only online payments are checked: the amount must be present and not above
                    // the total. With a total of 200.0, entering 250 sets an error and keeps the
                    // dialog open, while 150 proceeds. Offline sends the field text unchecked.
                    if (dialog.findViewById<EditText>(R.id.etAmount).isDecimalEmpty()) {
                        dialog.findViewById<EditText>(R.id.etAmount).error = "Please enter amount"
                        return@setOnClickListener
                    }
                    if (dialog.findViewById<EditText>(R.id.etAmount).getPlainText().toDouble() > totalAmount) {
                        dialog.findViewById<EditText>(R.id.etAmount).error =
                            "amount is exceeded! original amount is $totalAmount"
                        return@setOnClickListener
                    }
                }

                dialog.dismiss()
                val intent = Intent(baseActivity, ProceedPaymentActivity::class.java)
                // The payment screen gets the origin tag, the selected rows, the amount as text
                // and the online flag; request code 201 is what onActivityResult matches.
                intent.putExtra("from", "account")
                intent.putExtra("transactions", list)
                intent.putExtra(
                    "payableAmount",
                    dialog.findViewById<EditText>(R.id.etAmount).getPlainText()
                )
                intent.putExtra("isOnlinePayment", isOnlinePayment)
                startActivityForResult(intent, 201)
            }

        }
        // Cancelling leaves the row selection as it was.
        dialog.findViewById<Button>(R.id.btnCancelPayment).setOnClickListener { dialog.dismiss() }
    }

    private fun prepareTransactions() {
        // The adapter is given this fragment's list; the callbacks act on the list the adapter
        // passes back.
        accountWalletHistoryAdapter = AccountWalletHistoryAdapter(baseActivity, transactions,
            object : AccountWalletHistoryAdapter.OnClickListener {
                override fun onClick(
                    transactions: ArrayList<WalletTransactionHistory>,
                    position: Int
                ) {
                    // A null flag becomes true; otherwise the flag is inverted.
                    if (transactions[position].isSelected != null) {
                        transactions[position].isSelected = !transactions[position].isSelected!!
                        Log.e("selected_item11", position.toString())
                    } else {
                        transactions[position].isSelected = true
                        Log.e("selected_item22", position.toString())
                    }

                    Log.e("selected_item", position.toString())
                    // Uses the adapter's own overload that takes the list.
                    accountWalletHistoryAdapter.notifyDataSetChanged(transactions)

                    // The proceed button stays visible while at least one row is selected.
                    if (isProceedPayment(transactions)) {
                        view!!.findViewById<Button>(R.id.btnProceedPayment).show()
                    } else {
                        view!!.findViewById<Button>(R.id.btnProceedPayment).hide()
                    }
                }

                override fun onClickDocNo(
                    transactions: ArrayList<WalletTransactionHistory>,
                    position: Int
                ) {
                    // Opens the tapped row's invoice with request code 201 as well, so a RESULT_OK
                    // from that screen also runs the row removal in onActivityResult.
                    val intent = Intent(baseActivity, InvoiceDetailsActivity::class.java)
                    intent.putExtra("transactions", transactions[position])
                    intent.putExtra("DocEntry", transactions[position].docEntry)
                    intent.putExtra("DBID", transactions[position].DBID)
                    intent.putExtra("TripStatus", transactions[position].tripStatus)

                    startActivityForResult(intent, 201)
                }
            })

        view!!.findViewById<RecyclerView>(R.id.rvAccountHistory).adapter =
            accountWalletHistoryAdapter
    }

    /**
     * Returns at the first selected row; an empty list gives false.
     */
    private fun isProceedPayment(transactions: ArrayList<WalletTransactionHistory>): Boolean {
        for (i in transactions.indices) {
            if (transactions[i].isSelected != null && transactions[i].isSelected!!) {
                return true
            }
        }
        return false
    }

    /**
     * The layout manager is set here, before prepareTransactions attaches the adapter.
     */
    private fun initView() {
        // log
        Log.e("history_called", "history_called")

        // RecyclerView
        view!!.findViewById<RecyclerView>(R.id.rvAccountHistory).layoutManager =
            LinearLayoutManager(baseActivity)
    }

    private fun attachViewModel() {
        // Scoped to the host activity, so other fragments of the same activity share this
        // instance.
        accountBalanceViewModel = ViewModelProvider(baseActivity!!).get(
            AccountBalanceViewModel::class.java
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only handles OK results for request code 201.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            view!!.findViewById<Button>(R.id.btnProceedPayment).hide()
            // A fresh timestamp string makes each post a new value, even for repeated payments.
            accountBalanceViewModel.refreshBalanceObserver.postValue(System.currentTimeMillis().toString())

            val list = ArrayList<WalletTransactionHistory>()
            for (i in transactions.indices) {
                if (transactions[i].isSelected != null && transactions[i].isSelected!!) {
                    list.add(transactions[i])
                }
            }

            // Rows are removed by matching docNum, not by identity. With selected docNums 10 and
            // 12 and rows 10, 11 and 12, only 11 remains, and an unselected row that shares a
            // selected docNum is removed too.
            val selectedDocNums = ArrayList<Any>()
            for (i in list.indices) {
                selectedDocNums.add(list[i].docNum)
            }

            val remainingTransactions = ArrayList<WalletTransactionHistory>()
            for (i in transactions.indices) {
                if (!selectedDocNums.contains(transactions[i].docNum)) {
                    remainingTransactions.add(transactions[i])
                }
            }

            // Replacing the list means the next save and the next resume use only the remaining
            // rows.
            transactions = remainingTransactions
            accountWalletHistoryAdapter.notifyDataSetChanged(transactions)
        }
    }

    override fun onResume() {
        super.onResume()
        // Order matters: the layout manager comes before the adapter, and the view model must be
        // set before any result arrives.
        initView()
        attachViewModel()
        prepareTransactions()
        prepareClickListener()
    }

}
