package com.zalvono.sylibx.gdprhelper

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment

/**
 * The terms with their links, the data-collection option and two buttons. Accept stores the
 * agreement and calls back the activity; "not now" closes the activity, as the app cannot be used
 * without the agreement, and the dialog comes again at the next start.
 */
internal class GDPRDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_gdpr_layout, container, false)
        view.findViewById<TextView>(R.id.intro_content)!!.apply {
            val eula = link(R.string.eula_url_china, R.string.lib_gdpr_eula_link)
            val privacy = link(R.string.privacy_url_china, R.string.lib_gdpr_privacy_link)
            text = Html.fromHtml(getString(R.string.lib_gdpr_tos_content_cn, eula, privacy), Html.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkMovementMethod.getInstance()
        }
        val udcOption = view.findViewById<CheckBox>(R.id.description)!!.apply {
            setText(GDPRHelper.appType.udcDescResId)
            if (savedInstanceState == null) {
                isChecked = GDPRHelper.isUdcCheckedByDefault
            }
        }
        view.findViewById<View>(R.id.gdpr_agree)!!.setOnClickListener {
            val activity = requireActivity()
            val info = GDPRHelper.agree(activity, udcOption.isChecked)
            dismiss()
            (activity as? GDPRHelper.Callbacks)?.onGDPRAgreed(true, info, arguments?.getBundle(ARG_BUNDLE))
        }
        view.findViewById<View>(R.id.gdpr_skip)!!.setOnClickListener {
            val activity = requireActivity()
            Toast.makeText(activity, R.string.lib_gdpr_must_accept_to_use_app, Toast.LENGTH_LONG).show()
            dismiss()
            activity.finish()
        }
        return view
    }

    private fun link(urlResId: Int, nameResId: Int) =
        "<a href=\"${getString(urlResId)}\">${getString(nameResId)}</a>"

    companion object {
        private const val ARG_BUNDLE = "bundle"

        fun newInstance(bundle: Bundle?) = GDPRDialogFragment().apply {
            arguments = Bundle().apply { putBundle(ARG_BUNDLE, bundle) }
        }
    }
}
