/*
 * Shows the saved OTP entries in a filterable list. A tap either copies the current code to the
 * clipboard or, in pick mode, returns the code as the activity result. An action mode lets the
 * user rename, delete, reorder and change the avatar of entries. Changes to the ViewModel's
 * listData rebuild listItems and re-run the filter, whose publishResults refills filterListItems
 * and sets isListItemUpdated, which pauses the countdown and redraws the list. While the fragment
 * is started and no action mode is open, a countdown task redraws the list on each tick; a local
 * broadcast reapplies the hide-by-default setting.
 */
package com.zalvono.securesignin.ui.otp

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.DividerItemDecoration

import com.zalvono.securesignin.Constant
import com.zalvono.securesignin.FirebaseAnalyticsUtil
import com.zalvono.securesignin.MainActivity
import com.zalvono.securesignin.R
import com.zalvono.securesignin.capture.CodeCaptureManager
import com.zalvono.securesignin.databinding.FragmentOtpBinding
import com.zalvono.securesignin.otp.OtpCountDownTask
import com.zalvono.securesignin.otp.OtpRepository
import com.zalvono.securesignin.ui.BaseEditableListFragment
import com.zalvono.securesignin.ui.BaseEditableListFragment.OnListFragmentInteractionListener
import com.zalvono.securesignin.ui.DragSwapRecyclerViewAdapter
import com.zalvono.securesignin.ui.InputDialogFragment
import com.zalvono.securesignin.ui.settings.SettingsPrefModel

import java.util.regex.Pattern

/**
 * A fragment representing a list of OTP items.
 */
class OtpFragment : BaseEditableListFragment<OtpItem>() {
    private lateinit var binding: FragmentOtpBinding
    lateinit var viewModel: OtpViewModel
    /**
     * Empty when the launching intent has no KEY_MODE extra; any value other than OTP_MODE_PICK or
     * OTP_MODE_VIEW behaves as the normal list.
     */
    private var mode = ""
    /**
     * Null while stopped; startCountDownTask replaces it and stopCountDownTask clears it, so at
     * most one task is held here.
     */
    private var countDownTask: OtpCountDownTask? = null
    private lateinit var adapter: OtpAdapter
    /**
     * Non-null only while the edit action mode is open; onStart checks it so the countdown does
     * not resume under that mode.
     */
    private var actionMode: ActionMode? = null
    override var listener: OnListFragmentInteractionListener<OtpItem>? = null
    /**
     * Uses the main looper so the delayed restart in delayCountDownTask runs on the UI thread.
     */
    private val delayHandler = Handler(Looper.getMainLooper())

    /**
     * Resolved on first use; stays null if the fragment has no context then, and setOtpToClipBoard
     * then copies nothing.
     */
    private val clipboardManager: ClipboardManager? by lazy {
        context?.let { ContextCompat.getSystemService(it, ClipboardManager::class.java) }
    }

    /**
     * Holds the exact instance added in onViewCreated so onDestroyView can remove it; stays null
     * if adding it threw.
     */
    private var navListener: NavController.OnDestinationChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Read once here, so the mode is fixed for the fragment's lifetime.
        mode = activity?.intent?.getStringExtra(KEY_MODE) ?: ""

        // create listener for onListFragmentInteractionListener
        listener = createOnListFragmentInteractionListener()

