package org.fenmelin.utils.http

import com.sun.net.httpserver.HttpServer
import io.restassured.http.Cookie
import io.restassured.http.Cookies
import io.restassured.http.Header
import io.restassured.http.Headers
import java.io.File
import java.net.InetSocketAddress
import org.fenmelin.RestAssuredTest
import org.fenmelin.attachments
import org.fenmelin.runWithAllure
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class HttpTest {
    companion object {
        /** Answers every request with what reached it: method, path, body, auth, token header and cookie. */
        val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { exchange ->
                val answer = JSONObject()
                    .put("method", exchange.requestMethod)
                    .put("path", exchange.requestURI.path)
                    .put("body", exchange.requestBody.readBytes().decodeToString())
                    .put("auth", exchange.requestHeaders.getFirst("Authorization"))
                    .put("token", exchange.requestHeaders.getFirst("X-Token"))
                    .put("cookie", exchange.requestHeaders.getFirst("Cookie"))
                    .toString().toByteArray()
                exchange.sendResponseHeaders(if (exchange.requestURI.path.contains("missing")) 404 else 200, answer.size.toLong())
                exchange.responseBody.use { it.write(answer) }
            }
            start()
        }
        val baseUrl = "http://localhost:${server.address.port}"
    }

    class Fixture {
        private val headers = Headers(Header("X-Token", "t1"))
        private val cookies = Cookies(Cookie.Builder("session", "s1").build())
        private val file = File("target/body.json").apply { writeText("{\"from\": \"file\"}") }
        private val http = RestAssured().apply { initRestAssured(baseUrl, "user", "pass") }

        private fun JSONObject.reached(vararg expected: Pair<String, String>) =
            expected.forEach { (key, value) -> assertEquals(value, optString(key), key) }

        @Test
        fun calls() {
            val basic = "Basic dXNlcjpwYXNz"
            JSONObject(http.httpGet("users", 200).asString()).reached("method" to "GET", "path" to "/users", "auth" to basic)
            JSONObject(http.httpGet("users", headers, cookies, 200).asString()).reached("token" to "t1", "cookie" to "session=s1")
            JSONObject(http.httpPost("users", "{\"a\": 1}", 200).asString()).reached("method" to "POST", "body" to "{\"a\": 1}")
            JSONObject(http.httpPost("users", "{}", headers, cookies, 200).asString()).reached("token" to "t1", "cookie" to "session=s1")
            JSONObject(http.httpPost("users", file, 200).asString()).reached("body" to "{\"from\": \"file\"}")
            JSONObject(http.httpPost("users", file, headers, cookies, 200).asString()).reached("token" to "t1")
            JSONObject(http.httpPut("users/1", "{\"b\": 2}", 200).asString()).reached("method" to "PUT", "path" to "/users/1", "body" to "{\"b\": 2}")
            JSONObject(http.httpPut("users/1", file, headers, cookies, 200).asString()).reached("cookie" to "session=s1")
            assertThrows<AssertionError> { http.httpGet("missing", 200) }
            assertThrows<AssertionError> { http.httpPost("missing", "{}", 200) }
        }

        @Test
        fun olderCalls() {
            RestAssuredTest.initAuth(baseUrl, "user", "pass")
            JSONObject(RestAssuredTest.httpGet("users", baseUrl).asString()).reached("method" to "GET", "path" to "/users")
            JSONObject(RestAssuredTest.httpPost("users", "{\"a\": 1}").asString()).reached("method" to "POST", "body" to "{\"a\": 1}")
            JSONObject(RestAssuredTest.httpPost("users", file).asString()).reached("body" to "{\"from\": \"file\"}")
            assertThrows<AssertionError> { RestAssuredTest.httpPost("missing", "{}") }
        }
    }

    @Test
    fun `requests reach the server, bodies come back, a wrong status fails and both sides are attached`() {
        val results = runWithAllure(Fixture::class.java)
        results.values.forEach { assertEquals("passed", it.getString("status"), it.toString()) }
        val attached = results.getValue("calls").attachments()
        assertEquals("$baseUrl/users", attached.getValue("GET Request: $baseUrl/users" to "text/json"))
        assertEquals("{\"from\": \"file\"}", attached.getValue("POST Request: $baseUrl/users" to "text/json"))
        assertEquals("{\"from\": \"file\"}", JSONObject(attached.getValue("PUT Response: $baseUrl/users/1" to "text/json")).getString("body"))
        assertEquals("GET", JSONObject(attached.getValue("GET Response: $baseUrl/users" to "text/json")).getString("method"))
        val older = results.getValue("olderCalls").attachments()
        assertEquals("{\"from\": \"file\"}", older.getValue("POST Request: users" to "text/json"))
        assertEquals("POST", JSONObject(older.getValue("POST Response: users" to "text/json")).getString("method"))
    }
}
