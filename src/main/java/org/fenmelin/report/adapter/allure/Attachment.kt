/*
 * Wraps Allure.addAttachment, picking a MIME type from ContentType and a file extension for each
 * kind of content. The overloads with nullable arguments attach nothing and return null when given
 * null. The video methods take non-null arguments. The File overloads open a FileInputStream at
 * call time, and the String and InputStream overloads pass the content through as given.
 */
package org.fenmelin.report.adapter.allure

import io.qameta.allure.Allure
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import org.fenmelin.data.ContentType

object Attachment {
    /**
     * attach png
     */
    fun attachPng(title: String, file: File?) = file?.let {
        Allure.addAttachment(
            title, ContentType.PNG.string,
            FileInputStream(it), "png"
        )
    }

    /**
     * attach txt
     */
    fun attachTxt(title: String, file: File?) = file?.let {
        // The file is opened when this is called, so a missing file throws FileNotFoundException
        // here instead of producing an empty attachment.
        Allure.addAttachment(
            title, ContentType.TXT.string,
            FileInputStream(it), "txt"
        )
    }

    /**
     * attach txt
     */
    fun attachTxt(title: String, content: String?) = content?.let {
        Allure.addAttachment(
            title,
            ContentType.TXT.string, content, "txt"
        )
    }

    /**
     * attach json
     */
    fun attachJson(title: String, content: String?) = content?.let {
        Allure.addAttachment(
            title,
            ContentType.JSON.string, content, "json"
        )
    }

    /**
     * attach json
     */
    fun attachJson(title: String, input: InputStream?) = input?.let {
        // The caller's stream is handed over unchanged, so it must not have been read already.
        Allure.addAttachment(
            title,
            ContentType.JSON.string, input, "json"
        )
    }

    /**
     * Attach video as file
     */
    fun attachVideo(file: File) = Allure.addAttachment(
        "Video",
        ContentType.MP4.string, FileInputStream(file), "mp4"
    )

    /**
     * Attach video as html
     *
     * Allows to view through the Allure interface
     */
    fun attachVideoHtml(videoUUID: String, host: String) = Allure.addAttachment(
        "Video", ContentType.HTML.string,
        "<html><body><video width='100%' height='100%' controls autoplay><source src='" + host + "/video/video_" + videoUUID + ".mp4" + "' type='video/mp4'></video></body></html>", ".html"
    )
}