        // register BroadcastReceiver to refresh otp show by default
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                updateIsOtpHideByDefaultReceiver, IntentFilter(
                    "update_is_otp_show_by_default"
                )
            )
    }

    /**
     * Builds the callbacks that the adapter receives in onCreateView, which route taps, long
     * presses and edit, avatar and delete clicks to this fragment.
     */
    private fun createOnListFragmentInteractionListener(): OnListFragmentInteractionListener<OtpItem> {
        return object : OnListFragmentInteractionListener<OtpItem> {
            override fun onItemClick(item: OtpItem) {
                // In pick mode the code is returned as the activity result and the activity
                // finishes.
                if (mode == OTP_MODE_PICK) {
                    val intent = Intent().apply {
                        // Falls back to an empty string when no code is produced, so the result
                        // intent always carries the KEY_OTP_CODE extra.
                        val otpCode = item?.otpData?.generateCode() ?: ""
                        putExtra(KEY_OTP_CODE, otpCode)
                    }
                    activity?.let {
                        it.setResult(Activity.RESULT_OK, intent)
                        it.finish()
                    }
                } else {
                    // update item hide state
                    if (viewModel.isOtpHideByDefault().value == true) item?.isOtpHide =
                        false

                    // set code to clipboard
                    if (viewModel.isActionMode().value == false) {
                        // While action mode is on, a tap only reveals the code; copying and the
                        // analytics event happen only when a code was generated.
                        item?.otpData?.generateCode()?.let {
                            setOtpToClipBoard(it)
                            FirebaseAnalyticsUtil.logOtpCopyEvent()
                        }
                    }
                }
            }

            override fun onItemLongClick(item: OtpItem): Boolean {
                // Action mode opens only in the normal list mode and only when it is not already
                // open; returning true marks the long press as handled.
                if (mode != OTP_MODE_PICK && mode != OTP_MODE_VIEW && viewModel.isActionMode().value == false) {
                    startActionMode()
                    return true
                }

                return false
            }

            override fun onItemEditClick(item: OtpItem) {
                showInputDialog(item)
            }

            override fun onItemAvatarClick(item: OtpItem) {
                // Outside action mode, avatar clicks are ignored.
                if (viewModel.isActionMode().value == false) return
                onAvatarClick(item, item?.hasAvatar == true)
            }

            override fun onItemDeleteClick(item: OtpItem) {
                showDeleteConfirmDialog(item)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_otp, container, false
        )
        // Lets LiveData expressions in the layout follow the view's lifecycle instead of the
        // fragment's.
        binding.lifecycleOwner = viewLifecycleOwner

        // Scoped to the activity, so the instance is shared with anything else that asks the same
        // activity for OtpViewModel.
        viewModel = ViewModelProvider(requireActivity()).get(
            OtpViewModel::class.java
        )

        // Re-seeded from settings each time the view is created, so a change made while the view
        // was gone is picked up.
        viewModel.isOtpHideByDefault().value = SettingsPrefModel.isOtpHideByDefault()

        viewModel.listData.observe(viewLifecycleOwner) {
            // prepare OTP data
            viewModel.buildListItems()

            // re-apply filter
            filterableViewModel.queryText.value =
                filterableViewModel.queryText.value

            // update adapter items
            adapter.notifyDataSetChanged()

            // Checks the unfiltered listItems, so a search with no matches still shows the list
            // area rather than the empty view.
            if (viewModel.listItems.isEmpty()) {
                binding.emptyView.emptyViewWrapper.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.INVISIBLE

                // finish action mode if it's on
                actionMode?.finish()
            } else {
                binding.emptyView.emptyViewWrapper.visibility = View.INVISIBLE
                binding.recyclerView.visibility = View.VISIBLE
            }
        }

        viewModel.scrollToNewborn.observe(viewLifecycleOwner) {
            // Only a freshly added entry recorded in the repository triggers a scroll.
            if (OtpRepository.newbornData == null) return@observe
            // Posting defers the lookup until the pending list update has been handled, so the
            // position matches what the view shows.
            binding.recyclerView.post {
                val pos = viewModel.filterListItems.indexOfFirst { it.otpData == OtpRepository.newbornData }
                // Cleared before scrolling, so each new entry scrolls at most once; an entry
                // hidden by the filter gives -1 and no scroll.
                OtpRepository.newbornData = null
                if (pos >= 0) {
                    binding.recyclerView.scrollToPosition(pos)
                }
            }
        }

        // Each filter result pauses the countdown briefly before redrawing, so ticks do not redraw
        // while results are still arriving.
        filterableViewModel.isListItemUpdated().observe(viewLifecycleOwner) {
            delayCountDownTask()
            adapter.notifyDataSetChanged()
        }

        // Set the adapter
        val context = requireContext()
        // The adapter holds the same filterListItems list that publishResults clears and refills,
        // so it sees new results after each notify call.
        adapter = OtpAdapter(
            context, viewModel.filterListItems, listener
        )
        binding.recyclerView.adapter = adapter
        // Enables drag-to-swap on the list; startActionMode decides whether dragging is allowed.
        DragSwapRecyclerViewAdapter.attachTouchHelper(adapter, binding.recyclerView)

        // The divider is added only when the drawable resolves.
        ContextCompat.getDrawable(
            requireContext(), R.drawable.bg_divider
        )?.let { drawable ->
            binding.recyclerView.addItemDecoration(
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                    setDrawable(drawable)
                }
            )
        }

        // initialize empty view
        binding.viewModel = viewModel
        binding.emptyView.apply {
            title.setText(R.string.otp_empty_title)
            desc.setText(R.string.otp_empty_desc)
            button.setText(R.string.otp_add)
            icon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_empty_otp))
            // The empty view's button starts code capture, the same entry point used to add an
            // OTP.
            button.setOnClickListener {
                activity?.let {
                    CodeCaptureManager.startCaptureFromOTP(it)
                }
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findNavController throws when the fragment is not hosted by a NavController; the
        // listener is then skipped and navListener stays null.
        try {
            // Any navigation to another destination closes the edit action mode, which also saves
            // through onDestroyActionMode.
            val listener = NavController.OnDestinationChangedListener { _, _, _ ->
                actionMode?.finish()
            }
            NavHostFragment.findNavController(this).addOnDestinationChangedListener(listener)
            navListener = listener
        } catch (e: Exception) {
            // ignore if fail to add listener
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        navListener?.let {
            NavHostFragment.findNavController(this).removeOnDestinationChangedListener(it)
        }
        navListener = null
    }

    override fun onDetach() {
        super.onDetach()

        // finish the actionMode before detaching
        actionMode?.finish()
    }

    override fun onStart() {
        super.onStart()
        // While action mode is open, the countdown stays off; onDestroyActionMode starts it again.
        if (actionMode == null) startCountDownTask()
    }

    /**
     * Codes revealed by taps are hidden again whenever the fragment pauses, but only when
     * hide-by-default is on.
     */
    override fun onPause() {
        super.onPause()
        // reset all isOtpHide when fragment gone
        if (viewModel.isOtpHideByDefault().value == true) {
            viewModel.resetIsOtpHide()
            adapter.notifyDataSetChanged()
        }
    }

    override fun onStop() {
        super.onStop()
        stopCountDownTask()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // fragment instance.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(updateIsOtpHideByDefaultReceiver)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // disable edit option if the list is empty
        menu.findItem(R.id.edit)?.apply {
            // Based on the filtered list, so Edit is disabled when the current search matches
            // nothing.
            isEnabled = viewModel.filterListItems.isNotEmpty()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // open edit mode on toolbar click
        if (item.itemId == R.id.edit) {
            if (viewModel.filterListItems.isNotEmpty()) {
                startActionMode()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun scrollToTop() {
        binding.recyclerView.smoothScrollToPosition(0)
    }

    override fun updateAvatar(item: OtpItem, uri: Uri?) {
        try {
            // setAvatar may throw; the snackbar is then shown and saveData is not reached.
            item.setAvatar(requireContext(), uri)
            // An item hidden by the filter gives -1 and is not redrawn, but it is still saved. A
            // failure while setting the avatar is shown, and nothing is saved.
            viewModel.filterListItems.indexOf(item).takeIf { i -> i != -1 }?.let { i ->
                adapter.notifyItemChanged(i)
            }
            viewModel.saveData()
        } catch (e: Exception) {
            (activity as? MainActivity)?.showSnackBar(R.string.error_system)
        }
    }

    /**
     * Matches the typed text as a literal, case-insensitive substring of either the customized
     * name or the label; for example "goo" matches an entry labelled "Google". A null or empty
     * query returns listItems itself.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                val values = if (!constraint.isNullOrEmpty()) {
                    val pattern = Pattern.compile(
                        Pattern.quote(constraint.toString()),
                        Pattern.CASE_INSENSITIVE
                    )
                    viewModel.listItems.filter {
                        pattern.matcher(it.customizedName).find()
                            || pattern.matcher(it.otpData.label).find()
                    }
                } else {
                    viewModel.listItems
                }
                results.values = values
                results.count = values.size
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // A result without values leaves filterListItems unchanged.
                val values = results.values ?: return
                viewModel.filterListItems.apply {
                    clear()
                    // performFiltering only ever stores a List of OtpItem, which this cast relies
                    // on.
                    addAll(values as List<OtpItem>)
                }
                // notify to dataBinding
                filterableViewModel.isListItemUpdated().value = true
            }
        }
    }

    /**
     * The previous task is stopped first, so calling this twice does not leave two tasks
     * redrawing.
     */
    private fun startCountDownTask() {
        countDownTask?.stop()
        countDownTask = OtpCountDownTask().apply {
            listener = object : OtpCountDownTask.Listener {
                override fun onCountDown() {
                    adapter.notifyDataSetChanged()
                }
            }
        }
        countDownTask?.run()
    }

    /**
     * Each call cancels any pending restart and schedules a new one 600 ms later, so a burst of
     * filter updates keeps the countdown paused until 600 ms after the last one. If the task is
     * null, the posted restart does nothing.
     */
    private fun delayCountDownTask() {
        countDownTask?.stop()
        delayHandler.removeCallbacksAndMessages(null)
        delayHandler.postDelayed({ countDownTask?.restart() }, 600)
    }

    private fun stopCountDownTask() {
        countDownTask?.stop()
        countDownTask = null
    }

    private fun startActionMode() {
        // Decided once when the mode opens; a filter changed later during the same action mode
        // does not update it.
        adapter.setDragDisabled(filterableViewModel.isFiltered())
        viewModel.isActionMode().value = true
        actionMode = activity?.startActionMode(
            object : ActionMode.Callback {

                override fun onCreateActionMode(actionMode: ActionMode?, menu: Menu?): Boolean {
                    return true
                }

                override fun onPrepareActionMode(
                    actionMode: ActionMode?, menu: Menu?
                ): Boolean {
                    // Stops the countdown while editing and redraws so items can show their edit
                    // state, then sets the action bar title.
                    stopCountDownTask()
                    adapter.notifyDataSetChanged()
                    actionMode?.title = context?.getString(R.string.otp_edit_title)
                    return true
                }

                override fun onActionItemClicked(
                    actionMode: ActionMode?, menuItem: MenuItem?
                ): Boolean {
                    // No action items are handled; the callback only consumes the click.
                    return true
                }

                // Leaving action mode saves all edits and restarts the countdown only if the
                // fragment is still started, so a close from onDetach or onStop does not restart
                // it.
                override fun onDestroyActionMode(actionMode: ActionMode?) {
                    this@OtpFragment.actionMode = null
                    viewModel.isActionMode().value = false
                    viewModel.saveData()
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) startCountDownTask()
                }

            })
    }

    private fun showInputDialog(otpItem: OtpItem?) {
        // Skipped when the fragment is not attached, because parentFragmentManager would be
        // unavailable.
        if (!isAdded) return

        val supportFragmentManager = parentFragmentManager
        val title = getString(R.string.otp_edit_name)
        val defaultName = otpItem?.otpData?.name ?: ""
        // The issuer is shown as the hint, so clearing the name still shows where the entry comes
        // from.
        val hint = otpItem?.otpData?.issuer
        InputDialogFragment(
            t = title, defaultInput = defaultName, maxLength = Constant.OTP_NAME_MAX_LENGTH, hint = hint
        ).apply {
            setInputListener(object : InputDialogFragment.OnTextInputListener {
                override fun onTextInput(name: String) {
                    otpItem?.otpData?.apply {
                        // The name is trimmed and the modified time updated before saveData
                        // persists the change.
                        this.name = name.trim()
                        updateModifiedTime()
                    }
                    viewModel.saveData()
                }
            })
        }.show(supportFragmentManager, null)
    }

    private fun showDeleteConfirmDialog(otpItem: OtpItem?) {
        val context = context ?: return
        otpItem ?: return
        val alertDialog = AlertDialog.Builder(context).apply {
            setTitle(R.string.otp_delete_title)
            setMessage(R.string.otp_delete_desc)
            setCancelable(true)
            // Runs only after confirmation: the avatar is cleared first, the item is removed from
            // both the full and filtered lists, the data is saved, and the item is then queued for
            // deletion in the repository.
            setPositiveButton(R.string.common_remove) { _, _ ->
                otpItem.setAvatar(context, null)
                viewModel.listItems.remove(otpItem)
                viewModel.filterListItems.remove(otpItem)
                viewModel.saveData()
                OtpRepository.addToDeleteQueue(context, otpItem.otpData)
            }
            setNegativeButton(android.R.string.cancel, null)
        }.create()
        alertDialog.show()
    }

    private fun setOtpToClipBoard(code: String) {
        val clipData = ClipData.newPlainText(getString(R.string.app_name), code)
        clipboardManager?.let {
            it.setPrimaryClip(clipData)
            try {
                val msg = getString(R.string.otp_msg_copied)
                // In view mode, the message goes to OtpPickActivity's snackbar, otherwise to
                // MainActivity's; an exception while showing it is ignored, and the code stays
                // copied.
                if (mode == OTP_MODE_VIEW) {
                    (activity as? OtpPickActivity)?.showSnackBar(msg)
                } else {
                    (activity as? MainActivity)?.showSnackBar(msg)
                }
            } catch (ignore: Exception) {
            }
        }
    }

    // define BroadcastReceiver to receive IsOtpShowByDefault value
    private val updateIsOtpHideByDefaultReceiver = object : BroadcastReceiver() {
        // Reapplies the hide-by-default setting, hides any codes revealed by taps and redraws
        // every row.
        override fun onReceive(context: Context?, intent: Intent?) {
            viewModel.isOtpHideByDefault().value = SettingsPrefModel.isOtpHideByDefault()
            viewModel.resetIsOtpHide()
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Extra key under which pick mode returns the generated code in the result intent.
         */
        const val KEY_OTP_CODE = "otp_ode"
        const val KEY_MODE = "otp_mode"
        const val OTP_MODE_PICK = "pick"
        const val OTP_MODE_VIEW = "view"
        const val REQUEST_CODE_PICK = 17
        private const val TAG = "javaClass"
    }
}
