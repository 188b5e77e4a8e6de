/*
 * Records microphone audio to a file through one MediaRecorder held by a lazily created Recorder
 * singleton. start first releases any earlier recording, and release stops and frees the current
 * one.
 */
package com.norsario.scanner.utils;

import android.media.MediaRecorder;

import java.io.IOException;

public class Recorder {
	private static Recorder recorder;
	private MediaRecorder mr = null;

	private Recorder() {
	}

	public static Recorder newInstance() {
		if (recorder == null) {
			recorder = new Recorder();
		}
		return recorder;
	}

	public void start(String path) {
		try {

			release();
			mr = new MediaRecorder();
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mr.setOutputFile(path);
			if (mr != null) {
				mr.prepare();
				mr.start();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			release();
		} catch (IOException e) {
			e.printStackTrace();
			release();
		}
	}

	public void release() {
		if (mr != null) {
			// stop throws a RuntimeException when nothing valid was recorded; catching it lets
			// release still free the recorder.
			try {
				mr.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mr.release();
			mr = null;
		}
	}
}
