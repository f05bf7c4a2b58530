/*
 * Shows the device's certificates in two lists, the "using" list and the "trusted" list, each in
 * its own RecyclerView, with a header message, a "learn more" link and an empty view. onCreateView
 * inflates the layout and attaches one AllCertificateAdapter to each list. Both adapters forward a
 * tapped item to callBack with a different boolean flag. invalidateCertificateList is then called
 * with the two lists, switches the sections between visible and gone, and hands the items to the
 * adapters. The adapters are created in onCreateView, so a call before it leaves the screen
 * unchanged.
 */
package com.zalvono.sylibx.sycertificatemanager.ui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.R
import com.zalvono.sylibx.sycertificatemanager.plugins.PluginManager
import com.zalvono.sylibx.sycertificatemanager.ui.DividerItemDecoration
import com.zalvono.sylibx.sycertificatemanager.ui.adapter.AllCertificateAdapter
import com.zalvono.sylibx.sycertificatemanager.util.ThemeUtil

class AllCertificateFragment : AbstractAllCertificateFragment() {
    /**
     * Adapter for the trusted_certificates list; it stays null until onCreateView runs.
     */
    private var mNotUsingCertificateAdapter: AllCertificateAdapter? = null
    private var mUsingCertificateAdapter: AllCertificateAdapter? = null

    /**
     * The adapters are recreated each time the view is inflated, so invalidateCertificateList
     * always updates the lists of the current view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootLayout = inflater.inflate(R.layout.fragment_all_certificate, container, false)

        (rootLayout.findViewById<View>(R.id.toolbar) as Toolbar).let { toolbar ->
            toolbar.setNavigationOnClickListener {
                // Sends a down event and then an up event for the back key to the root view, so
                // the navigation icon acts like a full press of the system back key.
                it.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                it.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            ThemeUtil.setToolbarTint(toolbar)
        }

        // The header and the empty view are wired before the lists are set up; neither step
        // depends on the adapters.
        this.setupHeaderTitle(rootLayout)
        this.setupEmpty(rootLayout)

        // using certificate
        (rootLayout.findViewById<View>(R.id.using_certificates) as RecyclerView).let { recyclerView ->
            recyclerView.addItemDecoration(
                DividerItemDecoration(rootLayout.context, R.drawable.divider)
            )
            recyclerView.layoutManager = LinearLayoutManager(context)
            // A tap on this list passes false as the second argument; a null item is ignored.
            mUsingCertificateAdapter = AllCertificateAdapter { item: CertificateItem? ->
                if (null != item) {
                    callBack?.onShowCertificateInfo(item, false)
                }
            }
            recyclerView.adapter = mUsingCertificateAdapter
        }

        // trusted certificate
        (rootLayout.findViewById<View>(R.id.trusted_certificates) as RecyclerView).let { recyclerView ->
            recyclerView.addItemDecoration(
                DividerItemDecoration(rootLayout.context, R.drawable.divider)
            )
            recyclerView.layoutManager = LinearLayoutManager(context)
            mNotUsingCertificateAdapter = AllCertificateAdapter { item: CertificateItem? ->
                if (null != item) {
                    // The trusted list passes true, the only difference from the handler of the
                    // using list.
                    callBack?.onShowCertificateInfo(item, true)
                }
            }
            recyclerView.adapter = mNotUsingCertificateAdapter
        }

        return rootLayout
    }

    override fun setupHeaderTitle(rootView: View) {
        // The !! throws if the layout lacks either view; the click listener is set even when no
        // message plugin is registered.
        val infoTextView = rootView.findViewById<TextView>(R.id.content_info)!!
        val linkTextView = rootView.findViewById<TextView>(R.id.link)!!

        linkTextView.setOnClickListener(getUrlClickListener())
        // The call is skipped when no custom message plugin is present, so both views keep their
        // text from the layout.
        PluginManager.getCustomMessagePlugin()?.onSetupAllCertListContentMessage(infoTextView, linkTextView)
    }

    override fun setupEmpty(rootView: View) {
        val learnMore = rootView.findViewById<TextView>(R.id.learn_more)!!
        learnMore.setOnClickListener(getUrlClickListener())
        PluginManager.getCustomMessagePlugin()?.onSetupAllCertListEmptyLearnMore(learnMore)
    }

    override fun invalidateCertificateList(usingCertificates: List<CertificateItem>, notUsingCertificates: List<CertificateItem>) {
        // If the view has been destroyed or not yet created, the call does nothing.
        val rootView = view ?: return
        // GONE only when both lists are empty; it is applied to the content layout, and the empty
        // view gets the opposite value.
        val noItemsGoneVisibility = if (usingCertificates.isEmpty() && notUsingCertificates.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        val usingCertificateLayout = rootView.findViewById<View>(R.id.using_certificates_layout)
        val notUsingCertificateLayout = rootView.findViewById<View>(R.id.trusted_certificates_layout)
        // The !! throws if content_layout is missing; this happens before the null checks below.
        val contentLayout = rootView.findViewById<View>(R.id.content_layout)!!
        val emptyView = rootView.findViewById<View>(R.id.empty_view)

        // If either adapter or any of the three optional layouts is missing, no visibility changes
        // and no items are added.
        if (null != mUsingCertificateAdapter &&
                null != mNotUsingCertificateAdapter &&
                null != notUsingCertificateLayout &&
                null != usingCertificateLayout &&
                null != emptyView) {

            emptyView.visibility = if (noItemsGoneVisibility == View.GONE) {
                View.VISIBLE
            } else {
                View.GONE
            }

            contentLayout.visibility = noItemsGoneVisibility
            // Each section is shown only when its own list has items. For example, 2 using and 0
            // trusted gives: content visible, empty view gone, using section visible, trusted
            // section gone.
            usingCertificateLayout.visibility = if (usingCertificates.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

            notUsingCertificateLayout.visibility = if (notUsingCertificates.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

            mUsingCertificateAdapter?.addAll(usingCertificates)
            mNotUsingCertificateAdapter?.addAll(notUsingCertificates)
        }
    }

    companion object {
        fun newInstance(userInputAddress: String?): AllCertificateFragment {
            return AllCertificateFragment().also {
                // The optional address is packed by getArg into the fragment arguments, so it
                // survives the fragment being recreated.
                it.arguments = getArg(userInputAddress)
            }
        }
    }
}
