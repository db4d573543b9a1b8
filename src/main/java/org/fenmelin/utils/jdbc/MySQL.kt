/*
 * Holds one shared MySQL connection and statement for test code; init opens them and every query
 * and update call reuses them. Each SQL request text is passed to Attachment.attachJson before
 * running. Column reads fail the test when no rows come back. init must run before any other call,
 * and rollbackLast needs an earlier update with setSavepoint set.
 */
package org.fenmelin.utils.jdbc

import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.sql.Savepoint
import java.sql.Statement

import org.junit.jupiter.api.Assertions
import org.fenmelin.report.adapter.allure.Attachment

object MySQL {

    lateinit var connection: Connection
    lateinit var statement: Statement
    lateinit var savepoint: Savepoint

    fun init(url: String, user: String, password: String, autoCommit: Boolean = true) {
        // Re-initialisation closes the previously opened connection first
        if (this::connection.isInitialized && this::statement.isInitialized)
            close()

        Class.forName("com.mysql.cj.jdbc.Driver").newInstance()
        // The connection options are appended after a "?", so url must not already carry its own
        // query part.
        connection = DriverManager.getConnection("$url?autoReconnect=true&useSSL=false", user, password)
        connection.autoCommit = autoCommit
        statement = connection.createStatement()
    }

    fun getResultSet(query: String): ResultSet {
        Attachment.attachJson("SQL Request", query)
        return statement.executeQuery(query)
    }

    fun getColumnArrayList(query: String, columnLabel: String): ArrayList<String> {
        val responseFromDb = arrayListOf<String>()
        val resultSet: ResultSet = getResultSet(query)
        while (resultSet.next())
            responseFromDb.add(resultSet.getString(columnLabel))
        assertResponseIsNotEmpty(responseFromDb)

        var s = StringBuilder()
        responseFromDb.forEach { s.append("$it\n") }
        Attachment.attachJson("SQL Response", s.toString())
        return responseFromDb
    }

    fun assertResponseIsNotEmpty(target: ArrayList<String>) {
        Assertions.assertFalse(target.isEmpty(), "SQL response is empty")
    }

    fun update(query: String, setSavepoint: Boolean = false): Int {
        Attachment.attachJson("SQL Request", query)

        if (setSavepoint)
            // Each such call replaces the stored savepoint, so only the latest can be rolled back;
            // JDBC rejects savepoints while auto-commit is on.
            savepoint = connection.setSavepoint("ROWS_UPDATED")

        val response = statement.executeUpdate(query)
        Attachment.attachJson("SQL Response", response.toString())

        return response
    }

    fun rollbackLast() {
        // Throws UninitializedPropertyAccessException if no update has set a savepoint yet.
        connection.rollback(savepoint)
    }

    private fun close() {
        connection.close()
        statement.close()
    }
}
