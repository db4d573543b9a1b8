/*
 * Runs a fixture that calls every Attachment helper inside one test and compares the attachments
 * in its Allure result by name, MIME type and content. The fixture goes through the JUnit
 * launcher, so Allure's listener is active and the helpers have a test to attach to.
 */
package org.fenmelin.report.adapter.allure

import java.io.File
import org.fenmelin.attachments
import org.fenmelin.runWithAllure
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AttachmentTest {
    class Fixture {
        @Test
        fun attaches() {
            val file = File("target/attached.txt").apply { writeText("file text") }
            // attachPng takes the file's bytes as they are, so text content is still recorded as
            // image/png.
            Attachment.attachPng("png", file)
            Attachment.attachTxt("txt file", file)
            Attachment.attachTxt("txt", "some text")
            Attachment.attachJson("json", "{\"a\": 1}")
            Attachment.attachJson("json stream", "{\"b\": 2}".byteInputStream())
            // Both video helpers attach under the name 'Video' and differ only in type.
            Attachment.attachVideo(file)
            // The HTML points a video source at the host, then a /video/ path, then 'video_' with
            // the given name and .mp4.
            Attachment.attachVideoHtml("abc", "http://host")
            // These three null inputs attach nothing, so none of their names appear in the
            // expected map.
            Attachment.attachPng("no png", null)
            Attachment.attachTxt("no txt", null as String?)
            Attachment.attachJson("no json", null as String?)
        }
    }

    @Test
    fun `each attachment lands with its type and content, and null attaches nothing`() {
        val attachments = runWithAllure(Fixture::class.java).getValue("attaches").attachments()
        assertEquals(
            mapOf(
                ("png" to "image/png") to "file text",
                ("txt file" to "text/plain") to "file text",
                ("txt" to "text/plain") to "some text",
                ("json" to "text/json") to "{\"a\": 1}",
                ("json stream" to "text/json") to "{\"b\": 2}",
                ("Video" to "video/mp4") to "file text",
                ("Video" to "text/html") to "<html><body><video width='100%' height='100%' controls autoplay>" +
                    "<source src='http://host/video/video_abc.mp4' type='video/mp4'></video></body></html>"
            ), attachments
        )
    }
}
