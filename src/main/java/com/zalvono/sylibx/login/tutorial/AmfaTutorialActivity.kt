/*
 * Runs a five-page ViewPager tutorial in which the user reads an intro, enters a rescue email,
 * waits for it to be verified, and then finishes or skips. Every page inflates the same slide
 * layout, and the adapter sets it up by position. All page changes go through goNext. The activity
 * observes LiveData from BackupEmailViewModel: a countdown that starts moves to the verifying page
 * and begins polling, and a VERIFIED state that arrives while viewState is VERIFINING moves to the
 * verified page. Load errors get one retry before the tutorial is skipped, and other errors show
 * an OK-only dialog.
 */
package com.zalvono.sylibx.login.tutorial

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import com.zalvono.sylibx.login.amfa.AmfaRepositry
import com.zalvono.sylibx.login.amfa.R
import com.zalvono.sylibx.login.amfa.databinding.ActivityTutorialBinding
import com.zalvono.sylibx.login.amfa.databinding.ViewTutorialSlideBinding
import com.zalvono.sylibx.login.util.InsetUtil
import com.zalvono.sylibx.webapi.interfaces.LogInterface
import com.zalvono.sylibx.webapi.throwable.WebApiException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * This Activity displays the tutorial to introduce Amfa.
 * After entering the rescue email, the verification mail will be sent.
 */
internal class AmfaTutorialActivity : AppCompatActivity(), LogInterface {

    /**
     * Assigned first in onCreate; onBackPressed, goNext and onInputEmail all read it, so it must
     * be set before any observer or click can fire.
     */
    private lateinit var binding: ActivityTutorialBinding
    /**
     * Created lazily through the Factory with the application. The adapter also hands this same
     * instance to every slide binding, so the layouts and this activity share one state.
     */
    private val backupEmailViewModel: BackupEmailViewModel by viewModels { BackupEmailViewModel.Factory(application) }

    /**
     * The last valid address passed to setRescueEmail. onInputEmail compares against it to reuse a
     * countdown that is still running instead of submitting again.
     */
    private var inputEmail = ""
    /**
     * Counts reloads after an init failure. Once it reaches 1, the next failure's OK button skips
     * the tutorial instead of reloading.
     */
    private var initRetryTimes = 0
    /**
     * Mirrors the view model's verify state, plus VERIFINING while a countdown runs. The intro
     * button reads it to choose the next page, and the setter logs every change.
     */
    private var viewState = ViewState.UNKNOWN
        set(value) {
            Log.d(TAG, "ViewState: $value")
            field = value
        }

    /**
     * Five identical entries, one per page. An index equals a PAGE_ constant, and the array size
     * is the upper bound that goNext checks.
     */
    private val layouts by lazy {
        intArrayOf(
            R.layout.amfa_view_tutorial_slide,
            R.layout.amfa_view_tutorial_slide,
            R.layout.amfa_view_tutorial_slide,
            R.layout.amfa_view_tutorial_slide,
            R.layout.amfa_view_tutorial_slide
        )
    }

