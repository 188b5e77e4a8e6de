// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: called members only.
package com.iflytek.cloud;

/** Parameter names and values of setParameter. */
public class SpeechConstant {
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String ASR_PTT = "asr_ptt";
    public static final String ISE_CATEGORY = "category";
    /** Milliseconds of silence before speech after which an engine gives up. */
    public static final String VAD_BOS = "vad_bos";
    /** Milliseconds of silence after speech after which an evaluator ends by itself. */
    public static final String VAD_EOS = "vad_eos";
    /** Synthesis speed, 0..100. */
    public static final String SPEED = "speed";
}
