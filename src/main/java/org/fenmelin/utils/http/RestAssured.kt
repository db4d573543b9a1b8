/*
 * Sends GET, POST and PUT requests through RestAssured's static API, checks each response's status
 * code and records the request and response as report attachments. initRestAssured sets the global
 * base URI and preemptive basic credentials, so it must run before any request, because every URL
 * and log line is built from baseURI. Each public method attaches and prints the request, then
 * hands a prepared specification to tryToSendRequest. tryToSendRequest sends it, attaches the
 * pretty-printed response and asserts the expected status.
 */
package org.fenmelin.utils.http

import io.restassured.RestAssured.authentication
import io.restassured.RestAssured.baseURI
import io.restassured.RestAssured.given
import io.restassured.RestAssured.preemptive
import io.restassured.http.Cookies
import io.restassured.http.Headers
import io.restassured.response.Response
import io.restassured.specification.RequestSpecification
import java.io.File
import java.net.SocketException
import org.junit.jupiter.api.Assertions
import org.fenmelin.data.ContentType
import org.fenmelin.report.adapter.allure.Attachment

class RestAssured {
    /**
     * JSON content type and accept headers used by POST and PUT; GET requests start from a bare
     * given() instead.
     */
    private fun getSpecification(): RequestSpecification {
        return given()
            .contentType(ContentType.APP_JSON.string + "; charset=utf-8")
            .accept(ContentType.APP_JSON.string)
    }

    /**
     * Both values are static RestAssured state, so they apply to every later request in the
     * process, including those from other instances.
     */
    fun initRestAssured(baseUrl: String, login: String, pass: String) {
        baseURI = baseUrl
        authentication = preemptive().basic(login, pass)
    }

    private enum class RequestMethod {
        GET, POST, PUT
    }

    /**
     * A status that differs from the expected one fails the test through RestAssured's own
     * assertion.
     */
    private fun validateStatusCode(response: Response, expectedStatusCode: Int) {
        response
            .then()
            .statusCode(expectedStatusCode)
            .log()
            .all()
    }

    fun httpGet(url: String, expectedStatusCode: Int): Response {
        Attachment.attachJson("GET Request: ${baseURI}/$url", "$baseURI/$url")
        println("GET Request: ${baseURI}/$url")
        return tryToSendRequest(RequestMethod.GET, "$baseURI/$url", given(), expectedStatusCode)
    }

    /**
     * Same as the plain GET, but the given headers and cookies are added to the request.
     */
    fun httpGet(url: String,
                headers: Headers,
                cookies: Cookies,
                expectedStatusCode: Int): Response {
        Attachment.attachJson("GET Request: ${baseURI}/$url", "$baseURI/$url")
        println("GET Request: ${baseURI}/$url")
        return tryToSendRequest(RequestMethod.GET,
            "$baseURI/$url", given().headers(headers).cookies(cookies), expectedStatusCode)
    }

    /**
     * The attachment holds the request body rather than the URL, unlike GET.
     */
    fun httpPost(url: String, json: String, expectedStatusCode: Int): Response {
        Attachment.attachJson("POST Request: ${baseURI}/$url", json)
        println("POST Request: ${baseURI}/$url")
        return tryToSendRequest(RequestMethod.POST,
            url,
            getSpecification().body(json),
            expectedStatusCode)
    }

    fun httpPost(url: String,
                 json: String,
                 headers: Headers,
                 cookies: Cookies,
                 expectedStatusCode: Int): Response {
        Attachment.attachJson("POST Request: ${baseURI}/$url", json)
        println("POST Request: ${baseURI}/$url")
        return tryToSendRequest(RequestMethod.POST,
            url,
            getSpecification().headers(headers).cookies(cookies).body(json), expectedStatusCode)
    }

    /**
     * The file is read once for the attachment and sent again as the request body.
     */
    fun httpPost(url: String, json: File, expectedStatusCode: Int): Response {
        Attachment.attachJson("POST Request: ${baseURI}/$url", json.inputStream())
        println("POST Request: ${baseURI}/$url")
        return tryToSendRequest(RequestMethod.POST,
            url,
            getSpecification().body(json),
            expectedStatusCode)
    }

    fun httpPost(url: String,
                 json: File,
                 headers: Headers,
                 cookies: Cookies,
                 expectedStatusCode: Int): Response {
        Attachment.attachJson("POST Request: ${baseURI}/$url", json.inputStream())
        println("POST Request: ${baseURI}/$url")
        return tryToSendRequest(RequestMethod.POST,
            url,
            getSpecification().headers(headers).cookies(cookies).body(json),
            expectedStatusCode)
    }

    fun httpPut(url: String,
                json: File,
                headers: Headers,
                cookies: Cookies,
                expectedStatusCode: Int): Response {
        Attachment.attachJson("PUT Request: ${baseURI}/$url", json.inputStream())
        println("PUT Request: ${baseURI}/$url")
        return tryToSendRequest(RequestMethod.PUT,
            url,
            getSpecification().headers(headers).cookies(cookies).body(json),
            expectedStatusCode)

    }

    fun httpPut(url: String, json: String, expectedStatusCode: Int): Response {
        Attachment.attachJson("PUT Request: ${baseURI}/$url", json)
        println("PUT Request: ${baseURI}/$url")
        return tryToSendRequest(RequestMethod.PUT,
            url,
            getSpecification().body(json),
            expectedStatusCode)
    }

    /**
     * Only a SocketException is turned into a test failure; Assertions.fail never returns, and its
     * generic type lets it stand as the Response result. Any other exception propagates.
     */
    private fun tryToSendRequest(requestMethod: RequestMethod, url: String,
                                 requestSpecification: RequestSpecification,
                                 expectedStatusCode: Int): Response {
        try {
            val response = when (requestMethod) {
                RequestMethod.GET -> requestSpecification.get(url)
                // A leading "/" is added so RestAssured resolves the path against the global
                // baseURI.
                RequestMethod.POST -> requestSpecification.post("/$url")
                RequestMethod.PUT -> requestSpecification.put("/$url")
            }
            // The response is attached before the status check, so its body is recorded even when
            // the check fails.
            attachResponse(requestMethod, url, response)
            validateStatusCode(response, expectedStatusCode)
            return response
        } catch (e: SocketException) {
            return Assertions.fail<Response>(e.localizedMessage)
        }
    }

    /**
     * Only non-GET titles add baseURI, because a GET url already contains it.
     */
    private fun attachResponse(requestMethod: RequestMethod, url: String, response: Response) {
        when (requestMethod) {
            RequestMethod.GET -> Attachment.attachJson("${requestMethod.name} Response: $url",
                response.prettyPrint())

            else -> Attachment.attachJson("${requestMethod.name} Response: $baseURI/$url",
                response.prettyPrint())
        }
    }
}
