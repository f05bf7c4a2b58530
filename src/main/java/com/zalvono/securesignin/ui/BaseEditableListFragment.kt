/*
 * Base list fragment that connects avatar editing and search filtering to view models.
 * onCreateView gets a fragment-scoped AvatarViewModel and an activity-scoped FilterableViewModel,
 * then observes them: avatar results go to avatarEditingItem through updateAvatar, and query
 * changes run the subclass filter. onViewCreated registers a menu provider whose search SearchView
 * writes queryText and hides the other menu items while filtering. Permission and activity results
 * reach the avatar view model before the superclass. The lateinit view models are set only in
 * onCreateView, so it must run before anything reads them; subclasses build the actual view.
 */
package com.zalvono.securesignin.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Filterable
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.zalvono.securesignin.R
import com.zalvono.securesignin.avatar.AvatarViewModel
import com.zalvono.securesignin.ui.auth.WebLoginableFragment

abstract class BaseEditableListFragment<T> : WebLoginableFragment(), Filterable {
    /**
     * Scoped to the activity, so the query and filtering flag are shared with the activity's other
     * fragments and outlive this fragment's view.
     */
    protected lateinit var filterableViewModel: FilterableViewModel
    protected lateinit var avatarViewModel: AvatarViewModel

    protected abstract fun updateAvatar(item: T, uri: Uri?)
    abstract fun scrollToTop()
    protected abstract var listener: OnListFragmentInteractionListener<T>?

    interface OnListFragmentInteractionListener<T> {
        fun onItemClick(item: T)
        fun onItemLongClick(item: T): Boolean
        fun onItemAvatarClick(item: T)
        fun onItemDeleteClick(item: T)
        fun onItemEditClick(item: T)
    }

    /**
     * Item whose avatar is being changed, set by onAvatarClick; while it is null, avatar results
     * are dropped.
     */
    protected var avatarEditingItem: T? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        avatarViewModel = ViewModelProvider(this).get(AvatarViewModel::class.java)
        filterableViewModel = ViewModelProvider(requireActivity()).get(FilterableViewModel::class.java)

        // Observers are bound to viewLifecycleOwner, so they end with the view and are added again
        // on each onCreateView without piling up.
        avatarViewModel.avatarUpdatedUri.observe(viewLifecycleOwner) { uri ->
            avatarEditingItem?.let { updateAvatar(it, uri) }
        }
        avatarViewModel.isAvatarDeleted.observe(viewLifecycleOwner) { isDeleted ->
            if (isDeleted) avatarEditingItem?.let { updateAvatar(it, null) } // delete successful then set the avatar drawable to null.
        }
        // launchCamera and pickPhoto act as requests: only a true value starts the camera or photo
        // picker, with this fragment as host.
        avatarViewModel.launchCamera.observe(viewLifecycleOwner) { launchCamera ->
            if (launchCamera) avatarViewModel.useCamera(this)
        }
        avatarViewModel.pickPhoto.observe(viewLifecycleOwner) { pickPhoto ->
            if (pickPhoto) avatarViewModel.fromPhotos(this)
        }
        filterableViewModel.queryText.observe(viewLifecycleOwner) {
            // A null query, which collapsing the search sets, is filtered as an empty string.
            filter.filter(it ?: "")
        }

        return null // subclasses create the view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addMenuProvider()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The avatar view model sees permission results before the superclass handles them.
        avatarViewModel.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        avatarViewModel.onActivityResult(requestCode, resultCode, data, this)
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun addMenuProvider() {
        // Bound to viewLifecycleOwner at RESUMED, so the provider is removed when the view is
        // destroyed.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menu.findItem(R.id.action_search)?.let { item ->
                    initSearchView(item)
                }
            }

            // Sets visibility on every menu item except exceptedItem, for example hiding all but
            // the search item while filtering.
            fun Menu.setMenuItemsVisibility(isVisible: Boolean, exceptedItem: MenuItem) {
                for (index in 0 until this.size()) {
                    val item = this.getItem(index)
                    if (item != exceptedItem) item.isVisible = isVisible
                }
            }

            override fun onPrepareMenu(menu: Menu) {
                super.onPrepareMenu(menu)
                val searchItem = menu.findItem(R.id.action_search) ?: return
                // A null flag counts as not filtering; while filtering, each re-prepare hides the
                // other items again.
                val isFiltering = filterableViewModel.isFiltering().value ?: false
                if (isFiltering) {
                    menu.setMenuItemsVisibility(false, searchItem)
                }
                // Attached again on each prepare, capturing the current menu so that collapsing
                // restores its items.
                searchItem.setOnActionExpandListener(
                    object : MenuItem.OnActionExpandListener {
                        override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                            filterableViewModel.isFiltering().value = true
                            menu.setMenuItemsVisibility(false, item)
                            return true // Return true to expand action view
                        }

                        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                            filterableViewModel.isFiltering().value = false
                            // Clearing the query makes the queryText observer run the filter with
                            // an empty string.
                            filterableViewModel.queryText.value = null // reset the text
                            menu.setMenuItemsVisibility(true, item)
                            return true // Return true to collapse action view
                        }
                    })
            }

            // Only the search item is reported as handled.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean = menuItem.itemId == R.id.action_search
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    protected fun initSearchView(item: MenuItem) {
        val searchView = item.actionView as SearchView
        // Submitting returns false and stores nothing; filtering runs only from text changes.
        searchView.imeOptions = EditorInfo.IME_ACTION_DONE
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Empty text while the fragment is hidden is dropped, so the stored query remains
                // for when it is shown again.
                if (!this@BaseEditableListFragment.isVisible && newText.isNullOrEmpty()) {
                    // ignore empty text while the fragment is not visible
                    return false
                }
                if (!item.isActionViewExpanded) {
                    // ignore text while the search view is collapsed
                    return false
                }
                // Posted so the iconified state is checked afterwards; text from an iconified view
                // is not stored.
                searchView.post {
                    if (searchView.isIconified) {
                        return@post
                    }
                    filterableViewModel.queryText.value = newText
                }
                return true
            }

        })
        // If a query is already stored, the search item is expanded and the text is put back
        // without submitting it.
        if (!filterableViewModel.queryText.value.isNullOrEmpty()) {
            searchView.post {
                val searchText = filterableViewModel.queryText.value
                item.expandActionView()
                searchView.setQuery(searchText, false)
            }
        }
    }

    protected fun onAvatarClick(item: T, hasAvatar: Boolean) {
        // Set before the view model call so that later avatar results are applied to this item.
        avatarEditingItem = item
        avatarViewModel.onAvatarClick(this, hasAvatar)
    }
}
