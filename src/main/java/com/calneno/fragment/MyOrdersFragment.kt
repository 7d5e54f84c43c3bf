/*
 * Loads the signed-in user's open orders and then their closed orders through MyOrdersViewModel,
 * and shows them in a two-tab pager. The closed-order request starts only inside the open-order
 * callback, so the pager is built or updated only after both lists are set. The first load creates
 * the adapter; later loads, triggered by refreshOrdersObserver, push the new lists into the
 * existing page fragments. A null or failed response leaves that tab's list empty, but loading
 * continues.
 */
package com.calneno.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.calneno.R
import com.calneno.activity.HomeActivity
import com.calneno.base.BaseFragment
import com.calneno.model.ClosedOrders
import com.calneno.viewmodel.MyOrdersViewModel
import kotlinx.android.synthetic.main.fragment_my_orders.*

/**
 * My orders fragment class
 */
class MyOrdersFragment : BaseFragment() {

    // This is assigned only when the pager has no adapter yet; the update path in initViewPager
    // depends on it already being set.
    lateinit var viewPagerAdapter: ViewPagerAdapter

    private lateinit var myOrdersViewModel: MyOrdersViewModel

    // Both lists start empty and are replaced by the documentsList of a successful response.
    var openOrders: ArrayList<ClosedOrders> = ArrayList()
    var closedOrders: ArrayList<ClosedOrders> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_my_orders, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        attachViewModel()
        accessOpenOrders()
        prepareObserver()
    }

    private fun prepareObserver() {
        // Each emission reruns the full open-then-closed load and refreshes both tabs.
        myOrdersViewModel.refreshOrdersObserver.observe(viewLifecycleOwner, Observer {
            accessOpenOrders()
        })
    }

    private fun accessOpenOrders() {
        // The indicator is shown again in accessClosedOrders and dismissed only in that callback,
        // so it covers both requests.
        showProgress()
        myOrdersViewModel.accessOpenOrders(appPreferenceManager.userEmail).observe(viewLifecycleOwner, Observer {
            if (it != null && it.resultCode == 1) {
                openOrders = it.documentsList
                accessClosedOrders()
            } else {
                // On failure the open list is emptied instead of keeping stale orders, and the
                // closed orders are still fetched.
                openOrders.clear()
                accessClosedOrders()
            }
        })
    }

    private fun accessClosedOrders() {
        showProgress()
        myOrdersViewModel.accessClosedOrders(appPreferenceManager.userEmail).observe(viewLifecycleOwner, Observer {
            dismissProgress()
            if (it != null && it.resultCode == 1) {
                closedOrders = it.documentsList
                initViewPager()
            } else {
                closedOrders.clear()
                initViewPager()
            }
        })
    }

    private fun initViewPager() {
        // On the first load the adapter is created with both lists; afterwards instantiateItem
        // returns the existing page fragments at positions 0 and 1, and each one receives its new
        // list.
        if (vpOrders.adapter == null) {
            viewPagerAdapter = ViewPagerAdapter(openOrders, closedOrders, childFragmentManager)
            vpOrders.adapter = viewPagerAdapter
            tlOrders.setupWithViewPager(vpOrders)
        } else {
            (viewPagerAdapter.instantiateItem(vpOrders, 0) as MyOrdersFragmentPager).updateOrders(openOrders)
            (viewPagerAdapter.instantiateItem(vpOrders, 1) as MyOrdersFragmentPager).updateOrders(closedOrders)
        }
    }

    private fun attachViewModel() {
        // This ViewModel is scoped to the activity, so it is shared with anything else that uses
        // the same activity and survives re-creation of this fragment.
        myOrdersViewModel = ViewModelProvider(baseActivity).get(MyOrdersViewModel::class.java)
    }

    private fun initView() {
        (baseActivity as HomeActivity).setToolbarTitle(getString(R.string.my_orders), true, true, false)
    }

    // Position 0 holds open orders and position 1 holds closed orders; with
    // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
    class ViewPagerAdapter(
            var openOrders: ArrayList<ClosedOrders>,
            var closedOrders: ArrayList<ClosedOrders>,
            manager: FragmentManager
    ) :
            FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
         * later list changes arrive through updateOrders instead.
         */
        override fun getItem(position: Int): Fragment =
                if (position == 0) MyOrdersFragmentPager.newInstance(openOrders, "opened")
                else MyOrdersFragmentPager.newInstance(closedOrders, "closed")

        /**
         * Titles match getItem's order, and any position other than 0 or 1 gets an empty title.
         */
        override fun getPageTitle(position: Int): CharSequence? = if (position == 0) "OPEN" else if (
                position == 1
        ) "CLOSED" else ""

        override fun getCount(): Int = 2
    }
}
