package com.zalvono.sylib.utilities.util

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AvatarColorUtilTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun nameAlwaysPicksItsPaletteColourAndNoNameTheGrey() {
        // "alice", "bob" and "admin" hash to palette slots 0, 5 and 15
        assertEquals(0xFFE53935.toInt(), AvatarColorUtil.getAvatarColor("alice", context))
        assertEquals(0xFF1E88E5.toInt(), AvatarColorUtil.getAvatarColor("bob", context))
        assertEquals(0xFF6D4C41.toInt(), AvatarColorUtil.getAvatarColor("admin", context))
        assertEquals(0xFFBDBDBD.toInt(), AvatarColorUtil.getAvatarColor(null, context))
        assertEquals(0xFFBDBDBD.toInt(), AvatarColorUtil.getAvatarColor("", context))
    }
}
