/*
 * Contact screen built from the updated layout. onViewCreated sets the toolbar title on the host
 * HomeActivity, with the cart and complaint actions hidden, and then fetches a ContactUsViewModel
 * scoped to this fragment.
 */
package com.calneno.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.calneno.R
import com.calneno.activity.HomeActivity
import com.calneno.base.BaseFragment
import com.calneno.viewmodel.ContactUsViewModel

class ContactUsUpdatedFragment : BaseFragment() {

    /**
     * Set in attachViewModel, which runs after initView inside onViewCreated.
     */
    lateinit var contactUsViewModel: ContactUsViewModel


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_contact_us_updated, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        attachViewModel()
        prepareClickListener()
    }

    private fun attachViewModel() {
        contactUsViewModel =
            ViewModelProvider(this).get(ContactUsViewModel::class.java)
    }

    private fun prepareClickListener() {

    }

    /**
     * The host is cast to HomeActivity, so this fragment works only inside that activity.
     */
    private fun initView() {
        (baseActivity as HomeActivity).setToolbarTitle(
            getString(R.string.menu_contctus),
            true,
            showCart = false,
            showComplaint = false
        )
    }

}
