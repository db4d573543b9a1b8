/*
 * Wraps RestAssured calls for tests. initAuth sets a global base URI and preemptive basic
 * credentials. The get and post helpers send requests, attach the request and response text to the
 * Allure report and assert a 200 status. Posts use paths relative to that base URI, so initAuth
 * must run before them.
 */
package org.fenmelin

import io.restassured.RestAssured
import io.restassured.response.Response
import io.restassured.specification.RequestSpecification
import java.io.File
import java.io.FileInputStream
import org.junit.jupiter.api.Assertions
import org.fenmelin.report.adapter.allure.Attachment

object RestAssuredTest {

    /**
     * This is a getter, not a stored value, so each access starts a fresh request with JSON
     * content type and accept headers.
     */
    private val specification: RequestSpecification
        get() = RestAssured.given()
                .contentType("application/json; charset=utf-8")
                .accept("application/json")

    fun initAuth(baseUri: String, login: String, pass: String) {
        RestAssured.baseURI = baseUri
        // Preemptive basic auth sends the credentials on the first request instead of waiting for
        // a 401 challenge.
        RestAssured.authentication = RestAssured.preemptive().basic(login, pass)
    }

    private fun statusCode200(response: Response) {
        // The log runs only after the status check passes, because a non-200 status throws at
        // statusCode.
        response.then().statusCode(200).log().all()
    }

    fun httpGet(service: String, baseuri: String?): Response {
        // A null baseuri leaves the path relative, e.g. "/users", so the base URI set in
        // RestAssured (see initAuth) is used.
        val request = "${baseuri.orEmpty()}/$service"
        Attachment.attachJson("GET Request: $service", request)
        val response = RestAssured.given().get(request)
        val responsePrint = response.prettyPrint()
        Attachment.attachJson("GET Response: $service", responsePrint)
        // The test fails if the printed body contains "error" in any letter case, even when the
        // status is 200, and this check runs before the status check.
        Assertions.assertFalse(responsePrint.contains("error", ignoreCase = true), responsePrint)
        statusCode200(response)
        return response
    }

    fun httpPost(service: String, json: String): Response {
        Attachment.attachJson("POST Request: $service", json)
        println("posting...")
        val response: Response = specification
                .body(json)
                .post("/$service")
        Attachment.attachJson("POST Response: $service", response.prettyPrint())
        statusCode200(response)
        return response
    }

    fun httpPost(service: String, json: File): Response {
        Attachment.attachJson("POST Request: $service", FileInputStream(json))
        println("posting...")
        val response: Response = specification
                .body(json)
                .post("/$service")
        Attachment.attachJson("POST Response: $service", response.prettyPrint())
        statusCode200(response)
        return response
    }
}