    /**
     * Only page selection matters here: the toolbar Up arrow is hidden on the intro page and shown
     * on every email page.
     */
    private val viewPagerPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            when (position) {
                PAGE_INTRO -> supportActionBar?.setDisplayHomeAsUpEnabled(false)

                PAGE_EMAIL_EMPTY,
                PAGE_EMAIL_VERIFYING,
                PAGE_EMAIL_VERIFIED,
                PAGE_EMAIL_SKIP -> supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    /**
     * The PAGE_ values are ViewPager indices and must stay in 0..4 to match the order and length
     * of layouts.
     */
    companion object {
        private const val PAGE_INTRO = 0
        private const val PAGE_EMAIL_EMPTY = 1
        private const val PAGE_EMAIL_VERIFYING = 2
        private const val PAGE_EMAIL_VERIFIED = 3
        private const val PAGE_EMAIL_SKIP = 4

        private const val URL_LEARN_MORE = "https://shortlink.example/whatisamfa"
        private const val URL_PRIVACY = "https://vendor.example/company/legal/privacy"

        /**
         * VERIFINING is set only by the countdown observer. It lets the verifyState observer tell
         * a fresh verification apart from an address that was already verified at load.
         */
        enum class ViewState {
            UNKNOWN,
            VERIFIED,
            UNVERIFIED,
            VERIFINING,
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.amfa_activity_tutorial)
        InsetUtil.addInsetsPadding(binding.root)
        setSupportActionBar(binding.toolbar)
        title = ""
        changeStatusBarToTransparent()

        // The adapter is attached before the observers are registered, so any goNext they trigger
        // finds pages to move to.
        binding.viewPager.adapter = TutorialViewPagerAdapter(this, layouts)
        binding.viewPager.addOnPageChangeListener(viewPagerPageChangeListener)

        // Null values are ignored. Only the change from VERIFINING to VERIFIED jumps pages. If
        // loadData reports VERIFIED straight away, viewState just becomes VERIFIED and the user
        // stays on the intro, whose button then leads to the verified page.
        backupEmailViewModel.verifyState.observe(this) state@{
            it ?: return@state
            if (it == BackupEmailViewModel.VerifyState.VERIFIED) {
                if (viewState == ViewState.VERIFINING) {
                    goNext(PAGE_EMAIL_VERIFIED)
                }
                viewState = ViewState.VERIFIED
            } else {
                viewState = ViewState.UNVERIFIED
            }
        }

        // A true value means a verification email countdown is running, so the page switches to
        // verifying and status polling starts. False values change nothing.
        backupEmailViewModel.isCountDowning.observe(this) state@{
            it ?: return@state
            if (it) {
                viewState = ViewState.VERIFINING
                goNext(PAGE_EMAIL_VERIFYING)
                backupEmailViewModel.startPollStatus()
            }
        }

        // Retry loading once; if it fails again, skip tutorial for this time.
        backupEmailViewModel.initException.observe(this) { e ->
            e ?: return@observe
            // Runs when OK is tapped. On the first failure, OK reloads and initRetryTimes becomes
            // 1. If the reload also fails, this dialog's OK calls skipTutorialForThisTime.
            handleException(e) _clickListener@{ _, _ ->
                if (initRetryTimes >= 1) {
                    skipTutorialForThisTime()
                } else {
                    backupEmailViewModel.loadData()
                    initRetryTimes++
                }
            }
        }

        // API or network error.
        backupEmailViewModel.exception.observe(this) { e ->
            e ?: return@observe
            // No listener is passed, so OK only closes the dialog and the current page stays.
            handleException(e)
        }

        backupEmailViewModel.toastMsg.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }

        // Load backup rescue email information.
        backupEmailViewModel.loadData()
    }

    /**
     * The toolbar Up arrow goes through the same page-based back logic, then super handles the
     * item as usual.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Back moves between pages rather than closing. On PAGE_INTRO no branch matches and super is
     * never called, so Back there does nothing.
     */
    override fun onBackPressed() {
        when (binding.viewPager.currentItem) {
            // After pressing the back, the stat goes back to the intro page.
            PAGE_EMAIL_VERIFIED -> goNext(PAGE_INTRO)
            // Polling is stopped before leaving the verifying page so it does not keep running for
            // a page that is no longer shown.
            PAGE_EMAIL_VERIFYING -> {
                backupEmailViewModel.stopPollStatus()
                goNext(PAGE_EMAIL_EMPTY)
            }

            // After pressing the back, the stat goes back to the intro page.
            PAGE_EMAIL_EMPTY -> goNext(PAGE_INTRO)

            // After pressing the back, go back to the email input page.
            PAGE_EMAIL_SKIP -> {
                goNext(PAGE_EMAIL_EMPTY)
            }
        }
    }

