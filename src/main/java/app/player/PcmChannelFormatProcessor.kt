/*
 * A Media3 audio stage that widens PCM to six channels. onConfigure decides whether it runs at
 * all: when it returns NOT_SET the processor stays inactive and audio passes through untouched.
 * When active, queueInput rewrites each input frame into a 12-byte output frame at the same sample
 * rate.
 */
package app.player

import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import java.nio.ByteBuffer

/** Expands 16-bit mono or stereo PCM to six channels; the four extra channels carry silence. */
class PcmChannelFormatProcessor : BaseAudioProcessor() {

    /**
     * Four 16-bit samples of silence, all zero.
     */
    private val silencePad = ByteArray(8)

    override fun queueInput(inputBuffer: ByteBuffer) {
        val isMono = inputAudioFormat.channelCount == 1

        val frameSize = if (isMono) 2 else 4
        val outputFrameSize = 4 * 3

        // Bytes beyond the last whole frame stay in inputBuffer. For example, 400 stereo bytes
        // give 100 frames, which become 1200 output bytes.
        val frameCount = inputBuffer.remaining() / frameSize
        if (frameCount == 0) return

        val outputSize = frameCount * outputFrameSize
        val output = replaceOutputBuffer(outputSize)

        for (i in 0 until frameCount) {
            val b0 = inputBuffer.get()
            val b1 = inputBuffer.get()
            // Bytes are copied unchanged, so byte order is kept. A mono sample is then repeated
            // into the second channel.
            output.put(b0).put(b1)

            if (isMono) {
                output.put(b0).put(b1)
            } else {
                output.put(inputBuffer.get()).put(inputBuffer.get())
            }

            output.put(silencePad)
        }

        output.flip()
    }

    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        // The processor only runs while PlaybackHelper.probeSuppressed is true at configure time.
        if (!PlaybackHelper.probeSuppressed) return AudioProcessor.AudioFormat.NOT_SET
        if (inputAudioFormat.encoding != 2) return AudioProcessor.AudioFormat.NOT_SET

        val channels = inputAudioFormat.channelCount
        if (channels != 1 && channels != 2) return AudioProcessor.AudioFormat.NOT_SET

        return AudioProcessor.AudioFormat(inputAudioFormat.sampleRate, 6, 2)
    }
}
