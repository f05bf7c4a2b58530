/*
 * Shows a paged list of sign-in log entries for one authenticator, chosen by the id extra in the
 * launching intent. The view model is picked by that authenticator's service and owns the list,
 * the refresh state and any error. The activity hands the view model's list to LoginLogAdapter and
 * redraws when the view model signals an update. Scrolling near the end asks for more, while
 * pull-to-refresh and an OK result from the detail screen both reset the scroll listener before
 * reloading. Errors from the view model are shown in an alert dialog.
 */
package com.zalvono.securesignin.ui.loginlog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.securesignin.NetworkExceptionUtil
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.core.ActivityExt
import com.zalvono.securesignin.core.webapi.AppWebApiException
import com.zalvono.securesignin.databinding.ActivityLoginLogBinding
import com.zalvono.securesignin.ui.AuthBaseActivity
import com.zalvono.securesignin.ui.InsetUtil

class LoginLogActivity : AuthBaseActivity() {
    /**
     * Built lazily on first use through this factory lambda. The id extra selects the stored
     * authenticator model, and when none matches, model is null and goes to the else branch.
     */
    private val viewModel: BaseLoginLogViewModel by viewModels {
        val authenticatorId = intent.getStringExtra(KEY_AUTHENTICATOR_ID)
        val model =
            AuthRepository.dataOrThrow.firstOrNull { it.authenticatorId == authenticatorId }
        // Only the SA service gets its own view model; every other service, and a null model, uses
        // LoginLogViewModel.
        if (model?.service == AuthService.SA) {
            SynologyAccountLoginLogViewModel.Factory(application, model)
        } else {
            LoginLogViewModel.Factory(application, model)
        }
    }
    /**
     * Registered as a field because result launchers must be registered before the activity is
     * started. RESULT_OK from the detail screen triggers a full reload.
     */
    private val startActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Reset first so the scroll listener's paging state matches the reloaded list.
            scrollListener.resetState()
            viewModel.onRefresh()
        }
    }

    private lateinit var adapter: LoginLogAdapter
    /**
     * Assigned in onCreate only when the RecyclerView already has a layout manager, which both
     * refresh paths depend on.
     */
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener

    val listener = object : LoginLogAdapter.OnInteractionListener {
        override fun onItemClick(item: LoginLogItem?) {
            item?.apply {
                // Leaves onItemClick without opening anything when the view model has no auth
                // model.
                val authModel = viewModel.authModel ?: return
                val intent = Intent(
                    this@LoginLogActivity,
                    LoginLogDetailActivity::class.java
                ).apply {
                    putExtra(KEY_AUTHENTICATOR_ID, authModel.authenticatorId)
                    // The whole item travels in the extra, so LoginLogItem must be a type putExtra
                    // accepts.
                    putExtra("login_log_item", item)
                    // Added only when known, and sent as a Long, so the detail screen must read it
                    // as a long.
                    viewModel.passwordChangedTime?.let { passwordChangedTime ->
                        putExtra(
                            "password_changed_time",
                            passwordChangedTime.toLong()
                        )
                    }
                    // isSupportChangePassword is nullable; == true sends false for null.
                    putExtra(
                        "support_change_password",
                        viewModel.isSupportChangePassword == true
                    )
                }
                startActivityLauncher.launch(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivityLoginLogBinding>(
            this,
            R.layout.activity_login_log
        )
        // Needed so LiveData-backed expressions in the layout update with this activity's
        // lifecycle.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        InsetUtil.addInsetsPadding(binding.refreshLayout)

        val recyclerView: RecyclerView = binding.recyclerView
        // The adapter reads viewModel.listItems as given; changes reach the screen only through
        // the notifyDataSetChanged below.
        adapter = LoginLogAdapter(this, viewModel.listItems, listener)
        recyclerView.adapter = adapter

        // divider
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The divider is added only if the drawable resolves.
        ContextCompat.getDrawable(this, R.drawable.bg_divider)?.let {
            dividerItemDecoration.setDrawable(it)
            recyclerView.addItemDecoration(dividerItemDecoration)
        }
        // scroll listener
        recyclerView.layoutManager?.let {
            scrollListener = object : EndlessRecyclerViewScrollListener(it) {
                override fun onLoadMore(
                    page: Int,
                    totalItemsCount: Int,
                    view: RecyclerView?
                ) {
                    viewModel.loadMore()
                }

                // Skipping super while refreshing keeps onLoadMore from firing during a reload.
                override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                    // ignore scroll events when in refreshing state
                    if (viewModel.isRefreshing.value != true) {
                        super.onScrolled(view, dx, dy)
                    }
                }
            }
            recyclerView.addOnScrollListener(scrollListener)
        }

        binding.refreshLayout.setOnRefreshListener {
            scrollListener.resetState()
            viewModel.onRefresh()
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }

        // Any non-null value triggers a full redraw; the value itself is ignored.
        viewModel.isListItemUpdated.observe(this) {
            if (it != null) {
                adapter.notifyDataSetChanged()
            }
        }

        viewModel.exception.observe(this) {
            if (it != null) {
                handleException(it)
            }
        }

        // Started after the observers are registered.
        viewModel.loadData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home closes the screen; the call still falls through to super for the return value.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun handleException(exception: Exception) {
        // AppWebApiException supplies its own localized message; any other exception gets the
        // fixed offline string.
        val msg = if (exception is AppWebApiException) {
            exception.getMessage(this)
        } else if (NetworkExceptionUtil.isNetworkUnreachableException(exception)) {
            getString(R.string.error_connect_fail_offline)
        } else {
            getString(R.string.error_connect_fail_offline)
        }

        with(ActivityExt) {
            this@LoginLogActivity.showAlertDialog(
                msg,
                title = getString(R.string.error)
            )
        }
    }

    companion object {
        /**
         * Also used as the extra key for LoginLogDetailActivity.
         */
        const val KEY_AUTHENTICATOR_ID = "authenticator_id"
    }
}