    /**
     * With no target it advances one page. Targets at or past layouts.size are ignored: from page
     * 4 with null, the target 5 fails 5 < 5 and nothing happens. Jumps are not animated because
     * smoothScroll is false.
     */
    private fun goNext(target: Int? = null) {
        val targetPage = target ?: binding.viewPager.currentItem + 1
        if (targetPage < layouts.size) {
            binding.viewPager.setCurrentItem(targetPage, false)
        }
    }

    /**
     * The window draws its own system bar background and makes the status bar transparent, so the
     * content can sit under it. The insets padding from onCreate keeps the content clear of it.
     */
    private fun changeStatusBarToTransparent() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Calls the repository's skip method for this run and closes, with no result set.
     */
    private fun skipTutorialForThisTime() {
        AmfaRepositry(this).setSkipAmfaForTutorial()
        finish()
    }

    /**
     * Finish the tutorial and go to app.
     */
    private fun finishTutorial() {
        // Passes null to setAmfaForTutorial and then closes the activity.
        AmfaRepositry(this).setAmfaForTutorial(null)
        finish()
    }

    /**
     * The slide binding is passed in so the error can be shown on that page's input layout. An
     * invalid address sets the error and stops there.
     */
    private fun onInputEmail(binding: ViewTutorialSlideBinding) {
        val email = binding.emailText.text.toString()
        if (!validateEmail(email)) {
            binding.emailInputLayout.error =
                getString(R.string.amfa_error_backup_email_invalid)
        } else {
            binding.emailInputLayout.error = null

            // If the countdown still counting and the email is not changed, go back to verify status.
            val isCountDowning = backupEmailViewModel.isCountDowning.value ?: false
            // If the same address is resubmitted while a countdown is still running, the page
            // returns to verifying and polling restarts without calling setRescueEmail. Otherwise
            // the address is submitted and remembered, and the page change waits for the
            // isCountDowning observer.
            if (inputEmail == email && isCountDowning) {
                // go to waiting verification page
                goNext(PAGE_EMAIL_VERIFYING)
                backupEmailViewModel.startPollStatus()
            } else {
                backupEmailViewModel.setRescueEmail(email)
                inputEmail = email
            }
        }
    }

    /**
     * Null is rejected. matches() requires the whole string to fit the platform email pattern, so
     * surrounding spaces also fail.
     */
    private fun validateEmail(input: String?): Boolean {
        input ?: return false
        return Patterns.EMAIL_ADDRESS.matcher(input).matches()
    }

    /**
     * A WebApiException code is mapped through ErrorCode.toErrorCode. If it has no mapping, or the
     * mapping gives no message, e.getMessage(this) is used. Connection, DNS and timeout failures
     * share the offline string, and anything else shows the unknown-error string.
     */
    private fun handleException(
        e: Exception,
        listener: DialogInterface.OnClickListener? = null
    ) {
        val msg = if (e is WebApiException) {
            val errorCode = BackupEmailViewModel.ErrorCode.toErrorCode(e.code)
            if (errorCode != null) errorCode.getMessage(this) ?: e.getMessage(this)
            else e.getMessage(this)
        } else {
            when (e) {
                is ConnectException, is UnknownHostException, is SocketTimeoutException -> getString(
                    R.string.error_connect_fail_offline
                )
                else -> getString(R.string.error_unknown)
            }
        }
        showAlertDialog(msg, listener = listener)
    }

    private fun String.toHtmlSpanned(): Spanned {
        // FROM_HTML_MODE_COMPACT needs API 24 or higher. The resource strings passed in are parsed
        // as HTML.
        return Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
    }

    private fun showAlertDialog(
        msg: String,
        title: String? = null,
        listener: DialogInterface.OnClickListener? = null
    ) {
        // The dialog cannot be cancelled, so it can only be closed with OK. This makes sure the
        // retry or skip listener in onCreate runs.
        val builder = AlertDialog.Builder(this)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(R.string.str_ok, listener)
        if (title != null) {
            builder.setTitle(title)
        }

        builder.create().show()
    }

