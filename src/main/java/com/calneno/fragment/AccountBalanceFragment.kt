/*
 * Shows the customer's wallet balance for each company code, loads their transaction history into
 * tabs split by company, and opens a payment flow for the transactions they select. Each time the
 * fragment resumes, it binds the view model shared with the activity, requests the balances, then
 * requests the history, then rebuilds the pager. The balance details saved in walletBalance decide
 * which tabs appear. The payment dialog adds up the balances of the selected entries in
 * transactions and starts the payment screen with request code 201. An OK result for that code
 * hides the proceed button.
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
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.braladex.extension.roundOffAmountToDisplay
import com.braladex.extension.roundOffWithCurrencySymbol
import com.braladex.extension.showToast
import com.google.android.material.tabs.TabLayout
import com.calneno.R
import com.calneno.activity.HomeActivity
import com.calneno.activity.ProceedPaymentActivity
import com.calneno.adapter.AccountWalletHistoryAdapter
import com.calneno.base.BaseFragment
import com.calneno.extension.hide
import com.calneno.extension.isDecimalEmpty
import com.calneno.extension.plainText
import com.calneno.extension.show
import com.calneno.model.WalletBalance
import com.calneno.model.WalletTransactionHistory
import com.calneno.viewmodel.AccountBalanceViewModel

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds the lists that pass state between the balance request, the history request, the pager and
 * the payment dialog; all of them are written on the main thread by LiveData observers or click
 * listeners.
 */
class AccountBalanceFragment : BaseFragment() {

    /**
     * Obtained from the activity in attachViewModel, so other fragments of the same activity get
     * the same instance and its refresh signal.
     */
    private lateinit var accountBalanceViewModel: AccountBalanceViewModel
    lateinit var accountWalletHistoryAdapter: AccountWalletHistoryAdapter
    lateinit var viewPagerAdapter: ViewPagerAdapter

