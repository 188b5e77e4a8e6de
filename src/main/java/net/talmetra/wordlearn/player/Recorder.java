/*
 * Records microphone audio as AMR-NB in 3GP files under the app's cache voices directory and times
 * each recording with TimeCount. record sets mStart only after the recorder has started. stop
 * reads mStart to decide whether to stop the recorder, so a stop without a successful record
 * returns a count of 0.
 */
package net.talmetra.wordlearn.player;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import net.talmetra.wordlearn.model.Record;

public class Recorder {
	public static String storagePath;
	private MediaRecorder mRecorder;
	private boolean mStart = false;
	private TimeCount mTimeCount = new TimeCount();
	private String mRecordPath, mDir;
	public Recorder(Context context){
		mDir = "data/data/"+context.getPackageName()+"/cache/voices/";
		File file = new File(mDir);
        if(!file.exists())file.mkdirs();
	}
	public void record(){
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecordPath = mDir + getFileName();
        mRecorder.setOutputFile(mRecordPath);
        // If prepare fails, the recorder is released and mStart stays false, so a later stop skips
        // the stop and release calls.
        try {
			mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			mStart = false;
			return;
		}
        mRecorder.start();
        mTimeCount.start();
        mStart = true;
	}
	
	/**
	 * The Record carries the path set by the last record call, or null if record never ran,
	 * together with the elapsed seconds as a string.
	 */
	public Record stop(){
		int count = 0;
		if(mStart){
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			count = mTimeCount.stop();
		}
		Record r = new Record(mRecordPath, ""+count);
		mStart = false;
		return r;
	}
	/**
	 * Joins the current milliseconds and a random number from 0 to 999 with no separator or
	 * extension; for example, 12345 and 42 give "1234542".
	 */
	private String getFileName(){
		long time = System.currentTimeMillis();
		int ran = new Random().nextInt(1000);
		String fileName = ""+time + ran;
		return fileName;
	}
}
