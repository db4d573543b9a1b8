package org.fenmelin.utils

import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class EncoderTest {
    private fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        process.waitFor(60, TimeUnit.SECONDS)
        return output
    }

    @Test
    fun `a webm clip becomes a 720p H264 and AAC mp4 and the source is deleted`() {
        val source = File("target/run.1/clip.v1.webm").apply { parentFile.mkdirs() }
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=320x240:rate=10",
            "-f", "lavfi", "-i", "sine=duration=1", "-c:v", "libvpx", "-c:a", "libopus", source.path)

        val encoded = Encoder().encodeToMP4(source)

        assertEquals(File("target/run.1/clip.mp4"), encoded)
        assertFalse(source.exists())
        assertEquals(
            "codec_name=h264\nwidth=1280\nheight=720\ncodec_name=aac\n",
            run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height",
                "-of", "default=noprint_wrappers=1", encoded.path)
        )
    }
}