    /**
     * Replaced by a new list, not cleared, on each successful history load, and then handed to a
     * freshly built pager adapter.
     */
    var allTransactions = ArrayList<WalletTransactionHistory>()
    /**
     * Backs the history adapter and the payment dialog; the isSelected flags on its items are the
     * selection state.
     */
    var transactions = ArrayList<WalletTransactionHistory>()
    /**
     * Tab titles, rebuilt from walletBalance on every pager preparation.
     */
    var companies = ArrayList<String>()
    /**
     * Latest balance details; prepareViewPager reads it to choose the tabs.
     */
    var walletBalance = ArrayList<WalletBalance>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_balance, container, false)
    }

    /**
     * All setup happens in onResume instead, so views and requests are refreshed each time the
     * fragment comes back to the foreground.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    private fun prepareListener() {
        requireView().findViewById<Button>(R.id.btnProceedPayment).setOnClickListener {
            showPaymentOptions()
        }

        // Each refresh signal reloads only the history and tabs, not the balance rows. This runs on
        // every resume, so the observer of the previous resume is removed first.
        accountBalanceViewModel.refreshBalanceObserver.removeObservers(viewLifecycleOwner)
        accountBalanceViewModel.refreshBalanceObserver.observe(viewLifecycleOwner) {
            accessWalletHistory()
        }
    }

    /**
     * Builds the payment dialog, collects the selected transactions and proposes their total as
     * the amount.
     */
    private fun showPaymentOptions() {
        val dialog = Dialog(baseActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_payment_options)
        dialog.show()
        var window = dialog.window
        // Stretches the dialog to the screen width while its height follows the content.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Shared by the two listeners below: the radio listener writes it and the proceed button
        // reads it.
        var isOnlinePayment = false

        val selectedTransaction = ArrayList<WalletTransactionHistory>()
        // Only entries whose isSelected is explicitly true are taken; null and false both count as
        // unselected.
        for (i in transactions.indices) {
            if (transactions[i].isSelected != null) {
                if (transactions[i].isSelected == true) {
                    selectedTransaction.add(transactions[i])
                }
            }
        }
        // Adds the remaining balances, for example 120.5 and 79.5 give 200.0, which is shown in
        // the amount field rounded to 2 places.
        var payableAmount = 0.0
        for (j in selectedTransaction.indices) {
            payableAmount += selectedTransaction[j].balance
        }

        dialog.findViewById<TextView>(R.id.tvHint).text =
                "Note: If you are making an advance payment for invoice(s), please deduct the eligible discount in your payment. The discounts will reflect in your original invoice.";
        dialog.findViewById<EditText>(R.id.etAmount)
            .setText(payableAmount.roundOffAmountToDisplay(2))
        // Registered before rbOnline is checked below, so that programmatic check fires it, sets
        // the online flag and shows the amount row.
        dialog.findViewById<RadioGroup>(R.id.rgPaymentOptions)
            .setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == dialog.findViewById<RadioButton>(R.id.rbOnline).id) {
                    isOnlinePayment = true
                    dialog.findViewById<LinearLayout>(R.id.llOnlineAmount).show()

                } else if (checkedId == dialog.findViewById<RadioButton>(R.id.rbOffline).id) {
                    isOnlinePayment = false
                    dialog.findViewById<LinearLayout>(R.id.llOnlineAmount).hide()
                }
            }
        // Online is the default choice each time the dialog opens.
        dialog.findViewById<RadioButton>(R.id.rbOnline).isChecked = true
        dialog.findViewById<Button>(R.id.btnProceed).setOnClickListener {
            // A RadioGroup reports -1 when no button is checked.
            if (dialog.findViewById<RadioGroup>(R.id.rgPaymentOptions).checkedRadioButtonId == -1) {
                baseActivity.showToast("Please select payment option to proceed")
            } else {
                if (isOnlinePayment) {
                    // For online payment the amount must be present and no more than the total:
                    // with a total of 200.0, entering 250 shows the error and entering 150
                    // proceeds.
                    if (dialog.findViewById<EditText>(R.id.etAmount).isDecimalEmpty()) {
                        dialog.findViewById<EditText>(R.id.etAmount).setError("Please enter amount")
                    } else if (dialog.findViewById<EditText>(R.id.etAmount).plainText.toDouble() > payableAmount) {
                        dialog.findViewById<EditText>(R.id.etAmount).setError("amount is exceeded! original amount is $payableAmount");
                    } else {
                        // The intent carries the selected list, the amount as the raw field text
                        // rather than a parsed number, and the mode flag; the 201 request code is
                        // matched in onActivityResult.
                        dialog.dismiss()
                        val intent =
                            Intent(baseActivity, ProceedPaymentActivity::class.java)
                        intent.putExtra("from", "account")
                        intent.putExtra("transactions", selectedTransaction)
                        intent.putExtra(
                            "payableAmount",
                            dialog.findViewById<EditText>(R.id.etAmount).plainText
                        )
                        intent.putExtra(
                            "isOnlinePayment",
                            isOnlinePayment
                        )
                        startActivityForResult(intent, 201)
                    }
                }else {
                    // Offline payment skips the amount checks and sends the field text as it
                    // stands, even though its row is hidden.
                    dialog.dismiss()
                    val intent =
                        Intent(baseActivity, ProceedPaymentActivity::class.java)
                    intent.putExtra("from", "account")
                    intent.putExtra("transactions", selectedTransaction)
                    intent.putExtra(
                        "payableAmount",
                        dialog.findViewById<EditText>(R.id.etAmount).plainText
                    )
                    intent.putExtra(
                        "isOnlinePayment",
                        isOnlinePayment
                    )
                    startActivityForResult(intent, 201)
                }

            }
        }

        dialog.findViewById<Button>(R.id.btnCancelPayment).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Observes the balance LiveData with the activity as owner. A success, a failure or an
     * exception all continue into accessWalletHistory, which is where the progress indicator is
     * dismissed.
     */
    private fun accessAccountBalance() {
        showProgress()
        accountBalanceViewModel.accessCustomerWalletBalance(appPreferenceManager.userEmail)
            .observe(baseActivity) {
                try {
                    if (it != null && it.resultCode == 1) {
                        if (!it.details.isNullOrEmpty()) {
                            // Each detail entry fills the balance row that matches its company
                            // code.
                            for (wallet in 0 until it.details!!.size) {
                                // Non-positive balances are shown as credit, positive ones as debit
                                var balance = ""
                                // A balance of zero or below is negated and marked Cr, so -150 is
                                // formatted with the currency symbol as 150 to 2 places plus "
                                // Cr"; a positive 75.5 is formatted the same way with " Dr".
                                if (it.details!![wallet].balance.toDouble() <= 0.0) {
                                    val originalBalance = it.details!![wallet].balance.toDouble()
                                    balance =
                                        "${
                                            (originalBalance * -1).roundOffWithCurrencySymbol(
                                                2
                                            )
                                        } Cr"
                                } else {
                                    val originalBalance = it.details!![wallet].balance.toDouble()
                                    balance =
                                        "${originalBalance.roundOffWithCurrencySymbol(2)} Dr"
                                }
                                // Refilled with the full details on every pass, so after the loop
                                // it equals the response list.
                                walletBalance.clear()
                                walletBalance.addAll(it.details!!)
                                // An ELEC entry fills the first row's label and balance; when it
                                // is the only entry, the DIST row is hidden.
                                if (it.details!![wallet].companyName == "ELEC") {
                                    requireView().findViewById<TextView>(R.id.tvElect).show()
                                    requireView().findViewById<TextView>(R.id.tvElectBalance).show()
                                    requireView().findViewById<TextView>(R.id.tvElect)
                                        .setText("Contoso Welding")
                                    requireView().findViewById<TextView>(R.id.tvElectBalance)
                                        .setText(balance)

                                    if(it.details!!.size == 1) {
                                        requireView().findViewById<TextView>(R.id.tvDist).hide()
                                        requireView().findViewById<TextView>(R.id.tvDistBalance).hide()

                                    }

                                } else if (it.details!![wallet].companyName == "DIST") {
                                    requireView().findViewById<TextView>(R.id.tvDist).show()
                                    requireView().findViewById<TextView>(R.id.tvDistBalance).show()
                                    requireView().findViewById<TextView>(R.id.tvDistBalance)
                                        .setText(balance)

                                    if(it.details!!.size == 1) {
                                        requireView().findViewById<TextView>(R.id.tvElect).hide()
                                        requireView().findViewById<TextView>(R.id.tvElectBalance).hide()
                                    }
                                }

                            }
                        } else {
                            // An empty detail list shows dashes in the ELEC row only.
                            requireView().findViewById<TextView>(R.id.tvElect).setText("-")
                            requireView().findViewById<TextView>(R.id.tvElectBalance).setText("-")
                        }

                        accessWalletHistory()
                    } else {
                        accessWalletHistory()
                    }

                } catch (e: Exception) {
                    // A balance string that does not parse as a number ends up here, and the
                    // history is still loaded.
                    e.printStackTrace()
                    accessWalletHistory()
                }
            }
    }

    /**
     * Also triggered by the view model's refresh signal from prepareListener, so it may run
     * without a new balance request.
     */
    private fun accessWalletHistory() {
        showProgress()
        Log.e("access_history", "access_history")
        accountBalanceViewModel.accessCustomerWalletHistory(appPreferenceManager.userEmail)
            .observe(baseActivity) {
                try {
                    if (it != null) {
                        if (it.resultCode == 1) {
                            try {
                                // Sorts oldest first by docDate, which is parsed as
                                // day-month-year.
                                val sortedByDate = it.documentsList.sortedWith { o1, o2 ->
                                    var dateTimeFormatter = SimpleDateFormat("dd-MM-yyyy",Locale.US)
                                    compareValues(dateTimeFormatter.parse(o1.docDate).time, dateTimeFormatter.parse(o2.docDate).time)
                                }
                                allTransactions = ArrayList<WalletTransactionHistory>()
                                allTransactions.addAll(sortedByDate)
                                prepareViewPager();
                                dismissProgress()
                            }catch (e:Exception){
                                // If any date fails to parse, the unsorted response list itself is
                                // used for the tabs.
                                e.printStackTrace()
                                allTransactions = it.documentsList
                                prepareViewPager();
                                dismissProgress()
                            }


                        } else {
                            // A result code other than 1 leaves the previous tabs in place and
                            // only dismisses progress.
                            dismissProgress()
                        }
                    } else {
                        dismissProgress()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    dismissProgress()
                }

            }
    }

    /**
     * Exactly two balance entries always give both tabs in a fixed order, whatever their codes.
     * Any other count maps each ELEC or DIST entry to a tab and ignores other codes.
     */
    private fun prepareViewPager() {
        Log.e("view_pager_creating", "view_pager_creating")
        companies.clear()
        if (walletBalance.size == 2) {
            companies.add("Contoso Welding")
            companies.add("Contoso Metal Supply")
        } else {
            for (i in 0 until walletBalance.size) {
                if(walletBalance[i].companyName == "ELEC") {
                    companies.add("Contoso Welding")
                } else if(walletBalance[i].companyName == "DIST") {
                    companies.add("Contoso Metal Supply")
                }
            }

        }

        // A new adapter is built on every call, on the child fragment manager, so the tabs reflect
        // the latest lists.
        viewPagerAdapter = ViewPagerAdapter(allTransactions, companies, childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.vpAccount).adapter =  viewPagerAdapter
        requireView().findViewById<TabLayout>(R.id.tlAccount)
            .setupWithViewPager(requireView().findViewById(R.id.vpAccount))

        // With fewer than two companies the card containing the tabs is hidden.
        if(companies.size<2) {
            requireView().findViewById<CardView>(R.id.cvBalanceHistory).hide()
        } else{
            requireView().findViewById<CardView>(R.id.cvBalanceHistory).show()
        }

        // The invoice heading and hint are shown only when the history has entries.
        if(allTransactions.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvInvoices).hide()
            requireView().findViewById<TextView>(R.id.tvInvoicesHint).hide()
        } else{
            requireView().findViewById<TextView>(R.id.tvInvoices).show()
            requireView().findViewById<TextView>(R.id.tvInvoicesHint).show()

        }
    }

    private fun attachViewModel() {
        // Scoped to the activity, so the instance outlives this fragment's view.
        accountBalanceViewModel = ViewModelProvider(baseActivity).get(AccountBalanceViewModel::class.java)

    }

    private fun initView() {
        (baseActivity as HomeActivity).setToolbarTitle(getString(R.string.menu_accountBal), true,false,false,false)
        requireView().findViewById<RecyclerView>(R.id.rvAccountHistory).layoutManager =
            LinearLayoutManager(baseActivity)


    }

    /**
     * Creates the history adapter on first use; later calls only push the current transactions
     * into the existing adapter.
     */
    private fun prepareTransactions() {
        if (requireView().findViewById<RecyclerView>(R.id.rvAccountHistory).adapter == null) {
            accountWalletHistoryAdapter = AccountWalletHistoryAdapter(
                baseActivity,
                transactions,
                object : AccountWalletHistoryAdapter.OnClickListener {
                    override fun onClick(
                        transactions: ArrayList<WalletTransactionHistory>,
                        position: Int
                    ) {
                        // A click toggles selection: null becomes true, true becomes false, false
                        // becomes true.
                        if (transactions[position].isSelected != null) {
                            transactions[position].isSelected =
                                transactions[position].isSelected == false
                        } else {
                            transactions[position].isSelected = true
                        }

                        accountWalletHistoryAdapter.notifyDataSetChanged(transactions)
                        // The proceed button stays visible while at least one item is selected.
                        if (isProceedPayment(transactions)) {
                            requireView().findViewById<Button>(R.id.btnProceedPayment).show()
                        } else {
                            requireView().findViewById<Button>(R.id.btnProceedPayment).hide()

                        }
                    }

                    override fun onClickDocNo(
                        transactions: ArrayList<WalletTransactionHistory>,
                        position: Int
                    ) {

                    }

                })
            requireView().findViewById<RecyclerView>(R.id.rvAccountHistory).adapter =
                accountWalletHistoryAdapter

        } else {
            accountWalletHistoryAdapter.notifyDataSetChanged(transactions)
        }
    }


    /**
     * Returns true on the first item whose flag is true; an empty list or a list without such an
     * item gives false.
     */
    private fun isProceedPayment(transactions: ArrayList<WalletTransactionHistory>): Boolean {
        for (i in 0 until transactions.size) {
            if (transactions[i].isSelected != null) {
                if (transactions[i].isSelected == true) {
                    return true
                }
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the payment screen started with code 201 hides the proceed
        // button.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            Log.e("value_back_payment", "value_back_payment")
            requireView().findViewById<Button>(R.id.btnProceedPayment).hide()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("on_resume_called", "on_resume_called")
        // attachViewModel must run first, because accessAccountBalance and prepareListener read
        // the lateinit view model and would throw UninitializedPropertyAccessException without it.
        attachViewModel()
        initView()
        accessAccountBalance()
        prepareListener()
    }

    /**
     * Holds one page per company name and filters the shared transaction list into that company's
     * page when the page fragment is created.
     */
    class ViewPagerAdapter(
        var transactions: ArrayList<WalletTransactionHistory>,
        var companies: ArrayList<String>,
        manager: FragmentManager
    ) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Maps the tab name back to its code and keeps the matching transactions. It resets each
         * match's isSelected to false, which changes the shared objects, so selections are cleared
         * whenever a page is built. A name matching neither label leaves the code empty, and then
         * only transactions with an empty DBID match.
         */
        override fun getItem(position: Int): Fragment {
            var filteredTransactions = ArrayList<WalletTransactionHistory>()

            var DBID = ""
            if (companies[position] == "Contoso Metal Supply") {
                DBID = "DIST"
            } else if (companies[position] == "Contoso Welding") {
                DBID = "ELEC"
            }
            for (i in 0 until transactions.size) {
                if (transactions[i].DBID == DBID) {
                    transactions[i].isSelected = false;
                    filteredTransactions.add(transactions[i])
                }
            }
            return AccountWalletHistoryFragment.newInstance(filteredTransactions)
        }

        /**
         * One page per entry in companies, so the page count and the tab titles always agree.
         */
        override fun getCount(): Int {
            return companies.size
        }

        /**
         * The tab title is the company name itself.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return companies[position]
        }

    }
}
