package com.zalvono.sylibx.sycertificatemanager.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager
import com.zalvono.sylibx.sycertificatemanager.R
import com.zalvono.sylibx.sycertificatemanager.ui.fragment.AbstractAllCertificateFragment
import com.zalvono.sylibx.sycertificatemanager.ui.fragment.AllCertificateFragment
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil

/**
 * The screen that lists the trusted certificates; tapping one shows it and lets the user remove it.
 */
abstract class AbstractCertificateManageActivity : AppCompatActivity(), AbstractAllCertificateFragment.Callback {

    /** The address whose certificate is shown as in use; blank for none. */
    abstract fun getUserInputAddress(): String

    private var containerId = View.NO_ID

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CONTAINER_ID, containerId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CertificateStorageManager.init(this)
        containerId = savedInstanceState?.getInt(KEY_CONTAINER_ID, View.NO_ID)
            ?.takeIf { it != View.NO_ID } ?: View.generateViewId()
        val container = FrameLayout(this).apply { id = containerId }
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(container.id, AllCertificateFragment.newInstance(getUserInputAddress()), FRAGMENT_TAG)
                .commitNow()
        }
    }

    override fun onShowCertificateInfo(item: CertificateItem, isTrusted: Boolean) {
        AlertDialog.Builder(this)
            .setTitle(item.address)
            .setMessage(CertificateUtil.describe(this, item))
            .setPositiveButton(R.string.sycert_close, null)
            .setNegativeButton(R.string.sycert_remove) { _, _ ->
                CertificateStorageManager.remove(item)
                (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? AbstractAllCertificateFragment)?.refresh()
            }
            .show()
    }

    companion object {
        private const val FRAGMENT_TAG = "all_certificate"
        private const val KEY_CONTAINER_ID = "container_id"
    }
}