    /**
     * The resource string marks the link with {0} and {1}. Example: "Read {0}policy{1} here" gives
     * a start of 5. Removing {0} gives "Read policy{1} here", so the end is 11. The final text
     * "Read policy here" gets the clickable span over [5, 11), which is "policy".
     */
    private fun buildPrivacyStatementLink(textView: TextView?) {
        textView ?: return

        val privacyLinkHeaderTag = "{0}"
        val privacyLinkFooterTag = "{1}"

        val privacyString = getString(R.string.amfa_privacy_statement)
        val linkStartIndex = privacyString.indexOf(privacyLinkHeaderTag)
        val postPrivacyStatement = privacyString.replace(privacyLinkHeaderTag, "")
        val linkEndIndex = postPrivacyStatement.indexOf(privacyLinkFooterTag)
        val finalPrivacyStatement = postPrivacyStatement.replace(privacyLinkFooterTag, "")
        // If either marker is missing, the TextView keeps its layout text and no link is added.
        if (linkStartIndex < 0 || linkEndIndex < 0) return

        val spannableStringBuilder = SpannableStringBuilder(finalPrivacyStatement)
        //Set Click event on the link part
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            // The link is drawn in colorPrimary without the underline that ClickableSpan adds by
            // default.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(this@AmfaTutorialActivity, R.color.colorPrimary)
            }

