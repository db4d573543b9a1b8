/*
 * Drives a test-reporting server's REST API by running curl commands. The constructor logs in and
 * exchanges the login token for an API token, then the public methods open and close a nested tree
 * of launch, suite, test, step and nested step items, and attach logs or files to them. Each start
 * method returns the id the server assigns. The caller must pass that id to child start calls, to
 * the matching finish call and to attachments. Public request bodies are hand-built JSON
 * templates, and their responses are printed to stdout.
 */
package org.fenmelin.report.adapter.reportportal

import java.io.File
import java.net.URLEncoder

import org.json.JSONObject
import org.fenmelin.report.adapter.reportportal.data.IssueTypeLocator
import org.fenmelin.report.adapter.reportportal.data.LogLevel
import org.fenmelin.report.adapter.reportportal.data.ReportPortalStepStatus
import org.fenmelin.utils.CurlExecutor

/**
 * The constructor credentials are used only once, by init, to obtain the login token; they are not
 * kept in any other field.
 */
class ReportPortalApiLifecycle(val username: String = "superadmin", val password: String = "<password>") {
    /**
     * Base URL for every request: the login endpoints live under /uat and the reporting endpoints
     * under /api.
     */
    val localhost: String = "http://localhost:8080"
    /**
     * Path segment placed in every /api URL, so all launches, items and logs are created in this
     * one project.
     */
    val projectName: String = "SUPERADMIN_PERSONAL"
    val version: String = "v1"

    /**
     * One executor runs every curl command, including the two login calls made during
     * construction.
     */
    val curlExecutor: CurlExecutor = CurlExecutor()
    /**
     * Declared nullable, but init assigns it the non-null String returned by getAPIAccessToken, or
     * the constructor throws first; every public method sends it as the Bearer header.
     */
    var apiAccessToken: String?

    init {
        // Order matters: the API-token endpoint authenticates with the login token, so it must be
        // fetched first. Construction therefore makes two blocking network calls, and a failure in
        // either escapes from the constructor.
        val uiAccessToken: String = getUIAccessToken(username, password)
        apiAccessToken = getAPIAccessToken(uiAccessToken)
    }

     /**
      * Performs an OAuth password grant: credentials go in a form-encoded POST body, and the
      * client pair goes in HTTP basic auth via --user.
      */
     private fun getUIAccessToken(username: String, password: String): String {
        val url: String = "$localhost/uat/sso/oauth/token"
         // URLEncoder turns "a b&c" into "a+b%26c", so an ampersand or space in a credential
         // cannot split the form into extra fields.
         val command: Array<out String> = arrayOf(
             "curl",
             "--header", "Content-Type: application/x-www-form-urlencoded",
             "--request", "POST",
             "--data", "grant_type=password&username=${URLEncoder.encode(username, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}",
             "--user", "CLIENT_ID:CLIENT_SECRET",
             url
         )
         // The !! throws NullPointerException if the executor returns null, and the JSONObject
         // constructor throws JSONException if the body is not a JSON object.
         val response: String = curlExecutor.executeCommand(*command)!!
         val jsonObject: JSONObject = JSONObject(response)

         println("GET UI ACCESS:")
         println("endpoint: $url")

         // getString throws JSONException if the key is absent, so a rejected login surfaces as an
         // exception rather than a null token.
         return jsonObject.getString("access_token")
    }

    /**
     * Trades the login token for an API token with a bearer-authenticated GET. The result is read
     * from the same access_token field as the login response.
     */
    private fun getAPIAccessToken(uiAccessToken: String): String {
        val url: String = "$localhost/uat/sso/me/apitoken"
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Authorization: Bearer $uiAccessToken",
            "--request", "GET",
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!
        val jsonObject: JSONObject = JSONObject(response)

        println("GET API ACCESS:")
        println("endpoint: $url")

        return jsonObject.getString("access_token")
    }

    /**
     * Opens a launch, the root of the item tree, with fixed mode and attributes. It returns the
     * launch id that every later call for this run needs.
     */
    fun startLaunch(name: String, description: String): String {
        // Milliseconds since the epoch are written into the body as a quoted JSON string, for
        // example 1234 becomes "start_time": "1234"; the same pattern is used for every end_time
        // and time below.
        val startTime: Long = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/launch"
        // JSONObject.quote adds the surrounding quotes and escapes the text, so a name He said
        // "hi" is emitted as "He said \"hi\"". trimIndent only strips the shared indentation.
        val json: String = """
                {
                  "name": ${JSONObject.quote(name)},
                  "description": ${JSONObject.quote(description)},
                  "start_time": "$startTime",
                  "mode": "DEFAULT",
                  "attributes": [
                    {
                      "key": "build",
                      "value": "0.1"
                    },
                    {
                      "value": "test"
                    }   
                  ] 
                }
            """.trimIndent()
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: application/json",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "POST",
            "--data", json,
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!

        println("START LAUNCH:")
        println("endpoint: $url")
        println("response: $response")

        val jsonObject: JSONObject = JSONObject(response)
        // This id must be passed as launchUuid to startSuite, finishLaunch and every other item or
        // log call in the run.
        return jsonObject.getString("id")
    }

