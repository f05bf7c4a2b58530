package com.zalvono.sylibx.ui.documents.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zalvono.securesignin.R

/**
 * Shows a document of the app: a title and a text, both string resources.
 */
class DocumentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(intent.getIntExtra(EXTRA_TITLE, 0))
        val padding = (16 * resources.displayMetrics.density).toInt()
        val text = TextView(this).apply {
            setText(intent.getIntExtra(EXTRA_TEXT, 0))
            setPadding(padding, padding, padding, padding)
        }
        setContentView(ScrollView(this).apply { addView(text) })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_TEXT = "text"

        @JvmStatic
        fun generateHelpIntent(context: Context): Intent =
            Intent(context, DocumentActivity::class.java)
                .putExtra(EXTRA_TITLE, R.string.help_document_title)
                .putExtra(EXTRA_TEXT, R.string.help_document_text)
    }
}