            override fun onClick(widget: View) {
                openWebPage(URL_PRIVACY)
            }
        }, linkStartIndex, linkEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.text = spannableStringBuilder
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * A null url does nothing. A flag replaces all intent flags rather than adding to them. Any
     * failure to start the activity, such as no app being able to view the URI, is caught and only
     * printed.
     */
    private fun openWebPage(url: String?, flag: Int? = null) {
        url ?: return
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            flag?.let {
                intent.flags = flag
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stateless apart from its arguments. Each page is built from scratch whenever ViewPager asks
     * for it, so the views and listeners set below are applied again every time a page is
     * recreated.
     */
    private inner class TutorialViewPagerAdapter(
        private val context: Context,
        private val layouts: IntArray
    ) : PagerAdapter() {

        override fun getCount() = layouts.size

        /**
         * The key object returned by instantiateItem is the page's root view itself, so identity
         * comparison is enough.
         */
        override fun isViewFromObject(view: View, obj: Any) = view == obj

        /**
         * The layout default is kept for any widget not mentioned in a branch. This is why some
         * branches hide btnPrimary or btnSecondary explicitly and others leave them alone.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val binding: ViewTutorialSlideBinding = DataBindingUtil.inflate(
                layoutInflater,
                layouts[position],
                container,
                false
            )

            // Needed for LiveData expressions in the slide layout to update, for example through
            // the shared viewModel.
            binding.lifecycleOwner = this@AmfaTutorialActivity
            binding.viewModel = backupEmailViewModel

            when (position) {
                PAGE_INTRO -> {
                    binding.titleText.setText(R.string.amfa_intro_title)
                    binding.descText.text = getString(R.string.amfa_intro_desc).toHtmlSpanned()
                    binding.figure.visibility = View.VISIBLE
                    binding.btnPrimary.setOnClickListener {
                        // Skips the email form when the address is already verified. Otherwise it
                        // goes to the input page.
                        if (viewState == ViewState.VERIFIED) goNext(PAGE_EMAIL_VERIFIED)
                        else goNext(PAGE_EMAIL_EMPTY)
                    }
                    binding.learnMoreText.visibility = View.VISIBLE
                    binding.learnMoreText.setOnClickListener {
                        openWebPage(URL_LEARN_MORE)
                    }
                }
                PAGE_EMAIL_EMPTY -> {
                    binding.titleText.setText(R.string.amfa_email_title)
                    binding.descText.setText(R.string.amfa_email_desc)
                    binding.tips.visibility = View.VISIBLE
                    buildPrivacyStatementLink(binding.tipsContent)
                    binding.emailInputLayout.visibility = View.VISIBLE
                    binding.btnSecondary.visibility = View.VISIBLE
                    binding.btnPrimary.setOnClickListener {
                        onInputEmail(binding)
                    }
                    binding.btnSecondary.setOnClickListener {
                        goNext(PAGE_EMAIL_SKIP)
                    }
                    // Set up after the input views are made visible, so the whole slide tree is
                    // walked and the input fields themselves are excluded.
                    addClickEventToHideSoftKeyboard(binding.root)
                }
                PAGE_EMAIL_VERIFYING -> {
                    binding.titleText.setText(R.string.amfa_email_verifying_title)
                    binding.descText.setText(R.string.amfa_email_verifying_desc)
                    binding.tips.visibility = View.VISIBLE
                    binding.btnResendEmail.visibility = View.VISIBLE
                    binding.emailCurrent.visibility = View.VISIBLE
                    binding.tipsContent.text = getString(R.string.amfa_email_verifying_tip).toHtmlSpanned()
                    // This page is left only by Back, the verified jump or the resend button, so
                    // both main buttons are hidden.
                    binding.btnPrimary.visibility = View.GONE
                    binding.btnSecondary.visibility = View.GONE

                    binding.btnResendEmail.setOnClickListener {
                        backupEmailViewModel.sendVerificationEmail()
                    }
                }
                PAGE_EMAIL_VERIFIED -> {
                    binding.titleText.setText(R.string.amfa_intro_title)
                    binding.descText.setText(R.string.amfa_email_verified_desc)
                    binding.emailCurrent.visibility = View.VISIBLE
                    binding.tips.visibility = View.VISIBLE
                    binding.tipsContent.text = getString(R.string.amfa_email_verified_tip).toHtmlSpanned()
                    // The verified and skip pages both finish through finishTutorial, so skipping
                    // the email here still ends the tutorial normally rather than skipping it for
                    // this run.
                    binding.btnPrimary.text = getString(R.string.amfa_email_verified_finish)
                    binding.btnPrimary.setOnClickListener {
                        finishTutorial()
                    }
                }
                PAGE_EMAIL_SKIP -> {
                    binding.titleText.setText(R.string.amfa_email_verify_skip_title)
                    binding.descText.text = getString(R.string.amfa_email_verify_skip_desc).toHtmlSpanned()
                    binding.btnPrimary.text = getString(R.string.amfa_email_verified_finish)
                    binding.btnPrimary.setOnClickListener {
                        finishTutorial()
                    }
                }
            }

            // PagerAdapter requires the page to be added to the container here. The root returned
            // is the key that isViewFromObject compares.
            container.addView(binding.root)

            return binding.root
        }

        /**
         * Removes the view that instantiateItem added. ViewPager calls this for pages beyond its
         * offscreen limit.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as View
            container.removeView(view)
        }

        /**
         * Hides the soft keyboard when any view other than the input fields is touched.
         */
        @SuppressLint("ClickableViewAccessibility")
        private fun addClickEventToHideSoftKeyboard(view: View) {
            // Touches on views other than text inputs hide the keyboard, and the walk goes into
            // every child of each ViewGroup.
            if (view !is EditText && view !is TextInputLayout) {
                view.setOnTouchListener { _, _ ->
                    hideSoftKeyboard(this@AmfaTutorialActivity)
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // work normally.
                    false
                }
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val innerView = view.getChildAt(i)
                    addClickEventToHideSoftKeyboard(innerView)
                }
            }
        }

        /**
         * Acts only while the keyboard is accepting text, and hides it using the window token of
         * the view that currently has focus.
         */
        private fun hideSoftKeyboard(activity: Activity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            if (imm.isAcceptingText) {
                val view = activity.currentFocus!!
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }
}