    /**
     * Closes the launch with a PUT to its finish endpoint. The response is only printed and never
     * parsed, so an error body returned by the server does not raise an exception here.
     */
    fun finishLaunch(launchUuid: String) {
        val endTime = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/launch/$launchUuid/finish"
        val json: String = """
                {
                  "end_time": "$endTime"
                }
            """.trimIndent()
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: application/json",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "PUT",
            "--data", json,
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!

        println("FINISH LAUNCH:")
        println("endpoint: $url")
        println("response: $response")
    }

    /**
     * Creates a top-level item: it posts to /item with no parent id in the path and ties itself to
     * the launch only through launch_id.
     */
    fun startSuite(launchUuid: String, name: String, description: String): String {
        val startTime = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/item"
        val json = """
                {
                  "name": ${JSONObject.quote(name)},
                  "start_time": "$startTime",
                  "type": "suite",
                  "launch_id": "$launchUuid",
                  "description": ${JSONObject.quote(description)}
                }
            """.trimIndent()
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: application/json",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "POST",
            "--data", json,
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!

        println("START SUITE:")
        println("endpoint: $url")
        println("response: $response")

        val jsonObject = JSONObject(response)
        return jsonObject.getString("id")
    }

    /**
     * All finish calls for items share one shape: a PUT to /item/{id} with end_time and launch_id.
     * Here suiteUuid selects the item to close.
     */
    fun finishSuite(launchUuid: String, suiteUuid: String) {
        val endTime = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/item/$suiteUuid"
        val json: String = """
                {
                  "end_time": "$endTime",
                  "launch_id": "$launchUuid"
                }
            """.trimIndent()
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: application/json",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "PUT",
            "--data", json,
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!

        println("FINISH SUITE:")
        println("endpoint: $url")
        println("response: $response")
    }

    /**
     * Posting to /item/{suiteUuid} instead of /item makes the new item a child of that suite.
     * startStep and startNestedStep nest the same way under a test or step id.
     */
    fun startTest(launchUuid: String, suiteUuid: String, name: String, description: String): String {
        val startTime = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/item/$suiteUuid"
        val json: String = """
                {
                  "name": ${JSONObject.quote(name)},
                  "start_time": "$startTime",
                  "type": "test",
                  "launch_id": "$launchUuid",
                  "description": ${JSONObject.quote(description)}
                }
            """.trimIndent()
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: application/json",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "POST",
            "--data", json,
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!

        println("START TEST:")
        println("endpoint: $url")
        println("response: $response")

        val jsonObject = JSONObject(response)
        return jsonObject.getString("id")
    }

    /**
     * Closes a test with the same PUT body as finishSuite, addressed by the test's own id.
     */
    fun finishTest(launchUuid: String, testUuid: String) {
        val endTime = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/item/$testUuid"
        val json: String = """
                {
                  "end_time": "$endTime",
                  "launch_id": "$launchUuid"
                }
            """.trimIndent()
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: application/json",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "PUT",
            "--data", json,
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!

        println("FINISH TEST:")
        println("endpoint: $url")
        println("response: $response")
    }

    /**
     * Creates a step as a child of the given test, and returns its id for finishStep,
     * startNestedStep and attachments.
     */
    fun startStep(launchUuid: String, testUuid: String, name: String, description: String): String {
        val startTime = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/item/$testUuid"
        val json: String = """
                {
                  "name": ${JSONObject.quote(name)},
                  "start_time": "$startTime",
                  "type": "step",
                  "launch_id": "$launchUuid",
                  "description": ${JSONObject.quote(description)}
                }
            """.trimIndent()
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: application/json",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "POST",
            "--data", json,
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!

        println("START STEP:")
        println("endpoint: $url")
        println("response: $response")

        val jsonObject: JSONObject = JSONObject(response)
        return jsonObject.getString("id")
    }

