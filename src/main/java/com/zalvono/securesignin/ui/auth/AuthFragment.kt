/*
 * Shows the saved authenticator entries as a list and lets the user open, rename, re-avatar,
 * reorder and delete them, choosing the tap action from each entry's status. The activity-scoped
 * AuthViewModel holds two lists: listItems, which is rebuilt when listData changes, and
 * filterListItems, which is the subset the adapter displays after the search filter runs. Row
 * events arrive through the listener built in onCreate, which must exist before onCreateView hands
 * it to the adapter. Edit mode is an ActionMode whose destroy callback saves the list. Deleting
 * removes the row at once, while logout, cookie removal and possible SNS unpairing finish in a
 * coroutine.
 */
package com.zalvono.securesignin.ui.auth

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.Filter
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.material.snackbar.Snackbar
import com.zalvono.securesignin.Constant
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.auth.AuthClient
import com.zalvono.securesignin.auth.AuthModel
import com.zalvono.securesignin.auth.AuthRepository
import com.zalvono.securesignin.auth.AuthService
import com.zalvono.securesignin.backup.BackupSettingUtil
import com.zalvono.securesignin.backup.SyncData
import com.zalvono.securesignin.capture.CodeCaptureManager
import com.zalvono.securesignin.core.ActivityExt
import com.zalvono.securesignin.core.webapi.AppCookieUtil
import com.zalvono.securesignin.databinding.FragmentAuthBinding
import com.zalvono.securesignin.sns.SNSManager
import com.zalvono.securesignin.ui.BaseEditableListFragment
import com.zalvono.securesignin.ui.BaseEditableListFragment.OnListFragmentInteractionListener
import com.zalvono.securesignin.ui.DragSwapRecyclerViewAdapter
import com.zalvono.securesignin.ui.InputDialogFragment
import com.zalvono.securesignin.ui.LoadingDialogFragment
import com.zalvono.securesignin.ui.settings.CertificationManagerActivity
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AuthFragment : BaseEditableListFragment<AuthItem>() {
    companion object {

        private const val TAG = "javaClass"
        private const val TAG_LOADING_DIALOG = "auth_loading_dialog"

        /**
         * Runs the unpair call on the IO dispatcher and passes true as its second argument only
         * for AuthService.C2 entries. A false result queues the hwId and token with
         * addToUnPairLaterList so the unpair can be tried again later. Any exception is logged and
         * not rethrown, so callers continue normally.
         */
        suspend fun unpairSNS(context: Context, authModel: AuthModel) {
            try {
                val snsManager = SNSManager(context)
                val isUnpair = withContext(Dispatchers.IO) {
                    snsManager.unPair(
                        authModel.registrationToken,
                        authModel.service == AuthService.C2)
                }
                if (!isUnpair) {
                    snsManager.addToUnPairLaterList(authModel.hwId, authModel.registrationToken)
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to unpair SNS")
                e.printStackTrace()
            }
        }
    }

    private lateinit var binding: FragmentAuthBinding
    lateinit var viewModel: AuthViewModel
    private lateinit var adapter: AuthAdapter
    /**
     * Assigned in onCreate and read in onCreateView when the adapter is built, so it has to be set
     * before the view is created.
     */
    override var listener: OnListFragmentInteractionListener<AuthItem>? = null
    /**
     * Keeps the exact instance registered in onViewCreated so that onDestroyView can remove that
     * same listener.
     */
    private var navListener: NavController.OnDestinationChangedListener? = null
    /**
     * Cached dialog reference. It may be refilled from the fragment manager by tag after
     * recreation.
     */
    private var loadingDialog: LoadingDialogFragment? = null
    /**
     * Non-null only while edit mode is active. onDestroyActionMode resets it to null, and several
     * lifecycle points call finish on it to leave edit mode.
     */
    var actionMode: ActionMode? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        listener = object : OnListFragmentInteractionListener<AuthItem> {
            override fun onItemClick(item: AuthItem) {
                if (item == null) return
                // Taps do nothing while editing, so a tap cannot open another screen in the middle
                // of an edit.
                if (viewModel.isActionMode.value == true) return
                // When offline, the tap only shakes the status bar to draw attention to it.
                if (viewModel.isNetworkUnavailable.value == true) {
                    highLightStatusBar()
                    return
                }

                // An entry without a status ignores the tap.
                val status = item.authModel.status ?: return
                // UNREACHABLE is excluded here even if isVerdictable returns true for it, so it
                // falls through to the offline snackbar branch below.
                if (status.isVerdictable() && status != AuthModel.Status.UNREACHABLE) {
                    MainActivity.startAuthDetailActivity(requireActivity(),
                        item.authModel.authenticatorId)
                } else if (status == AuthModel.Status.JUST_RESTORED) {
                    // alert device verification flow
                    with(ActivityExt) {
                        // A restored entry runs the login check only after the user confirms the
                        // verification dialog.
                        requireActivity().showAlertDialog(
                        R.string.backup_sync_verify_desc,
                        R.string.backup_sync_verify_title,
                        R.string.backup_sync_verify) { _, _ ->
                            webLoginViewModel.loginCheck(item.authModel)
                        }
                    }
                } else if (status == AuthModel.Status.NO_PERMISSION) {
                    webLoginViewModel.loginCheck(item.authModel)
                } else if (status == AuthModel.Status.UNREACHABLE) {
                    (requireActivity() as? MainActivity)?.showSnackBar(
                        getString(R.string.auth_msg_offline), Snackbar.LENGTH_SHORT)
                } else if (status == AuthModel.Status.INVALIDATE_CERTIFICATE) {
                    val activity = activity ?: return
                    val certificateItem = item.authModel.certificateItem ?: return
                    // Trusting the certificate refreshes only this authenticator by its id.
                    // Refusing trust leaves everything unchanged.
                    CertificateUtil.handleCertificateError(certificateItem,
                        object : AbstractCertificateUtil.CallBack {
                            override fun trust() {
                                // Update after trust certificate
                                (this@AuthFragment.activity as? MainActivity)?.onRefresh(
                                    item.authModel.authenticatorId)
                            }

                            override fun unTrust() {
                                // do nothing
                            }
                        }, activity, CertificationManagerActivity::class.java)
                } else if (status == AuthModel.Status.SA_PHONE_VALIDATION_REQUIRED) {
                }
            }

            override fun onItemLongClick(item: AuthItem): Boolean {
                // Edit mode starts only when isActionMode holds exactly false. A null value, like
                // true, leaves the press unconsumed.
                if (viewModel.isActionMode.value == false) {
                    startActionMode()
                    return true
                }
                return false
            }

            override fun onItemEditClick(item: AuthItem) {
                showInputDialog(item)
            }

            override fun onItemAvatarClick(item: AuthItem) {
                // Avatar clicks count only in edit mode. The second argument tells onAvatarClick
                // whether an avatar already exists.
                if (viewModel.isActionMode.value == false) return
                onAvatarClick(item, item != null && item.hasAvatar)
            }

            override fun onItemDeleteClick(item: AuthItem) {
                showDeleteConfirmDialog(item)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_auth,
            container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        // Scoped to the activity, so the same AuthViewModel instance outlives this fragment's view
        // and is shared within the activity.
        viewModel = ViewModelProvider(requireActivity())[AuthViewModel::class.java]

        val recyclerView = binding.recyclerView
        val context = requireContext()
        adapter =
            AuthAdapter(context, viewModel.filterListItems, listener)
        recyclerView.adapter = adapter

        DragSwapRecyclerViewAdapter.attachTouchHelper(adapter, recyclerView)

        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val dividerDrawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_divider)

        // The divider is added only when the drawable resolves. Otherwise the list has no
        // separators.
        if (dividerDrawable != null) {
            divider.setDrawable(dividerDrawable)
            recyclerView.addItemDecoration(divider)
        }

        // update UI
        viewModel.listData.observe(viewLifecycleOwner) {
            viewModel.buildListItems()
            // Reassigning the unchanged query re-dispatches it to queryText observers, so the
            // active search can be applied again to the rebuilt listItems.
            filterableViewModel.queryText.value = filterableViewModel.queryText.value
            adapter.notifyDataSetChanged()

            // With no entries left there is nothing to edit, so any open edit mode is also
            // finished here.
            if (viewModel.listItems.isEmpty()) {
                binding.emptyView.emptyViewWrapper.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.INVISIBLE
                actionMode?.finish()
            } else {
                binding.emptyView.emptyViewWrapper.visibility = View.INVISIBLE
                binding.recyclerView.visibility = View.VISIBLE
            }
        }

        viewModel.isNetworkUnavailable.observe(viewLifecycleOwner) {
            binding.statusBar.statusWrapper.visibility =
                if (it) View.VISIBLE else View.GONE
        }

        // publishResults sets this flag after refilling filterListItems, and this observer redraws
        // the list.
        filterableViewModel.isListItemUpdated().observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
        }

        webLoginViewModel.isProcessing.observe(viewLifecycleOwner) {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }

        binding.viewModel = viewModel
        // Pull-to-refresh calls onRefresh without an authenticator id, unlike the certificate
        // trust path, which passes one.
        binding.refreshLayout.setOnRefreshListener {
            (activity as? MainActivity)?.onRefresh()
        }
        binding.emptyView.button.setOnClickListener {
            activity?.run {
                CodeCaptureManager.startCaptureFromAuth(this)
            }
        }
        // The refresh layout is returned as the fragment's root view.
        return binding.refreshLayout
    }

    override fun onDetach() {
        super.onDetach()
        // Leaving the activity also ends edit mode, which triggers the save in
        // onDestroyActionMode.
        actionMode?.finish()
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any navigation to another destination ends edit mode.
        val navListener = NavController.OnDestinationChangedListener { _, _, _ -> actionMode?.finish() }
        findNavController().addOnDestinationChangedListener(navListener)
        this.navListener = navListener
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // Removal happens here because each onViewCreated registers a new listener on the
        // NavController.
        navListener?.run {
            findNavController().removeOnDestinationChangedListener(this)
        }
        navListener = null
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val editItem = menu.findItem(R.id.edit)
        // The edit item is disabled when no entries are shown. onOptionsItemSelected repeats this
        // check.
        editItem.isEnabled = !viewModel.filterListItems.isEmpty()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.edit) {
            if (!viewModel.filterListItems.isEmpty()) {
                startActionMode()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun scrollToTop() {
        binding.recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Refreshes only the row at its current position in the filtered list; an item absent from
     * that list gets no row refresh. The data is still saved. Any failure shows a generic error
     * snackbar instead of propagating.
     */
    override fun updateAvatar(item: AuthItem, uri: Uri?) {
        try {
            val context = requireContext()
            item.setAvatar(context, uri)
            val position = viewModel.filterListItems.indexOf(item)
            if (position != -1) {
                adapter.notifyItemChanged(position)
            }

            viewModel.saveData()
        } catch (e: Exception) {
            Log.w(TAG, "Failed to update avatar", e)
            (activity as? MainActivity)?.showSnackBar(R.string.error_system)
        }

    }

    /**
     * Per the Android Filter contract, performFiltering runs on a worker thread and publishResults
     * on the UI thread.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()

                val filteredList: List<AuthItem> =
                    if (constraint != null && constraint.isNotEmpty()) {
                        // Quoting makes the query literal, so "a.b" matches only that text and
                        // never "axb". CASE_INSENSITIVE lets "Mail" match "mail", and find accepts
                        // a match anywhere inside the name, address or account.
                        val pattern = Pattern.compile(Pattern.quote(constraint.toString()),
                            Pattern.CASE_INSENSITIVE)
                        val listItems = viewModel.listItems
                        listItems.filter {
                            pattern.matcher(it.name).find()
                                || pattern.matcher(it.authModel.address).find()
                                || pattern.matcher(it.authModel.account).find()
                        }
                    } else {
                        // A null or empty query yields the full listItems.
                        viewModel.listItems
                    }
                filterResults.values = filteredList
                filterResults.count = filteredList.size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // Null results leave the displayed list untouched.
                results.values ?: return
                val filterListItems = viewModel.filterListItems
                // The same list instance the adapter holds is cleared and refilled rather than
                // replaced.
                filterListItems.clear()
                filterListItems.addAll(results.values as List<AuthItem>)
                filterableViewModel.isListItemUpdated().value = true
            }
        }
    }

    private fun highLightStatusBar() {
        // Shifts the status text 30 pixels right and back over 500 ms with a bounce, as the
        // offline cue from item taps.
        val objectAnimator = ObjectAnimator.ofFloat(
            binding.statusBar.statusText, "translationX",
            0f, 30f, 0f)
        objectAnimator.interpolator = BounceInterpolator()
        objectAnimator.startDelay = 0
        objectAnimator.duration = 500
        objectAnimator.start()
    }

    private fun startActionMode() {
        // Dragging is disabled if a filter is active. The value is fixed when edit mode starts and
        // does not follow later filter changes.
        adapter.isDragDisabled = filterableViewModel.isFiltered
        viewModel.isActionMode.value = true
        // If the fragment has no activity, no mode starts, but isActionMode has already been set
        // to true.
        actionMode = activity?.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu?): Boolean {
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean {
                // Pull-to-refresh is off during editing and is re-enabled in onDestroyActionMode.
                binding.refreshLayout.isEnabled = false
                adapter.notifyDataSetChanged()
                mode?.title = this@AuthFragment.context?.getString(R.string.auth_edit_title)
                return true
            }

            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                return true
            }

            // Every way of ending edit mode ends up here, which re-enables refresh, clears the
            // reference, saves the list and redraws rows in their normal state.
            override fun onDestroyActionMode(mode: ActionMode) {
                binding.refreshLayout.isEnabled = true
                actionMode = null
                viewModel.isActionMode.value = false
                viewModel.saveData()
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * The hint is the current custom name, or empty when there is none, and the hostname is the
     * default text. On confirm, the trimmed text becomes the custom name, the modified time is
     * updated and the list is saved.
     */
    private fun showInputDialog(authItem: AuthItem?) {
        if (!isAdded) return
        parentFragmentManager.let {
            var hint = authItem?.authModel?.customName
            if (hint == null) {
                hint = ""
            }
            InputDialogFragment(getString(R.string.auth_edit_name),
                hint, Constant.AUTH_NAME_MAX_LENGTH, defaultText = authItem?.authModel?.hostname).apply {
                setInputListener(InputDialogFragment.OnTextInputListener { text ->
                    authItem?.authModel?.apply {
                        customName = text.trim()
                        updateModifiedTime()
                    }
                    viewModel.saveData()
                })
            }.show(it, null)
        }
    }

    private fun showDeleteConfirmDialog(authItem: AuthItem?) {
        val context = context ?: return
        authItem ?: return
        val authModel = authItem.authModel

        // The message differs depending on whether backup is enabled.
        AlertDialog.Builder(context)
            .setTitle(R.string.auth_delete_title)
            .setMessage(
                if (BackupSettingUtil.getBackupStatus().isBackupEnable) {
                    R.string.auth_delete_desc
                } else {
                    R.string.auth_delete_if_no_sync_desc
                }
            )
            .setCancelable(true)
            .setPositiveButton(R.string.common_remove) { _, _ ->
                MainScope().launch {
                    withContext(Dispatchers.IO) {
                        var authClient: AuthClient? = null
                        try {
                            // If build itself throws, authClient stays null, so neither the retry
                            // nor clearData runs. The cookie is still removed.
                            authClient = AuthClient.build(context, authModel)
                            authClient.checkAndQueryAll()
                            authClient.logout(context, authModel.authenticatorId)
                        } catch (e: Exception) {
                            // A failed query or logout is handed to retryLogoutLater instead of
                            // blocking the deletion.
                            authClient?.retryLogoutLater(context, authModel)
                        }
                        authClient?.clearData()
                        AppCookieUtil.removeCookie(context, authModel.url, authModel.account)
                    }

                    val listItems = viewModel.listItems
                    // True when no other entry shares this hwId; the deleted entry is excluded by
                    // id. For example, with A(hw1), B(hw1) and C(hw2), deleting A finds B on hw1
                    // and skips unpairing, while deleting C unpairs.
                    val shouldUnpair = listItems.all {
                        it.authModel.authenticatorId == authModel.authenticatorId
                            || it.authModel.hwId != authModel.hwId
                    }
                    if (!shouldUnpair) return@launch
                    unpairSNS(context, authModel)
                }

                // Clears the avatar and removes the entry from both lists before saving, so the
                // stored data no longer contains it.
                authItem.setAvatar(context, null)
                viewModel.listItems.remove(authItem)
                viewModel.filterListItems.remove(authItem)
                viewModel.saveData()
                // Also queues the model with AuthRepository.addToDeleteQueue and sends an
                // "update_cookie" local broadcast after the cookie change.
                AuthRepository.addToDeleteQueue(context, authItem.authModel)
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("update_cookie"))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .show()
    }

    private fun showLoadingDialog() {
        // The dialog is looked up by tag first, so an instance restored by the fragment manager
        // after recreation is reused. Nothing is shown twice while one is already added.
        if (loadingDialog == null) {
            loadingDialog = parentFragmentManager
                .findFragmentByTag(TAG_LOADING_DIALOG) as LoadingDialogFragment?
        }
        if (loadingDialog?.isAdded == true) {
            return
        }

        if (loadingDialog == null) {
            val loadingMessage = getString(R.string.loading)
            // Cancelling the dialog calls cancelLogin on the web login view model.
            loadingDialog = LoadingDialogFragment().apply {
                setMessage(loadingMessage)
                isCancelable = true
                setOnCancelListener {
                    webLoginViewModel.cancelLogin()
                }
            }
        }
        loadingDialog?.show(parentFragmentManager, TAG_LOADING_DIALOG)
    }

    /**
     * Looks the dialog up by tag first so that one restored after recreation can also be
     * dismissed. The reference is kept, so the next showLoadingDialog shows this same instance
     * again.
     */
    private fun dismissLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = parentFragmentManager
                .findFragmentByTag(TAG_LOADING_DIALOG) as LoadingDialogFragment?
        }
        if (loadingDialog != null) {
            // dismissAllowingStateLoss also works after the fragment's state has been saved.
            loadingDialog?.dismissAllowingStateLoss()
        }
    }
}
