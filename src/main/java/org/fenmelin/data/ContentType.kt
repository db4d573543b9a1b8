/*
 * Pairs each listed content kind with its MIME type string, exposed as string.
 */
package org.fenmelin.data

enum class ContentType(val string: String) {
    PNG("image/png"),
    MP4("video/mp4"),
    HTML("text/html"),
    TXT("text/plain"),
    JSON("text/json"),
    APP_JSON("application/json")
}
