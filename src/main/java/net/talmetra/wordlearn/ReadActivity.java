/*
 * Records the learner saying the current word, scores each take with the iFlytek speech evaluator
 * when a network is available, and lists every take for replay or sharing. Pressing the record
 * button starts either the evaluator (state 1), which saves its own audio to voicePath, or a local
 * Recorder (state 0). Releasing it keeps, stops or discards the take depending on how long it
 * lasted. Each kept take becomes a Voice in voices, which the anonymous adapter renders, and an
 * evaluated take also gets a score and a matching clip from the SoundPool. One take's values sit
 * in the shared fields voicePath, voiceLenght and state, which the next press overwrites.
 */
package net.talmetra.wordlearn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.talmetra.diandu.R;
import com.talmetra.game.utils.Player;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.Recorder;
import com.norsario.scanner.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.talmetra.wordlearn.model.Word;

public class ReadActivity extends BaseActivity {
    /**
     * Created in onCreate and destroyed in onDestroy; setParams runs before each startEvaluating
     * so the audio path matches the current take.
     */
    private SpeechEvaluator mIse;
    private Word mWord;
    private ListView list;
    String TAG = "ReadActivity";
    private ArrayList<Voice> voices;
    private int index;
    private AnimationDrawable mAnimationDrawable;
    /**
     * Has no list of its own and reads voices directly, so after a take is added the code sets the
     * adapter on the ListView again to refresh the rows.
     */
    @SuppressLint("ViewHolder")
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return voices.get(position);
        }

        @Override
        public int getCount() {
            return voices.size();
        }

        // Rows are recycled through ViewHolder, so every per-row value (width, score, length label
        // and all three listeners) is applied again on each call, not only when the row is
        // inflated.
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.reader_item_view, null);
                holder.icon = (LinearLayout) convertView.findViewById(R.id.reader_text_target);
                // The width from the layout is kept so that a recycled row that last showed a long
                // take can shrink back to it.
                holder.baseWidth = holder.icon.getLayoutParams().width;

                holder.playIcon = (ImageView) holder.icon.findViewById(R.id.reader_icon);
                holder.send = convertView.findViewById(com.norsario.xueban.R.id.send);
                holder.lenght = (TextView) convertView.findViewById(R.id.reader_text_target_length);
                holder.score=(TextView) convertView.findViewById(R.id.read_score);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
            // Length is stored in milliseconds, and integer division truncates it to whole
            // seconds, e.g. 2999 ms gives 2.
            int voice_length = (int) (voices.get(position).length / 1000);
            // Takes of up to 2 s use the base width, and their label shows at least 1 s. From 3 to
            // 19 s the width is 120 dp plus 5 dp per second over 2, e.g. 10 s gives 120 + 8 × 5 =
            // 160 dp. Takes of 20 s or more are capped at 240 dp.
            if (voice_length <= 2) {
                params.width = holder.baseWidth;
                if (voice_length < 1) {
                    voice_length = 1;
                }
            } else {
                if (voice_length < 20) {
                    int width = Tools.dip2px(ReadActivity.this, 120 + (voice_length - 2) * 5);
                    params.width = width;
                } else {
                    int width = Tools.dip2px(ReadActivity.this, 240);
                    params.width = width;
                }
            }

            // The label is "N分" for an evaluated take, the placeholder for one that was not
            // scored, or empty when the evaluator returned no result text.
            holder.score.setText(voices.get(position).score);
            final ImageView play_icon = holder.playIcon;
            holder.icon.setLayoutParams(params);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The animation drawable must be set before start, because start casts the
                    // ImageView's current drawable to AnimationDrawable.
                    play_icon.setImageResource(R.drawable.play_anim);
                    start(play_icon);

                    // When playback completes, the shared animation is stopped if it is still
                    // running, and this row's icon goes back to the static volume image.
                    Player player = Player.newInstance();
                    player.registerListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            if (ad != null && ad.isRunning()) {
                                ad.stop();
                                play_icon.setImageResource(R.drawable.reader_volume);
                            }
                        }
                    });
                    String url = voices.get(position).path;
                    player.play(url);
                }
            });

            holder.send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing happens only if a file exists at the take's path; if nothing was
                    // written there, the tap does nothing.
                    File file = new File(voices.get(position).path);
                    if (file.exists()) {
                        Tools.shareFile(ReadActivity.this, file);
                    }
                }
            });

            // Returning false reports the long press as unhandled, so the view may also deliver
            // its normal click on release, which plays the take.
            holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    File file = new File(voices.get(position).path);
                    if (file.exists()) {
                        Tools.shareFile(ReadActivity.this, file);
                    }
                    return false;
                }
            });
            // Shows the whole seconds followed by a double quote, e.g. 5".
            holder.lenght.setText(voice_length + "\"");
            return convertView;
        }

        // A single animation is shared by all rows, so start stops whichever row's animation was
        // running before it starts the one on the tapped row.
        private AnimationDrawable ad;

        private void start(ImageView play_icon) {
            if (ad != null && ad.isRunning()) {
                ad.stop();
            }
            ad = (AnimationDrawable) play_icon.getDrawable();
            ad.setOneShot(false);
            ad.start();
        }
    };

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    class ViewHolder {
        private LinearLayout icon;
        private TextView lenght;
        private ImageView playIcon;
        private View send;
        private TextView score;
        private int baseWidth;
    }

    /**
     * 保存Evaluator阶段录音的目录路径
     */
    private String base_path;
    /**
     * The file for the current take is named after the number of takes already listed, e.g. the
     * third take is base_path + "/2.mp3". It is recomputed on every touch event on the record
     * button.
     */
    private String voicePath;

    /**
     * Duration in milliseconds of the last press, from touch-down to release.
     */
    private long voiceLenght;
    private long time;
    /**
     * Message code that releases the local recorder. It is sent 500 ms late after a kept or short
     * offline take, and at once on cancel.
     */
    private static final int DELAY = 1;
    private Recorder mRecorder;
    /**
     * A Handler built without a looper binds to the thread that constructs the activity, which is
     * the main thread, so the release runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAY:
                    // recorder is still null if no offline take has been made yet.
                    if (recorder != null) {
                        recorder.release();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norsario.xueban.R.layout.flash_word_activity_read);

        // Starts the speech SDK with its app id string; this has to happen before createEvaluator
        // on the next lines.
        SpeechUtility.createUtility(this, "appid=5636c6d6");
        // Directory where both the evaluator and the recorder write the numbered take files.
        base_path = FileTool.getDir(this, "/.resource_not_delete");
        mIse = SpeechEvaluator.createEvaluator(this, null);

        // initWidget reads FlashWordMainActivity.mCurrentWord, so that activity must set it before
        // this screen opens.
        initWidget();
        initSound();
    }


    @Override
    public void initWidget() {
        voices = new ArrayList<Voice>();
        mWord = FlashWordMainActivity.mCurrentWord;

        findViewById(com.norsario.xueban.R.id.btn_read_view_back).setOnClickListener(this);
        findViewById(com.norsario.xueban.R.id.btn_readview_quick_memory).setOnClickListener(this);
        findViewById(com.norsario.xueban.R.id.btn_readview_listen).setOnClickListener(this);
        findViewById(com.norsario.xueban.R.id.img_read).setOnClickListener(this);

        TextView wordTV = (TextView) findViewById(com.norsario.xueban.R.id.tv_readview_word);
        wordTV.setText(mWord.getWord());

        TextView soundTV = (TextView) findViewById(com.norsario.xueban.R.id.tv_readview_soundmark);
        soundTV.setText(mWord.getSoundmark());

        list = (ListView) findViewById(com.norsario.xueban.R.id.listview_voices);
        list.setAdapter(adapter);
        findViewById(com.norsario.xueban.R.id.start_read).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // voices grows only after a take is listed, so the down and up events of one press
                // compute the same path. A discarded take leaves its number free, so the next take
                // writes to the same file again.
                voicePath = base_path + "/" + voices.size() + ".mp3";
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: // 按下按钮
                        showDialog(DIALOG_RECORDING, null);
                        time = System.currentTimeMillis();
                        // Connectivity is checked only at touch-down. Online, the evaluator
                        // records and saves the audio itself, so the local Recorder is used only
                        // offline.
                        if (isNetworkAvailable(ReadActivity.this)) {
                            state = 1;
                            setParams(voicePath);
                            // The text to evaluate is the word under a "[word]" header, matching
                            // the read_word category set in setParams.
                            mIse.startEvaluating("[word]\n" + mWord.getWord(), null, mEvaluatorListener);
                        }else{
                            state = 0;
                            Tools.showToastShort(ReadActivity.this, "网络异常，无法测评！");
                            // A release still queued from the previous offline take is dropped
                            // first; otherwise it would fire after the new recorder is assigned
                            // and release that one.
                            handler.removeMessages(DELAY);
                            recorder = Recorder.newInstance();
                            recorder.start(voicePath);
                        }
                        break;

                    case MotionEvent.ACTION_UP: { // 松开按钮
                        dismissDialog(DIALOG_RECORDING);
                        voiceLenght = System.currentTimeMillis() - time;
                        // Presses under 800 ms are discarded: the evaluation is cancelled, or the
                        // local recorder is released without listing the file. From 800 ms on, an
                        // online take is only stopped here and is listed later by onResult or
                        // onError. An offline take is listed at once.
                        if (voiceLenght >= 800) {
                            if (state > 0) {
                                if (mIse.isEvaluating()) {
                                    mIse.stopEvaluating();// 录音结束时停止评测
                                }
                                break;
                            } else {
                                voices.add(new Voice(voicePath, voiceLenght,"未知"));
                                list.setAdapter(adapter);
                                list.setSelection(voices.size());
                                // The recorder is released 500 ms later through the handler rather
                                // than at once.
                                handler.sendEmptyMessageDelayed(DELAY, 500);
                            }
                        } else if (state > 0) {
                            mIse.cancel();
                        } else {
                            handler.sendEmptyMessageDelayed(DELAY, 500);
                        }
                    }
                    break;

                    // A cancelled gesture discards the take whatever its length, and the local
                    // recorder is released with no delay.
                    case MotionEvent.ACTION_CANCEL:
                        dismissDialog(DIALOG_RECORDING);
                        if (state > 0) {
                            mIse.cancel();
                        } else {
                            handler.sendEmptyMessage(DELAY);
                        }
                        break;

                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });

    }

    /**
     * DIALOG_RECORDING and DIALOG both equal 1, so the recording dialog shown at touch-down is
     * built by the DIALOG case. The activity keeps the dialog after it is first built, and its
     * show and dismiss listeners restart and stop the animation on each use.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG:
                dialog = makeDialog();
                break;

            case DIALOG_LOADING:
                dialog = makeLoadingDialog();
                break;
        }
        return dialog;
    }

    private Dialog makeLoadingDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog_no_background);
        View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
        TextView text = (TextView) view.findViewById(R.id.dialog_text);
        text.setText("正在加载...");
        dialog.setContentView(view);
        return dialog;
    }

    private static final int DIALOG_RECORDING = 1;

    private Dialog makeDialog() {

        View view = getLayoutInflater().inflate(R.layout.recording, null);
        final ImageView image = (ImageView) view.findViewById(R.id.recording);
        final AnimationDrawable ad = (AnimationDrawable) image.getDrawable();
        ad.setOneShot(false);
        ad.start();

        Dialog dialog = new Dialog(this, R.style.dialog_no_background);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ad != null && ad.isRunning()) {
                    ad.stop();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (ad != null && !ad.isRunning()) {
                    ad.start();
                }
            }
        });
        return dialog;
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case com.norsario.xueban.R.id.btn_read_view_back:
                finish();
                break;
            case com.norsario.xueban.R.id.btn_readview_quick_memory:
                Intent intent = new Intent(this, FlashMemoryActivity.class);
                startActivity(intent);
                break;
            case com.norsario.xueban.R.id.btn_readview_listen:
                // Plays the word's reference audio through the player inherited from BaseActivity.
                mPlayer.playUrl(mWord.getVoice(), false);
                break;
        }

    }

    /**
     * 1 while the current take goes to the evaluator, 0 while it is recorded locally. It is set at
     * touch-down and read on release and cancel.
     */
    private int state = 0;
    private boolean init = true;

    /**
     * One listed take: the audio file path, the press duration in milliseconds, and the score
     * label.
     */
    class Voice {
        public String path;
        public long length;
        public String score;

        public Voice(String path, long voiceLenght,String score) {
            this.path = path;
            this.length = voiceLenght;
            this.score = score;
        }
    }

    // 评测结果回调
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final result is handled; partial results with isLast false are ignored.
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());

                String rest = result.getResultString();
                String rat = "";
                // An empty result string still lists the take, with an empty score label and no
                // feedback sound.
                if (!TextUtils.isEmpty(rest)) {
                    XmlResultParser resultParser = new XmlResultParser();
                    Result res = resultParser.parse(rest);
                    // The total score is multiplied by 20 and truncated, and anything below 85 is
                    // pushed three times as far below 85, then clamped at 0. E.g. 4.5 gives 90,
                    // which is kept; 4.0 gives 80, then 85 − 15 = 70; 3.0 gives 60, then 10; 1.0
                    // gives 20, then −110, then 0.
                    int score = (int) (res.total_score * 20);
                    if (score < 85) {
                        score = 85 - 3 * (85 - score);
                    }
                    if (score < 0) {
                        score = 0;
                    }
                    setRating(score);

                    rat = score+"分";

                }

                // voicePath and voiceLenght still hold the values from the press that started this
                // evaluation, unless another press has replaced them since.
                voices.add(new Voice(voicePath, voiceLenght,rat));
                list.setAdapter(adapter);
                list.setSelection(voices.size());
            }
        }

        @Override
        public void onVolumeChanged(int v, byte[] data) {
            // Only logs the buffer size; the volume level v is not used.
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int type, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            Log.d(TAG, "evaluator begin");
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            Log.d(TAG, "evaluator stoped");
        }

        @Override
        public void onError(SpeechError arg0) {
            // showTip shows the description only when it is not empty.
            showTip(arg0.getPlainDescription(true));
            // The recording is listed all the same, unscored as offline.
            voices.add(new Voice(voicePath, voiceLenght, "未知"));
            list.setAdapter(adapter);
            list.setSelection(voices.size());
        }

    };

    public static final int DIALOG = 1;
    public static final int DIALOG_LOADING = 2;
    private Recorder recorder;

    private SoundPool soundPool;// 声明一个SoundPool
    private HashMap<Integer, Integer> soundMap; // 建立HashMap来存放音频流的ID

    /**
     * Six clips are loaded at priority 1 under keys 0 to 5, which are the type values play
     * accepts. SoundPool loads them asynchronously, so a clip played before its load finishes may
     * not sound.
     */
    private void initSound() {
        // 实例化SoundPool
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        // 创建HashMap对象
        soundMap = new HashMap<Integer, Integer>();
        // 将音频流载入HashMap对象中
        soundMap.put(0, soundPool.load(this, R.raw.sound1, 1)); // 加载语音一
        soundMap.put(1, soundPool.load(this, R.raw.sound2, 1)); // 加载语音二
        soundMap.put(2, soundPool.load(this, R.raw.sound3, 1)); // 加载语音三
        soundMap.put(3, soundPool.load(this, R.raw.sound4, 1)); // 加载语音四
        soundMap.put(4, soundPool.load(this, R.raw.sound5, 1)); // 加载语音五
        soundMap.put(5, soundPool.load(this, R.raw.sound6, 1)); // 加载语音六

    }

    // 播放评分音效
    private void play(int type) {
        // type must be one of the keys 0 to 5; setRating passes only 0, 2, 3 or 5.
        soundPool.play(soundMap.get(type), // 播放的音乐ID
                1, // 左声道音量
                1, // 右声道音量
                0, // 优先级，0为最低
                0, // 循环次数，0无不循环，-1无永远循环
                1); // 回放速度，值在0.5-2.0之间，1为正常速度
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);

        // Leaving the foreground releases the Recorder and finishes the Player returned by their
        // newInstance calls. The evaluator is not stopped here; it is only destroyed in onDestroy.
        Recorder.newInstance().release();
        Player.newInstance().finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
        mIse.destroy();
    }


    /**
     * Picks the feedback clip from the mapped score: above 85 gives 0, 76 to 85 gives 5, 69 to 75
     * gives 3, and 68 or less gives 2. E.g. a score of 70 plays clip 3.
     */
    private void setRating(int rat) {

        int i;
        if (rat > 85) {
            i = 0;
        } else if (rat <= 85 && rat > 75) {
            i = 5;

        } else if (rat <= 75 && rat > 68) {
            i = 3;

        } else if (rat <= 68) {
            i = 2;
        } else {
            i = 3;
        }
        play(i);

    }


    private void showTip(final String str) {
        if (!TextUtils.isEmpty(str)) {
            Tools.showToastLong(this, str);
        }
    }

    private void setParams(String path) {
        // 设置评测语种
        String lag = "en_us";
        // All parameters must be set before startEvaluating, because they apply to the evaluation
        // that starts next.
        mIse.setParameter("language", lag);
        // 设置评测题型
        mIse.setParameter("category", "read_word");

        // 设置结果等级（中文仅支持complete）
        String result_level = "complete";

        // Declares the "[word]" text passed to startEvaluating as UTF-8.
        mIse.setParameter("text_encoding", "utf-8");

        // 设置前端点、后端点静音时间（毫秒）
        mIse.setParameter("vad_bos", "5000");
        mIse.setParameter("vad_eos", "1800");

        // 设置录音超时，-1 为不限制
        mIse.setParameter("speech_timeout", "-1");

        // 设置结果等级、音频格式及音频保存路径
        mIse.setParameter("result_level", result_level);
        mIse.setParameter("audio_format", "wav");
        // The evaluator saves its recording at this path, which is how an online take gets a file
        // that the list can replay and share.
        mIse.setParameter("ise_audio_path", path);

    }


    /**
     * Returns true only when there is a connectivity service and an active network that reports
     * both isConnected and the CONNECTED state. A null at any step gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connMgr) {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (null != info) {
                if (info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

}
