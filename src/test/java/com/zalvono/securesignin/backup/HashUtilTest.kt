package com.zalvono.securesignin.backup

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HashUtilTest {
    @Test
    fun backupIdIsFirstEightHexDigitsOfTheKeysSha1() {
        assertNull(HashUtil.evalBackupId(null))
        assertNull(HashUtil.evalBackupId(""))
        // SHA-1("abc") = a9993e36 4706816a ba3e2571 7850c26c 9cd0d89d
        assertEquals("a9993e36", HashUtil.evalBackupId("abc"))
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtil.sha1Hash("abc"))
    }
}
