package org.fenmelin.utils.jdbc

import org.fenmelin.attachments
import org.fenmelin.runWithAllure
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.opentest4j.AssertionFailedError

class MySQLTest {
    class Fixture {
        private val url = System.getProperty("db.url", "jdbc:mysql://localhost:3306/fenmelin")
        private val user = System.getProperty("db.user", "fenmelin")
        private val password = System.getProperty("db.password", "fenmelin")

        @Test
        fun queries() {
            MySQL.init(url, user, password)
            MySQL.update("DROP TABLE IF EXISTS items")
            MySQL.update("CREATE TABLE items (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20))")
            MySQL.connection.prepareStatement("INSERT INTO items (name) VALUES (?)").use { insert ->
                listOf("a", "b", "c").forEach { insert.setString(1, it); insert.executeUpdate() }
            }
            assertEquals(listOf("a", "b", "c"), MySQL.getColumnArrayList("SELECT name FROM items ORDER BY id", "name"))
            val empty = assertThrows<AssertionFailedError> { MySQL.getColumnArrayList("SELECT name FROM items WHERE id < 0", "name") }
            assertTrue(empty.message!!.startsWith("SQL response is empty"))
            assertEquals(3, MySQL.update("UPDATE items SET name = UPPER(name)"))

            val first = MySQL.connection
            MySQL.init(url, user, password, autoCommit = false)
            assertTrue(first.isClosed)
            assertEquals(3, MySQL.update("DELETE FROM items", setSavepoint = true))
            MySQL.rollbackLast()
            assertEquals(listOf("A", "B", "C"), MySQL.getColumnArrayList("SELECT name FROM items ORDER BY id", "name"))
        }
    }

    @Test
    fun `rows come back in order, updates count rows and roll back to the savepoint`() {
        val result = runWithAllure(Fixture::class.java).getValue("queries")
        assertEquals("passed", result.getString("status"), result.toString())
        assertEquals("A\nB\nC\n", result.attachments().getValue("SQL Response" to "text/json"))
    }
}
