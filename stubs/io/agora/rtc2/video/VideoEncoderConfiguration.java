// Stand-in for the Agora RTC engine's VideoEncoderConfiguration: the size, rate and bitrate that the
// local video is encoded with.
package io.agora.rtc2.video;

public class VideoEncoderConfiguration {
    public static final int STANDARD_BITRATE = 0;

    public final VideoDimensions dimensions;
    public final FRAME_RATE frameRate;
    public final int bitrate;
    public final ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }

    public static class VideoDimensions {
        public final int width;
        public final int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * There are fewer rates than Agora's FRAME_RATE, which also has 1, 7, 10 and 60 fps.
     */
    public enum FRAME_RATE { FRAME_RATE_FPS_15, FRAME_RATE_FPS_24, FRAME_RATE_FPS_30 }

    /**
     * Agora also offers fixed landscape and fixed portrait modes.
     */
    public enum ORIENTATION_MODE { ORIENTATION_MODE_ADAPTIVE }

    @Override
    public String toString() {
        return dimensions.width + "x" + dimensions.height + " " + frameRate + " bitrate=" + bitrate
                + " " + orientationMode;
    }
}
