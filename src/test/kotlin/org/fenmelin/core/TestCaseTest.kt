/*
 * Checks how a TestCase fills its fields from data files and from a properties file. The Login
 * fixture uses JvmField so that its properties are plain public Java fields. Every field starts as
 * null, so any field left unmatched stays null.
 */
package org.fenmelin.core

import java.io.File
import org.fenmelin.data.DataFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TestCaseTest {
    class Login : TestCase {
        @JvmField var usersFile: File? = null
        @JvmField var USERS_BACKUP: File? = null
        @JvmField var ordersFile: File? = null
        @JvmField var user: String? = null
        @JvmField var password: String? = null
        @JvmField var role: String? = null
        override fun begin() {}
    }

    @Test
    fun `data files go to every field holding the prefix`() {
        val users = File("users.csv")
        val orders = File("orders.csv")
        // The 'users' file goes to both usersFile and USERS_BACKUP, so the match ignores case; the
        // 'order' prefix matches ordersFile.
        val login = Login().initFieldsByDataFiles(DataFile(users, "users"), DataFile(orders, "order")) as Login
        assertEquals(users, login.usersFile)
        assertEquals(users, login.USERS_BACKUP)
        assertEquals(orders, login.ordersFile)
    }

    @Test
    fun `property values go to the fields named by their keys`() {
        // After loading, user holds 'admin' even though the file also has 'User=other' on a later
        // line; role has no key and stays null.
        val file = File("target/login-case.properties").apply { writeText("user=admin\npassword=secret\nUser=other\n") }
        val login = Login().initFieldsByPropertyFile(file) as Login
        assertEquals("admin", login.user)
        assertEquals("secret", login.password)
        assertNull(login.role)
    }
}
