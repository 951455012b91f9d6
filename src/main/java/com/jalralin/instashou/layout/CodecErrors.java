/*
 * Maps numeric result codes to short readable names, with a fallback for codes not listed, and
 * builds a combined code and name form for labels. Both methods are static and keep no state, so
 * any thread can call them.
 */
package com.jalralin.instashou.layout;

/**
 * Names of the result codes of opening and saving a video, for logs and analytics labels.
 */
public final class CodecErrors {

    private CodecErrors() {
    }

    /**
     * A code that is not listed maps to "Error" followed by the number, so 1234 gives "Error1234"
     * and -1 gives "Error-1"; the name is never null.
     */
    public static String getErrorName(int code) {
        switch (code) {
            // 0 and 1 get separate names, "OK" and "Success", so a label still tells them apart.
            case 0:
                return "OK";
            case 1:
                return "Success";
            case 4353:
                return "VideoInfoFailed";
            case 4354:
                return "NoVideoInfo";
            case 4355:
                return "LoadLibrariesFailed";
            case 4356:
                return "NativeCrash";
            case 4357:
                return "VideoNotFound";
            case 4358:
                return "MusicNotFound";
            case 4608:
                return "OverlayRenderFailed";
            case 4609:
                return "NoVideoCodec";
            case 4610:
                return "InvalidVideoSize";
            case 4868:
                return "NoSpace";
            case 4869:
                return "SdCardNotMounted";
            case 5120:
                return "Released";
            case 5122:
                return "EncodeTestFailed";
            case 5168:
                return "DecodeFailed";
            case 5169:
                return "EncodeFailed";
            case 5170:
                return "EncodeLoopException";
            case 5171:
                return "VideoUpdateFailed";
            case 5383:
                return "DecodeTimeout";
            case 5384:
                return "NoParams";
            case 5385:
                return "EngineInitFailed";
            case 5386:
                return "UncaughtException";
            case 5387:
                return "SeekFailed";
            case 5643:
                return "MuxException";
            case 5644:
                return "MuxFailed";
            case 5890:
                return "InvalidParameter";
            case 6144:
                return "MuxNotReady";
            default:
                return "Error" + code;
        }
    }

    /**
     * The number goes before the name so that unknown codes still read clearly: 4868 gives
     * "4868/NoSpace" and 7 gives "7/Error7".
     */
    public static String describe(int code) {
        return code + "/" + getErrorName(code);
    }
}