    /**
     * Besides end_time, it sends the status's name property as status and an issue object whose
     * issue_type is the locator's name property. The comment is escaped with JSONObject.quote.
     */
    fun finishStep(
        launchUuid: String,
        stepUuid: String,
        status: ReportPortalStepStatus,
        issueTypeLocator: IssueTypeLocator,
        issueComment: String = ""
    ) {
        val endTime: Long = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/item/$stepUuid"
        val json: String = """
                {
                  "end_time": "$endTime",
                  "status": "${status.name}",
                  "launch_id": "$launchUuid",
                  "issue": {
                    "issue_type": "${issueTypeLocator.name}",
                    "comment": ${JSONObject.quote(issueComment)}    
                  }
                }
            """.trimIndent()
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: application/json",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "PUT",
            "--data", json,
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!

        println("FINISH STEP:")
        println("endpoint: $url")
        println("response: $response")
    }

    /**
     * Creates a child step under an existing step, with hasStats set to false and no description.
     * Its id is meant for finishNestedStep.
     */
    fun startNestedStep(launchUuid: String, stepUuid: String, name: String): String {
        val startTime = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/item/$stepUuid"
        val json: String = """
                {
                  "name": ${JSONObject.quote(name)},
                  "start_time": "$startTime",
                  "type": "step",
                  "hasStats": false,
                  "launch_id": "$launchUuid"
                }
            """.trimIndent()
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: application/json",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "POST",
            "--data", json,
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!

        println("START NESTED STEP:")
        println("endpoint: $url")
        println("response: $response")

        val jsonObject = JSONObject(response)
        return jsonObject.getString("id")
    }

    /**
     * Closes a nested step with a status but, unlike finishStep, sends no issue object.
     */
    fun finishNestedStep(launchUuid: String, nestedStepUuid: String, status: ReportPortalStepStatus) {
        val endTime = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/item/$nestedStepUuid"
        val json: String = """
                {
                  "end_time": "$endTime",
                  "status": "${status.name}",
                  "launch_id": "$launchUuid"
                }
            """.trimIndent()
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: application/json",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "PUT",
            "--data", json,
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!

        println("FINISH NESTED STEP:")
        println("endpoint: $url")
        println("response: $response")
    }

    /**
     * Posts one log entry linked by item_id and launch_id. The message is escaped, but level is
     * placed between quotes unescaped, so it must not contain quotes or backslashes.
     */
    fun attachLogToTestItem(launchUuid: String, itemUuid: String, message: String, level: String) {
        val time = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/log"
        val json: String = """
                {
                  "launch_id": "$launchUuid",
                  "item_id": "$itemUuid",
                  "time": "$time",
                  "message": ${JSONObject.quote(message)},
                  "level": "$level"
                }
            """.trimIndent()
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: application/json",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "POST",
            "--data", json,
            url
        )
        val response: String = curlExecutor.executeCommand(*command)!!

        println("ATTACH LOG:")
        println("endpoint: $url")
        println("response: $response")
    }

    /**
     * Uploads a file as a log entry. The metadata is a one-element JSON array using itemUuid and
     * launchUuid keys. level.value is inserted without quotes, and file.name is inserted
     * unescaped.
     */
    fun attachFileToTestItem(launchUuid: String, itemUuid: String, file: File, message: String, level: LogLevel) {
        val time = System.currentTimeMillis()
        val url: String = "$localhost/api/$version/$projectName/log"
        val json: String = """
                  [{
                    "itemUuid": "$itemUuid",
                	"launchUuid": "$launchUuid",
                	"time": "$time",
                	"message": ${JSONObject.quote(message)},
                	"level": ${level.value},
                	"file": {
                	  "name": "${file.name}"
                	}
                  }]
            """.trimIndent()

        // The JSON part of the multipart request is passed to curl through a temporary file
        val jsonFile: File = File.createTempFile("temp", ".json")
        // The JSON is written to a new temporary file, and curl reads it back through the @ path
        // below. The file is deleted once executeCommand returns or throws.
        com.google.common.io.Files.write(json.toByteArray(), jsonFile)

        // Sends two form parts: json_request_part holds the metadata read from the temporary file
        // with type application/json, and file holds the upload. curl names the upload after the
        // path's last segment, which is the same file.name written into the metadata.
        val command: Array<out String> = arrayOf(
            "curl",
            "--header", "Content-Type: multipart/form-data",
            "--header", "Authorization: Bearer $apiAccessToken",
            "--request", "POST",
            "--form", "json_request_part=@${jsonFile.absolutePath};type=application/json",
            "--form", "file=@${file.path}",
            url
        )
        val response: String = try {
            curlExecutor.executeCommand(*command)!!
        } finally {
            jsonFile.delete()
        }

        // These lines run only if the request returned normally; if it threw, the temporary file
        // is still removed by the finally block.
        println("ATTACH FILE:")
        println("endpoint: $url")
        println("response: $response")
    }
}
