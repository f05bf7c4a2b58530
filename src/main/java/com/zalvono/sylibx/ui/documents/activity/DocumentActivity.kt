package com.zalvono.sylibx.ui.documents.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows a text document from the app's assets: its first line is the title, the rest the text.
 */
class DocumentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lines = assets.open(intent.getStringExtra(EXTRA_DOCUMENT)!!).bufferedReader().use { it.readLines() }
        title = lines.first()
        val padding = (16 * resources.displayMetrics.density).toInt()
        val text = TextView(this).apply {
            text = lines.drop(1).joinToString("\n").trim()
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
        private const val EXTRA_DOCUMENT = "document"
        private const val HELP_DOCUMENT = "documents/help.txt"

        @JvmStatic
        fun generateHelpIntent(context: Context): Intent =
            Intent(context, DocumentActivity::class.java).putExtra(EXTRA_DOCUMENT, HELP_DOCUMENT)
    }
}
