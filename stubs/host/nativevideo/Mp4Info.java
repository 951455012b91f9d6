// Part of the stand-in for the native video library (see ShadowVideoEditor): reads the facts of an
// MP4 file from its boxes (moov: mvhd, and per track tkhd, mdhd, hdlr, stsd, stts). The media
// store stand-in (mediastore.DeviceMediaStore) reads the videos' durations with it too.
package nativevideo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public final class Mp4Info {
    public double duration;      // seconds
    int width;
    int height;
    int rotation;         // degrees, 0..359
    String videoCodec;
    String audioCodec;
    float fps;

    private String trackHandler;
    private int trackWidth;
    private int trackHeight;
    private int trackRotation;
    private long trackTimescale;
    private long trackDuration;
    private String trackCodec;
    private long trackSamples;

    /**
     * Throws IOException when the file is no MP4 with a video track.
     */
    public static Mp4Info read(File file) throws IOException {
        Mp4Info info = new Mp4Info();
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long pos = 0;
            long length = raf.length();
            while (pos + 8 <= length) {
                raf.seek(pos);
                long size = raf.readInt() & 0xffffffffL;
                int type = raf.readInt();
                int header = 8;
                if (size == 1) {
                    size = raf.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = length - pos;
                }
                if (size < header) {
                    break;
                }
                if (type == fourcc("moov")) {
                    byte[] moov = new byte[(int) (size - header)];
                    raf.readFully(moov);
                    info.parse(ByteBuffer.wrap(moov));
                    break;
                }
                pos += size;
            }
        }
        if (info.videoCodec == null) {
            throw new IOException("no MP4 video track in " + file);
        }
        return info;
    }

    private void parse(ByteBuffer buf) {
        while (buf.remaining() >= 8) {
            int start = buf.position();
            long size = buf.getInt() & 0xffffffffL;
            int type = buf.getInt();
            if (size == 1) {
                size = buf.getLong();
            } else if (size == 0) {
                size = buf.remaining() + (buf.position() - start);
            }
            int end = (int) Math.min(start + size, buf.limit());
            if (size < 8) {
                return;
            }
            ByteBuffer box = (ByteBuffer) buf.duplicate().limit(end);
            String name = name(type);
            switch (name) {
                case "trak":
                    trackHandler = null;
                    trackCodec = null;
                    parse(box);
                    endTrack();
                    break;
                case "mdia":
                case "minf":
                case "stbl":
                    parse(box);
                    break;
                case "mvhd": {
                    int version = box.get() & 0xff;
                    skip(box, 3 + (version == 1 ? 16 : 8));
                    long timescale = box.getInt() & 0xffffffffL;
                    long d = version == 1 ? box.getLong() : box.getInt() & 0xffffffffL;
                    duration = timescale > 0 ? (double) d / timescale : 0;
                    break;
                }
                case "tkhd": {
                    int version = box.get() & 0xff;
                    skip(box, 3 + (version == 1 ? 32 : 20) + 8 + 8);
                    int a = box.getInt();
                    int b = box.getInt();
                    skip(box, 28);
                    trackWidth = box.getInt() >> 16;
                    trackHeight = box.getInt() >> 16;
                    int degrees = (int) Math.round(Math.toDegrees(Math.atan2(b, a)));
                    trackRotation = (degrees + 360) % 360;
                    break;
                }
                case "mdhd": {
                    int version = box.get() & 0xff;
                    skip(box, 3 + (version == 1 ? 16 : 8));
                    trackTimescale = box.getInt() & 0xffffffffL;
                    trackDuration = version == 1 ? box.getLong() : box.getInt() & 0xffffffffL;
                    break;
                }
                case "hdlr":
                    skip(box, 8);
                    trackHandler = name(box.getInt());
                    break;
                case "stsd":
                    skip(box, 8 + 4);
                    trackCodec = name(box.getInt());
                    break;
                case "stts": {
                    skip(box, 4);
                    int entries = box.getInt();
                    trackSamples = 0;
                    for (int i = 0; i < entries; i++) {
                        trackSamples += box.getInt() & 0xffffffffL;
                        box.getInt();
                    }
                    break;
                }
                default:
                    break;
            }
            buf.position(end);
        }
    }

    private void endTrack() {
        if ("vide".equals(trackHandler) && videoCodec == null) {
            videoCodec = codecName(trackCodec);
            width = trackWidth;
            height = trackHeight;
            rotation = trackRotation;
            if (trackTimescale > 0 && trackDuration > 0) {
                fps = (float) (trackSamples * (double) trackTimescale / trackDuration);
            }
        } else if ("soun".equals(trackHandler) && audioCodec == null) {
            audioCodec = codecName(trackCodec);
        }
    }

    private static String codecName(String fourcc) {
        if (fourcc == null) {
            return "unknown";
        }
        switch (fourcc) {
            case "avc1":
            case "avc3":
                return "h264";
            case "hvc1":
            case "hev1":
                return "hevc";
            case "mp4v":
                return "mpeg4";
            case "mp4a":
                return "aac";
            default:
                return fourcc.trim();
        }
    }

    private static void skip(ByteBuffer buf, int n) {
        buf.position(buf.position() + n);
    }

    private static int fourcc(String s) {
        return (s.charAt(0) << 24) | (s.charAt(1) << 16) | (s.charAt(2) << 8) | s.charAt(3);
    }

    private static String name(int type) {
        return new String(new char[]{(char) ((type >> 24) & 0xff), (char) ((type >> 16) & 0xff),
                (char) ((type >> 8) & 0xff), (char) (type & 0xff)});
    }
}
