/*
 * Re-encodes a video into a 1280x720, 24 fps H.264 MP4 with mono AAC audio, written next to the
 * source, and then deletes the source. encodeToMP4 first probes the input with FFprobe.
 * createBuilder turns that probe result into the FFmpeg job settings. The job then runs on the
 * calling thread before the method returns the new file.
 */
package org.fenmelin.utils

import java.io.File
import net.bramp.ffmpeg.FFmpeg
import net.bramp.ffmpeg.FFmpegExecutor
import net.bramp.ffmpeg.FFprobe
import net.bramp.ffmpeg.builder.FFmpegBuilder
import net.bramp.ffmpeg.probe.FFmpegProbeResult

/**
 * Target output size given to FFmpeg: 500 * 1000 = 500,000.
 */
private const val RESULT_VIDEO_MAX_SIZE = 500 * 1000L
private const val RESULT_VIDEO_FRAME_RATE = 24
private const val RESULT_VIDEO_WIDTH = 1280
private const val RESULT_VIDEO_HEIGHT = 720
private const val CHANNELS_AMOUNT = 1
private const val AUDIO_CODEC = "aac"
private const val VIDEO_CODEC = "libx264"
private const val AUDIO_BIT_RATE = 32768L // 32k
private const val AUDIO_SAMPLE_RATE = 48_000

class Encoder {

    fun encodeToMP4(sourceVideo: File) : File {
        println("it.path")
        println(sourceVideo.path)
        println("it.absolutePath")
        println(sourceVideo.absolutePath)
        // The file name up to its first dot, with the .mp4 extension, in the source's folder
        val encodedVideoPath = File(sourceVideo.parentFile, "${sourceVideo.name.substringBefore('.')}.mp4").path

        val ffprobe = FFprobe()
        val executor = FFmpegExecutor(FFmpeg(), ffprobe)

        val probeResult = ffprobe.probe(sourceVideo.absolutePath)

        // The listener prints once for each progress update, and prints the output path on the
        // final one; run() blocks until encoding ends.
        executor.createJob(createBuilder(probeResult, encodedVideoPath)) { progress ->
            println(if (!progress.isEnd) "[Video Encoder] Encoding..." else "[Video Encoder] Done - $encodedVideoPath")
        }.run()

        // The source is deleted only after run() returns, so an exception from the job leaves it
        // in place.
        sourceVideo.delete()
        return File(encodedVideoPath)
    }

    /**
     * Builds the job from the probe result rather than a path. overrideOutputFiles(true) lets the
     * job replace any existing file at the output path.
     */
    private fun createBuilder(probeResult: FFmpegProbeResult, output: String) : FFmpegBuilder {
        return FFmpegBuilder()
                .setInput(probeResult)
                .overrideOutputFiles(true)
                .addOutput(output)
                .setFormat("mp4")
                .setTargetSize(RESULT_VIDEO_MAX_SIZE)
                .disableSubtitle()
                .setAudioChannels(CHANNELS_AMOUNT)
                .setAudioCodec(AUDIO_CODEC)
                .setAudioSampleRate(AUDIO_SAMPLE_RATE)
                .setAudioBitRate(AUDIO_BIT_RATE)
                .setVideoCodec(VIDEO_CODEC)
                .setVideoFrameRate(RESULT_VIDEO_FRAME_RATE, 1)
                .setVideoResolution(RESULT_VIDEO_WIDTH, RESULT_VIDEO_HEIGHT)
                .setStrict(FFmpegBuilder.Strict.EXPERIMENTAL)
                .done()
    }
}
