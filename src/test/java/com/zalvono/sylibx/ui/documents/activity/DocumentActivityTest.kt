package com.zalvono.sylibx.ui.documents.activity

import android.widget.ScrollView
import com.zalvono.securesignin.R
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DocumentActivityTest {

    @Test
    fun helpIntentShowsTheHelpDocument() {
        val intent = DocumentActivity.generateHelpIntent(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(DocumentActivity::class.java, intent).setup().get()
        assertEquals(activity.getString(R.string.help_document_title), activity.title)
        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as ScrollView
        assertTrue((root.getChildAt(0) as TextView).text.startsWith("Add an account"))
    }
}
