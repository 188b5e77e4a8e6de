/*
 * Runs a voice chat screen: recognized speech from the voice widget goes through handlerMessage,
 * which answers by playing a local or online clip, speaking text through BearHelper, opening
 * another activity or handing the text to a robot chat. Completion callbacks from XuebanPlayer and
 * BearHelper use the integer tag each playback was started with to decide what follows, usually
 * restarting listening. stopSpeakAnim re-arms a 30-second idle message on freeHandler, and when it
 * fires playFree steps through a server-supplied list of tips, each followed by its content.
 * Animal names used for matching are loaded in onCreate from a cache file or the network into a
 * static list shared with Main.
 */
package com.norsario.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechUtility;
import com.norsario.scanner.act.MyWebView;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.ActAnimal;
import com.norsario.ui.act.CameraActivity;
import com.norsario.ui.act.Launcher;
import com.norsario.ui.act.MusicActivity;
import com.norsario.ui.act.RecordAnimView;
import com.norsario.ui.data.AnimalBase;
import com.norsario.ui.data.AnimalData;
import com.norsario.ui.data.SongContent;
import com.norsario.ui.data.SongContentBase;
import com.norsario.ui.data.SongData;
import com.norsario.ui.data.SongLists;
import com.norsario.ui.data.SongRoot;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.AutoContent;
import com.norsario.xueban.entity.AutoContentBase;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.service.BearHelper;
import com.norsario.xueban.service.LocationService;
import com.norsario.xueban.service.PoetryService;
import com.norsario.xueban.utils.FileCache;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.utils.TTSHelper;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talmetra.wordlearn.util.NetworkConnections;

import org.apache.http.Header;

/**
 * Toggles two views: record_contaienr is shown while listening and music_container while the bear
 * is talking. Most state here, such as the idle queue, counters and flag, is touched on the main
 * thread through callbacks and freeHandler.
 */
public class ChatFragment extends Fragment {

    /**
     * Set to true in onDestroyView; nothing in this class sets it back to false.
     */
    public static boolean destroy = false;
    /**
     * Endpoint for the idle-play list; playFree requests it once every entry in autoContents has
     * been used.
     */
    private final String FREE_URL = "http://api.chatbear.example:8080/ilesson-bear/AutoServlet";
    private ImageView imageView;
    public TTSHelper mTts;
    public IfeyVoiceWidget ifeyBtn;
    /**
     * Maps a contact name to a phone number for callPhone, which dials the entry whose key is most
     * similar to the spoken name. While the map is empty, no number is found and the "not found"
     * toast is shown.
     */
    private Map<String, String> contactMap = new HashMap<>();
    public LocationService locationService;
    /**
     * True while the key-event receiver is registered; init and onResume set it when they
     * register.
     */
    boolean flag = true;
    private static String mCity;
    private PoetryService poetryService;
    /**
     * Base for playCMDOnLine: the clip name and ".mp3" are appended, so "wenmingzi" becomes
     * QUESTIONS + "wenmingzi.mp3".
     */
    public static final String QUESTIONS = "http://cdn.chatbear.example/iphone/res/XB/questions/";
    public XuebanPlayer mPlayer;
    public static final int AUTOPLAY = 0;
    public static final int PHOTO = 1;
    /**
     * Tag passed with a tip so the finish callbacks know to play that item's content next.
     */
    public static final int TIPSTYPE = 100001;
    /**
     * Tag for the content that follows a tip; neither finish switch has a case for it, so after it
     * ends only the common steps, such as stopSpeakAnim re-arming the idle timer, run.
     */
    public static final int CONTENTTYPE = 100002;
    public BearHelper mBearHelper;
    String TAG = ChatFragment.class.getSimpleName();
    /**
     * Item the idle loop is playing. It keeps its old value when currentAutoItem falls outside
     * autoContents.
     */
    private AutoContent currentAutoContent;
    /**
     * Counts recording starts; on the eleventh start (more than VOID_TIME) it resets to 0 and the
     * idle timer is re-armed.
     */
    private int startCount;
    private static final int VOID_TIME = 10;
    private View record_contaienr, music_container;
    private RecordAnimView rav;
    /**
     * 30 seconds in milliseconds, the delay before an idle message 0 triggers playFree.
     */
    private static final int FREEPLAYT_DELAYTIME = 30 * 1000;
    /**
     * Static alias of the list held by Main, assigned once when the class loads. handlerMessage
     * shuffles it and readJson empties and refills it, so both change what Main sees.
     */
    public static List<AnimalData> animals = com.norsario.ui.act.Main.animals;
    /**
     * Set by initIfey; while true, recognized text is sent for translation instead of to
     * handlerMessage.
     */
    private boolean mEnglishChat;
    /**
     * Cache directory and md5 file name set by loaAnimaldData; animalHandler reuses them to save
     * the downloaded JSON at the same place.
     */
    private String dir, path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the animal list can be filled from cache or network
        // before the first question that names an animal.
        loaAnimaldData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_layout, null);
        record_contaienr = view.findViewById(R.id.record_container);
        music_container = view.findViewById(R.id.music_container);
        // The speech utility is created with the app id before init starts the voice widget, which
        // needs it to recognize speech.
        SpeechUtility.createUtility(getActivity(), getResources().getString(R.string.xunfei_appid));
        ImageView image = (ImageView) view.findViewById(com.talmetra.game.R.id.image);
        Animation circle_anim = AnimationUtils.loadAnimation(getActivity(), com.talmetra.diandu.R.anim.rotate);
        LinearInterpolator interpolator = new LinearInterpolator();
        circle_anim.setInterpolator(interpolator);
        if (circle_anim != null) {
            image.startAnimation(circle_anim);
        }
        ifeyBtn = (IfeyVoiceWidget) view.findViewById(R.id.main_voice);
        rav = (RecordAnimView) view.findViewById(R.id.record_anim);
        // Casts the host to Launcher, so this fragment only works inside that activity; index 1
        // switches the launcher to its other page.
        view.findViewById(R.id.go_learn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Launcher)getActivity()).setIndex(1);
            }
        });
        // Tapping the talking area interrupts the bear and listens again. The player and TTS are
        // stopped through onStateChanged in initIfey when the widget reports that it is starting.
        music_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopSpeakAnim();
                        startRecordAnim();
                        ifeyBtn.start();

                    }
                }
        );
        imageView = (ImageView) view.findViewById(R.id.photo_view);
        // Tapping the photo shown by setPhoto hides it and resumes listening.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setVisibility(View.GONE);
                startRecord();
                startRecordAnim();
            }
        });
        // Shows the listening view before anything plays.
        startRecordAnim();
        // initTTS has to run before init: the listeners set in init call mBearHelper and mTts, and
        // init starts listening at once, so those callbacks can run immediately.
        initTTS();
        init();
        return view;
    }


    /**
     * Silences everything and releases the widget: CURRENT_CLASS gets a value that differs from
     * this class name, unlike startRecord and onStart, which claim it for this class. The null
     * checks let this run before onCreateView has created the widget, player and TTS.
     */
    public void stopVoice() {
        IfeyVoiceWidget.CURRENT_CLASS = "test";
        freeHandler.removeMessages(0);
        if (ifeyBtn != null) {
            ifeyBtn.stop();
        }
        if (mPlayer != null) {
            mPlayer.stop();
        }
        if (mTts != null) {
            mTts.stop();
        }
    }

    /**
     * Resumes listening and marks this fragment as the widget's current owner through
     * CURRENT_CLASS.
     */
    public void startRecord() {
        if (ifeyBtn != null) {
            ifeyBtn.start();
            IfeyVoiceWidget.CURRENT_CLASS = this.getClass().getName();
        }
    }

    /**
     * Switches to the listening view by hiding the talking view.
     */
    public void startRecordAnim() {
        music_container.setVisibility(View.GONE);
        record_contaienr.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the talking view by hiding the listening view.
     */
    private void startPlayerAnim() {
        record_contaienr.setVisibility(View.GONE);
        music_container.setVisibility(View.VISIBLE);
    }

    /**
     * stopSpeakAnim posts a delayed idle message, so removing message 0 afterwards keeps playFree
     * from firing after the view is gone. ifeyBtn and mPlayer are used without null checks because
     * onCreateView always creates them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroy = true;
        stopSpeakAnim();
        freeHandler.removeMessages(0);
        ifeyBtn.destroy();
        mPlayer.stop();
        if (mTts != null) {
            mTts.destroy();
        }
    }

    /**
     * Builds the player and wires the widget. The player's finish listener receives the tag each
     * clip was started with and routes on it: 1001, 0, 1000 and 1 resume listening; 9 and 10 also
     * switch English mode on or off; TIPSTYPE moves on to the item's content.
     */
    private void init() {
        poetryService = new PoetryService();
        poetryService.loadPoetry(getActivity());
        mPlayer = new XuebanPlayer(getActivity());
        mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {
            @Override
            public void onFinish(final int index, boolean err) {
                stopSpeakAnim();
                // A negative tag leaves the chat flow: the idle timer is cancelled and the player
                // restarts in laugh mode instead of resuming listening.
                if (index < 0) {
                    freeHandler.removeMessages(0);
                    mPlayer.setAlive(true);
                    XuebanPlayer.playLaugh = true;
                    mPlayer.start();
                    return;
                }
                switch (index) {
                    case 1001:
                    case 0:
                    case 1000:
                        ifeyBtn.start();
                        break;
                    case 1:
                    case -1:
                        ifeyBtn.start();
                        break;
                    case 9:
                        ifeyBtn.start();
                        // Tag 9 comes from the English-chat trigger in initIfey, so English mode
                        // starts only after that clip has finished.
                        initIfey(true);
                        break;
                    case 10:
                        ifeyBtn.start();
                        // Tag 10 comes from the "bye" clip, returning the widget to Chinese
                        // recognition.
                        initIfey(false);
                        break;
                    // A tip has finished; the same item's content follows with tag CONTENTTYPE.
                    // Example: tip 0 ends, then content 0 plays; when it ends, stopSpeakAnim arms
                    // the timer, and 30 s later playFree plays tip 1.
                    case TIPSTYPE:
                        freeHandler.removeMessages(0);
                        if (currentAutoItem < 0) { //防止崩溃
                            currentAutoItem = 0;
                        }
                        if (currentAutoItem < autoContents.size()) { //防止崩溃
                            currentAutoContent = autoContents.get(currentAutoItem);
                        }
                        if (currentAutoContent != null) {
                            // Content type 0 means text to speak through TTS; any other value
                            // means a URL to stream.
                            if (currentAutoContent.getContentType() == 0) {
                                mBearHelper.sayTTs(CONTENTTYPE, currentAutoContent.getContent());
                            } else {
                                mPlayer.setAlive(true);
                                mPlayer.playOnline(currentAutoContent.getContentUrl(), CONTENTTYPE);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onStartOnlineVoice() {
                startSpeakAnim();
            }
        });
        ifeyBtn.setOnVolumeChangeListener(new IfeyVoiceWidget.OnVolumeChangeListener() {
            @Override
            public void onVolumeChanged(int volume) {
                // Caps the level at 7 before the record animation shows it, so a volume of 12 is
                // drawn as 7.
                int vol = volume > 7 ? 7 : volume;
                rav.updateProcess(vol);
            }
        });
        // The widget starts in Chinese mode; English is entered only through the tag-9 path.
        initIfey(false);
        ifeyBtn.setOnStartRecordingListener(new IfeyVoiceWidget.OnStartRecordingListener() {
            @Override
            public void onStartRecord() {
                // Each time recording starts counts toward the VOID_TIME limit.
                startCount++;
                if (startCount > VOID_TIME) {
                    startCount = 0;
                    freeHandler.removeMessages(0);
                    freeHandler.sendEmptyMessageDelayed(0, FREEPLAYT_DELAYTIME);
                }
                startRecordAnim();
            }
        });
        // Listening starts as soon as the view is built, and the key-event receiver is registered;
        // flag records that registration for onPause.
        ifeyBtn.start();
        ifeyBtn.registerKeyEventReceiver();
        flag = true;
        ifeyBtn.setClassType(getClass().getName());
    }

    /**
     * flag makes sure the key-event receiver registered in init or onResume is unregistered only
     * once per registration.
     */
    @Override
    public void onPause() {
        if (flag) {
            flag = false;
            ifeyBtn.unregist();
        }
        super.onPause();
    }

    /**
     * Registers the receiver again only if onPause removed it, so it is never registered twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!flag) {
            flag = true;
            ifeyBtn.registerKeyEventReceiver();
        }
    }

    /**
     * Stops listening so the bear's own voice is not recognized, then shows the talking view.
     */
    private void startSpeakAnim() {
        ifeyBtn.stop();
        startPlayerAnim();
    }

    /**
     * Only hides the talking view; the listening view is shown by startRecordAnim. Removing before
     * sending keeps at most one idle message pending.
     */
    private void stopSpeakAnim() {
        music_container.setVisibility(View.GONE);
        freeHandler.removeMessages(0);
        freeHandler.sendEmptyMessageDelayed(0, FREEPLAYT_DELAYTIME);
    }

    /**
     * Tag 1 makes the player's finish listener resume listening after the clip ends.
     */
    private void playCMDOnLine(String path) {
        XuebanPlayer.playLaugh = false;
        mPlayer.setAlive(true);
        mPlayer.playOnline(1, QUESTIONS + path + ".mp3", false);
    }

    /**
     * Tag 1 again, so listening resumes after the local clip ends.
     */
    private void playLocal(int resId) {
        startSpeakAnim();
        mPlayer.playById(resId, 1);
    }

    /**
     * A Handler built with no Looper argument uses the thread that creates the fragment. Message 0
     * is the idle tick; playFree runs only while Launcher.CHAT_STATE is true, so ticks on other
     * screens do nothing and are not re-posted. Message 1 hides the photo and listens again.
     */
    public Handler freeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("handleMessage");
            switch (msg.what) {
                case 0:
                    System.out.println("equals  ?  " + IfeyVoiceWidget.CURRENT_CLASS.equals(ChatFragment.this.getClass().getName()));
                    if (Launcher.CHAT_STATE) {
                        playFree();
                    }
                    break;
                case 1:
                    imageView.setVisibility(View.GONE);
                    ifeyBtn.start();
                    break;
            }
        }
    };

    /**
     * Registers a new message listener on each call, so the mode passed here decides where
     * recognized text goes until the next call.
     */
    private void initIfey(boolean english) {
        mEnglishChat = english;
        ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {

            @Override
            public void onReceiverMessage(String message) {
                if (!Tools.isEmpty(message)) {
                    // Lower-casing lets "Bye" or "BYE" match the English check below.
                    String s = message.toLowerCase();
                    // The trigger phrase plays an online clip with tag 9, and the finish listener
                    // then calls initIfey(true).
                    if (s.contains("英语聊天")) {
                        startSpeakAnim();
                        mPlayer.playOnline("http://dict.youdao.com/dictvoice?le=eng&audio=Let's talk in English", 9);
                    } else if (s.contains("bye")) {
                        mPlayer.playById(R.raw.yingyuliaotian, 10);
                    } else {
                        if (!Tools.isEmpty(s)) {
                            if (mEnglishChat) {
                                mBearHelper.translate(s, true);
                            } else {
                                Log.d(TAG, "Launcher.CHAT_STATE=" + Launcher.CHAT_STATE);
                                // Recognized text is acted on only while the chat screen is
                                // active.
                                if (Launcher.CHAT_STATE) {
                                    handlerMessage(s);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onStateChanged(boolean starting) {
                // When the widget starts listening, any playing clip or speech is cut off so it is
                // not recorded.
                if (starting) {
                    mPlayer.stop();
                    mTts.stop();
                }
            }
        }, null, english);
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, and the image view is
     * then left empty but visible.
     */
    public void setPhoto(String path) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bm);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Claims the voice widget for this fragment each time it becomes visible; callPhone and
        // the activity launches in handlerMessage hand it to a different value.
        IfeyVoiceWidget.CURRENT_CLASS = this.getClass().getName();
        // The toast only warns; the screen still starts with no network.
        if (!NetworkConnections.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), "网络不佳！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the contact whose name scores strictly highest by Similarity.SimilarDegree; ties keep
     * the first one seen, and if no score is above 0 the number stays empty and the "not found"
     * path runs.
     */
    private void callPhone(String name) {
        if (contactMap != null && contactMap.isEmpty()) {
        }
        Iterator<Map.Entry<String, String>> iter = contactMap.entrySet().iterator();
        double similarity = 0;
        String number = "";
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            double d = Similarity.SimilarDegree(key, name);
            if (d > similarity) {
                similarity = d;
                number = contactMap.get(key);
            }
        }
        Log.d("IfeyVoiceWidget", "number=" + number);
        if (!TextUtils.isEmpty(number)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            // The intent ends up with ACTION_CALL and the tel: URI, so the number is called rather
            // than only shown in a dialer.
            intent.setAction(Intent.ACTION_CALL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivityForResult(intent, 10);
            // Hands the widget to another value and stops listening while the call activity is in
            // front.
            IfeyVoiceWidget.CURRENT_CLASS = "CURRENT_CLASS";
            ifeyBtn.stop();
        } else {
            Toast.makeText(getActivity(), "没有找到联系人", Toast.LENGTH_LONG).show();
            startRecord();
            startRecordAnim();
        }
    }

    /**
     * Routes recognized text by keyword; the first matching branch wins, so order decides the
     * answer. Phone requests come first, then an exact poetry match, then photo, fixed replies and
     * cartoons, and then a long chain that ends with arithmetic, songs and the robot chat. Any
     * pending idle tick is cancelled first.
     */
    private void handlerMessage(String key) {
        freeHandler.removeMessages(0);
        // Drops one-character text unless it contains 再; "好" is ignored, but "再" passes and can
        // reach the "again" branches.
        if (key.length() < 2 && !key.contains("再")) {
            return;
        }
        if (key.contains("给") && key.contains("电话")) {
            // Removes the command words so the rest is the name: "给妈妈电话" becomes "妈妈".
            String p = key.replace("给", "").replace("电话", "");
            callPhone(p);
        } else if (key.contains("打") && key.contains("电话")) {
            String p = key.replace("打", "").replace("电话", "");
            callPhone(p);
        } else {
            // Everything that is playing is stopped before any reply in the branches below.
            ifeyBtn.stop();
            mTts.stop();
            mPlayer.stop();
            Map<String, String> map = poetryService.getPoetryMap();
            // Poetry is matched only on the whole text equal to a key in the map.
            if (map != null && !TextUtils.isEmpty(map.get(key))) {
                mBearHelper.sayTTs(AUTOPLAY, map.get(key));
            } else if (key.contains("拍") && key.contains("照")) {
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                // Request code 1 for the camera; CURRENT_CLASS is handed off while the camera is
                // in front.
                getActivity().startActivityForResult(intent, 1);
                IfeyVoiceWidget.CURRENT_CLASS = "CURRENT_CLASS";
            } else if (key.contains("小作家")) {
                mBearHelper.sayTTs(AUTOPLAY, "小作家报的名字是冰心奶奶题写的，是小朋友学国学最喜欢的报纸。我也天天看哦！");
            } else if (key.contains("星海学苑")) {
                mBearHelper.sayTTs(AUTOPLAY, "我知道星海学苑圈，这可是全国最大的教育精英人脉圈。创始人是北京陈一帆大哥哥，不光有思想，长得还老帅老帅了！");
            } else if (key.contains("六三三") || key.contains("633")) {
                mBearHelper.sayTTs(AUTOPLAY,"向日葵联盟是一群做教育的好老师，是乐乐熊的三个大boss之一，他们非常关心小朋友和乐乐熊的交流哦");
            } else if (key.contains("德教育")) {
                mBearHelper.sayTTs(AUTOPLAY,"是广东启航学苑集团吗？这可是广东省和华南地区大名鼎鼎的教育机构，同学们来了都说好。晨光学堂好，彩虹画室好，蓝天语言好，小树苗幼学好，其实就是一个字：启航学苑真的好！");
            } else if (key.contains("动漫") || key.contains("动画")) {
                Intent intent = new Intent(getActivity(), MyWebView.class);
                intent.putExtra("url", "http://www.babybus.com");
                mPlayer.playById(R.raw.dongman);
                getActivity().startActivityForResult(intent, 10);
                IfeyVoiceWidget.CURRENT_CLASS = "CURRENT_CLASS";
            } else {
                // Turns misheard spoken sums into symbols so the later operator check sends them
                // to arithmetic. Example: "一加一等于几" becomes "1+1等于几"; arithmetic strips the Chinese
                // characters, opt("1+1") gives 2.0 and the "2" clip plays.
                String s = key.replace("一加一", "1+1");
                s = s.replace("十加十", "10+10");
                s = s.replace("十佳十", "10+10");
                s = s.replace("乘以五", "5×5");
                s = s.replace("五层五", "5×5");
                s = s.replace("古城以五", "5×5");
                s = s.replace("乘以六", "5×6");
                final String temp = s;
                // Shuffling the shared list changes which name wins when two animals score the
                // same, because the loop below keeps the first strictly higher score.
                Collections.shuffle(animals);
                // Only 叫 or 什么样 questions look for an animal. If any name scores above 0, its page
                // opens and the method returns; otherwise the text falls through to the keyword
                // chain.
                if ((temp.contains("叫")|| temp.contains("什么样")) && !animals.isEmpty()) {
                    String animal = "";
                    double similarity = 0;
                    for (AnimalData anim : animals) {
                        String name = anim.getName();
                        double d = Similarity.SimilarDegree(temp, name);
                        if (d > similarity) {
                            similarity = d;
                            animal = name;
                        }
                    }
                    if (!animal.isEmpty()) {
                        Intent it = new Intent(getActivity(), ActAnimal.class);
                        it.putExtra("name", animal);
                        getActivity().startActivityForResult(it, 10);
                        return;
                    }
                }
                // From here the first keyword found decides the clip, so broader words must come
                // after narrower ones. Example: "我不开心" hits the mood branch with 不开心 before the
                // later 开心 branch can match.
                if (temp.contains("名字") || temp.contains("叫什么")) {
                    startSpeakAnim();
                    playCMDOnLine("wenmingzi");
                } else if (temp.contains("多少岁") || temp.contains("几岁") || temp.contains("年龄") || temp.contains("年纪")
                        || temp.contains("多大")) {
                    playCMDOnLine("wennianling");
                } else if (temp.contains("做什么")) {
                    startSpeakAnim();
                    playCMDOnLine("wenhuizuoshenme");
                } else if (temp.contains("优点") || temp.contains("长处") || temp.contains("特长")) {
                    playCMDOnLine("wenyoudian");
                } else if (temp.contains("缺点")) {
                    playCMDOnLine("wenhuidawenti");
                } else if (temp.contains("洗澡")) {
                    playCMDOnLine("wenxizao");
                } else if (temp.contains("卫生") || temp.contains("干净")) {
                    playCMDOnLine("wenjiangwensheng");
                } else if (temp.contains("爱心") || temp.contains("关心")) {
                    playCMDOnLine("wenaixin");
                } else if (temp.contains("吃饭")) {
                    playCMDOnLine("wenchifan");
                } else if (temp.contains("刷牙")) {
                    playCMDOnLine("wenshuaya");
                } else if (temp.contains("睡觉")) {
                    playCMDOnLine("wenshuijiao");
                } else if (temp.contains("玩具")) {
                    playCMDOnLine("wenwanju");
                } else if (temp.contains("幼儿园")) {
                    playCMDOnLine("wenshangyoueryuan");
                } else if (temp.contains("摇头")) {
                    playCMDOnLine("wenbuyaotou");
                } else if (temp.equals("你好")) {
                    playLocal(R.raw.wenshishui06);
                } else if (temp.contains("我叫") || temp.contains("我是") || temp.contains("我名字")) {
                    playLocal(R.raw.wenzuoshiqing07);
                } else if (temp.contains("早上好")) {
                    playLocal(R.raw.wenyaobuyaoshangxue08);
                } else if (temp.contains("要呀") || temp.contains("上学")) {
                    playLocal(R.raw.tixingshangxue09);
                } else if (temp.contains("谢谢")) {
                    playLocal(R.raw.buyongxie10);
                } else if (temp.contains("不要") || temp.contains("不用")) {
                    playLocal(R.raw.lelexiongpeiban11);
                } else if (temp.contains("中午好")) {
                    playLocal(R.raw.tixingwushui12);
                } else if (temp.contains("下午好")) {
                    playLocal(R.raw.xiawuzuoshi13);
                } else if (temp.contains("晚上好")) {
                    playLocal(R.raw.wanshangfuxigongke14);
                } else if (temp.contains("再见")) {
                    playLocal(R.raw.shuozaijian15);
                    playCMDOnLine("shuozaijian15");
                } else if (temp.contains("男的") || temp.contains("女的")) {
                    playCMDOnLine("wennannv");
                } else if (temp.contains("打你") || temp.contains("打架") || temp.contains("揍你") || temp.contains("揍扁")) {
                    playCMDOnLine("buyaodajia");
                } else if (temp.contains("心情")  || temp.contains("情绪") || temp.contains("不开心") || temp.contains("不高兴") || temp.contains("生气")|| temp.contains("气愤")
                        || temp.contains("愤怒") || temp.contains("悲伤") || temp.contains("伤心") || temp.contains("失落")) {
                    playCMDOnLine("xinqinbuhao");
                } else if (temp.contains("高兴") || temp.contains("开心") || temp.contains("愉快")) {
                    playCMDOnLine("kaixin");
                } else if (temp.contains("人生") || temp.contains("生活") || temp.contains("意义") || temp.contains("目标")) {
                    playCMDOnLine("renshengyiyi");
                } else if (temp.contains("生日")) {
                    playCMDOnLine("shengrikuaile");
                } else if (temp.contains("新年")  || temp.contains("元旦")|| temp.contains("春节") || temp.contains("目标")) {
                    playCMDOnLine("xinnianhao");
                } else if (temp.contains("中秋")  || temp.contains("中秋节")) {
                    playCMDOnLine("zhongqiujiekuaile");
                } else if (temp.contains("国庆")  || temp.contains("国庆节")) {
                    playCMDOnLine("guoqingjiekuaile");
                } else if (temp.contains("圣诞")  || temp.contains("圣诞节") || temp.contains("平安夜")) {
                    playCMDOnLine("shengdankuaile");
                } else if (temp.contains("六一")  || temp.contains("儿童节")) {
                    playCMDOnLine("luiyijiekuaile");
                } else if (temp.contains("端午")) {
                    playCMDOnLine("duanwujie");
                } else if (temp.contains("教师节")) {
                    playCMDOnLine("jiaoshijie");
                } else if (temp.contains("帅") || temp.contains("英俊")) {
                    playCMDOnLine("chengzansuan");
                } else if (temp.contains("长得美") || temp.contains("美丽") || temp.contains("迷人") || temp.contains("好看")) {
                    playCMDOnLine("chengzanmeili");
                } else if (temp.contains("老板") || temp.contains("经理") || temp.contains("董事长") || temp.contains("厂长") || temp.contains("总裁")) {
                    playCMDOnLine("laobanhao");
                } else if (temp.contains("小姐") || temp.contains("女士") || temp.contains("姐姐") || temp.contains("大姐") || temp.contains("女孩")) {
                    playCMDOnLine("jiejiehao");
                } else if (temp.contains("校长") || temp.contains("园长") || temp.contains("主任") || temp.contains("教授")) {
                    playCMDOnLine("laoshihao");
                } else if (temp.contains("先生") || temp.contains("哥哥") || temp.contains("大哥") || temp.contains("男孩")) {
                    playCMDOnLine("gegehao");
                } else if (temp.contains("妹妹") || temp.contains("小妹")) {
                    playCMDOnLine("meimeihao");
                } else if (temp.contains("弟弟") || temp.contains("小弟")) {
                    playCMDOnLine("didihao");
                } else if (temp.contains("爷爷") || temp.contains("外公") || temp.contains("大爷")) {
                    playCMDOnLine("yeyehao");
                } else if (temp.contains("奶奶") || temp.contains("外婆")) {
                    playCMDOnLine("nainaihao");
                } else if (temp.contains("阿姨") || temp.contains("姨妈")) {
                    playCMDOnLine("ayihao");
                } else if (temp.contains("我操") || temp.contains("傻逼") || temp.contains("神经病") || temp.contains("笨蛋") || temp.contains("你妹的") || temp.contains("他妈的")) {
                    playCMDOnLine("bujiangzhanghua");
                } else if (temp.contains("日期") || temp.contains("多少号")) {
                    // Date and time are spoken by BearHelper rather than taken from a clip.
                    mBearHelper.sayDate();
                } else if (temp.contains("元宵")) {
                    playCMDOnLine("yuanxiaojie");
                } else if (temp.contains("清明")) {
                    playCMDOnLine("qingmingjie");
                } else if (temp.contains("情人节")) {
                    playCMDOnLine("qingrenjie");
                } else if (temp.contains("父亲节")) {
                    playCMDOnLine("fuqinjie");
                } else if (temp.contains("母亲节")) {
                    playCMDOnLine("muqinjie");
                } else if (temp.contains("冬至")) {
                    playCMDOnLine("dongzhijie");
                } else if (temp.contains("重阳节")) {
                    playCMDOnLine("chongyangjie");
                } else if (temp.contains("毕业")) {
                    playCMDOnLine("biye");
                } else if (temp.contains("三八") || temp.contains("妇女节")) {
                    playCMDOnLine("sanbajie");
                } else if(temp.contains("五一") || temp.contains("劳动节")) {
                    playCMDOnLine("wuyijie");
                } else if(temp.contains("五一") || temp.contains("劳动节")) {
                    playCMDOnLine("wuyijie");
                } else if (temp.contains("喝水") || temp.contains("喝茶") || temp.contains("一杯水") || temp.contains("饮料")) {
                    playCMDOnLine("pgjy01");
                } else if (temp.contains("作业") || temp.contains("复习") || temp.contains("功课")) {
                    playCMDOnLine("pgjy02");
                } else if (temp.contains("成绩不好") || temp.contains("不及格") || temp.contains("不理想") || temp.contains("糟糕")) {
                    playCMDOnLine("pgjy03");
                } else if (temp.contains("不想上学") || temp.contains("不想读书") || temp.contains("不想读书") || temp.contains("不想学习") || temp.contains("讨厌上学") || temp.contains("讨厌读书") || temp.contains("讨厌上课")) {
                    playCMDOnLine("pgjy04");
                } else if (temp.contains("好乖")) {
                    playCMDOnLine("pgjy05");
                } else if (temp.contains("聪明")) {
                    playCMDOnLine("pgjy06");
                } else if (temp.contains("黑")) {
                    playCMDOnLine("pgjy07");
                } else if (temp.contains("高分") || temp.contains("好成绩")) {
                    playCMDOnLine("pgjy08");
                } else if (temp.contains("打瞌睡")) {
                    playCMDOnLine("pgjy09");
                } else if (temp.contains("痛苦")) {
                    playCMDOnLine("pgjy10");
                } else if (temp.contains("不喜欢学习")) {
                    playCMDOnLine("pgjy11");
                } else if (temp.contains("自卑")) {
                    playCMDOnLine("pgjy12");
                } else if (temp.contains("梦想") || temp.contains("做梦")) {
                    playCMDOnLine("pgjy13");
                } else if (temp.contains("成功")) {
                    playCMDOnLine("pgjy14");
                } else if (temp.contains("批评")) {
                    playCMDOnLine("pgjy15");
                } else if (temp.contains("颜色")) {
                    playCMDOnLine("pgjy16");
                } else if (temp.contains("运动")) {
                    playCMDOnLine("pgjy17");
                } else if (temp.contains("星座")) {
                    playCMDOnLine("pgjy18");
                } else if (temp.contains("零食")) {
                    playCMDOnLine("pgjy19");
                } else if (temp.contains("血型")) {
                    playCMDOnLine("pgjy20");
                } else if (temp.contains("名星")) {
                    playCMDOnLine("pgjy21");
                } else if (temp.contains("科目")) {
                    playCMDOnLine("pgjy22");
                } else if (temp.contains("怎么说")) {
                    playCMDOnLine("pgjy23");
                } else if (temp.contains("没钱")) {
                    playCMDOnLine("pgjy24");
                } else if (temp.contains("连接") || temp.contains("蓝牙")) {
                    playCMDOnLine("pgjy25");
                } else if (temp.contains("充电")) {
                    playCMDOnLine("pgjy26");
                } else if (temp.contains("开不了机") || temp.contains("不能开机")) {
                    playCMDOnLine("pgjy27");
                } else if (temp.contains("用多久")) {
                    playCMDOnLine("pgjy28");
                } else if (temp.contains("不会动")) {
                    playCMDOnLine("pgjy29");
                } else if (temp.contains("几点")) {
                    mBearHelper.sayTime();
                } else if (temp.contains("笑话")) {
                    // Starts a joke: laught streams a random numbered clip, and the player is then
                    // put in laugh mode with setAlive(false).
                    startSpeakAnim();
                    laught(false);
                    mPlayer.setAlive(false);
                    mPlayer.startLaugh();
                } else if ((temp.contains("再") || temp.contains("重新")) && temp.contains("一个")) {
                    startSpeakAnim();
                    laught(false);
                    mPlayer.setAlive(false);
                    mPlayer.nextLaugh();
                } else if (temp.contains("一遍") || temp.contains("一次")) {
                    laught(true);
                } else if (temp.contains("+") || temp.contains("-") || temp.contains("×") || temp.contains("÷")) {
                    arithmetic(temp);
                } else {
                    // Takes the text after whichever of 唱 or 听 comes later: "我想听小星星" has 听 at
                    // index 2, so "小星星" is the search key. When the keyword is at index 0, the
                    // check a > 0 fails and the whole text is used.
                    if (temp.contains("唱") || temp.contains("听")) {
                        int a = temp.indexOf("唱");
                        int b = temp.indexOf("听");
                        a = a > b ? a : b;
                        String s1 = a > 0 ? temp.substring(a + 1) : temp;
                        Intent intent = new Intent(getActivity(), MusicActivity.class);
                        intent.putExtra("search_key", s1);
                        startActivity(intent);
                    } else {
                        // Anything not matched above is handed to the robot chat.
                        mBearHelper.chatToRobot(temp, false);
                    }
                }
            }
        }
    }

    /**
     * Expects the text of a whole-number float such as "12.0", and removing ".0" gives the clip
     * name "12.mp3"; tag 1000 resumes listening afterwards.
     */
    private void playSuanshu(String res) {
        mPlayer.setAlive(true);
        mPlayer.playOnline(1000, "http://cdn.chatbear.example/iphone/res/XB/shuanshu/" + res.replace(".0", "") + ".mp3", false);
    }

    /**
     * Removes the common CJK ideographs, so only digits, operators and any other characters reach
     * opt. A parse error is answered with a spoken "can't do this" line. Whole results from 0 to
     * 5000 play a number clip, fractions in that range are spoken, and results outside it are
     * spoken with a trailing ".0" removed: 7÷2 gives 3.5, spoken; 100×100 gives 10000.0, spoken as
     * 10000.
     */
    private void arithmetic(String key) {
        //过滤汉字
        String reg = "[\u4e00-\u9fa5]";
        Pattern pat = Pattern.compile(reg);
        Matcher mat = pat.matcher(key);
        String repickStr = mat.replaceAll("");
        float res = 0;
        try {
            res = opt(repickStr);
        } catch (Exception e) {
            e.printStackTrace();
            mBearHelper.startTTs("这个我不会哦");
            return;
        }
        // Division by zero gives Infinity, which is above 5000 and is spoken. NaN fails both
        // comparisons, goes to the else branch and is spoken, because "NaN" does not end in ".0".
        if (res < 0 || res > 5000) {
            mBearHelper.startTTs("等于" + String.valueOf(res).replaceAll("\\.0$", ""));
        } else {
            if (String.valueOf(res).endsWith(".0")) {
                playSuanshu(res + "");
            } else {
                mBearHelper.startTTs("等于" + res);
            }
        }
    }

    /**
     * MULTIPLY and DIVIDE are the Unicode × and ÷ signs produced by the replacements in
     * handlerMessage; an ASCII * or / stays in the text, fails Float.parseFloat and ends in the
     * "can't do this" reply.
     */
    private static final String ADD = "+", SUBTRACT = "-", MULTIPLY = "×", DIVIDE = "÷";

    /**
     * Evaluates a flat expression by splitting at the first + or ×, or at the last - or ÷ so these
     * group from the left, trying + then - then × then ÷, so addition binds loosest and × and ÷
     * bind tightest. Example: "1+2×3" splits at "+"
     * into opt("1") + opt("2×3") = 1 + 6 = 7. Text with no operator is parsed as a float. An empty
     * side, such as the left of a leading "-", throws NumberFormatException. Division by zero does
     * not throw; it yields an infinite or NaN float.
     */
    public float opt(String s) {
        int a1 = s.indexOf(ADD);
        int a2 = s.lastIndexOf(SUBTRACT);
        int a3 = s.indexOf(MULTIPLY);
        int a4 = s.lastIndexOf(DIVIDE);
        if (a1 == -1 && a2 == -1 && a3 == -1 && a4 == -1) {
            return Float.parseFloat(s.trim());
        } else {
            if (a1 != -1) {
                return opt(s.substring(0, a1)) + opt(s.substring(a1 + 1, s.length()));
            } else if (a2 != -1) {
                return opt(s.substring(0, a2)) - opt(s.substring(a2 + 1, s.length()));
            } else if (a3 != -1) {
                return opt(s.substring(0, a3)) * opt(s.substring(a3 + 1, s.length()));
            } else if (a4 != -1) {
                return opt(s.substring(0, a4)) / opt(s.substring(a4 + 1, s.length()));
            } else {
                return Integer.parseInt(s.trim());
            }
        }

    }

    /**
     * Clip number last chosen by laught, starting at 0; replays read it back.
     */
    private int lastIndex;

    /**
     * nextInt(411) returns 0 to 410, and 0 is moved to 1, so clip numbers run from 1 to 410 with 1
     * twice as likely as any other.
     */
    private void laught(boolean again) {
        int index = -1;
        if (again) {
            index = lastIndex;
        } else {
            index = new Random().nextInt(411);
            if (index == 0) {
                index = 1;
            }
        }
        if (index >= 0) {
            playOnlineQuestion("http://cdn.chatbear.example/iphone/res/XB/xiaohua/" + index + ".mp3");
        }
        lastIndex = index;
    }

    /**
     * Goes through playWithLaugh with laugh set to true, unlike playCMDOnLine.
     */
    private void playOnlineQuestion(String videoUrl) {
        playWithLaugh(videoUrl, true);
    }

    /**
     * Tag 555 has no case in the player's finish switch, so when the clip ends only stopSpeakAnim
     * runs and the idle timer is armed.
     */
    private void playWithLaugh(String videoUrl, boolean laugh) {
        mPlayer.setAlive(false);
        XuebanPlayer.playLaugh = false;
        mPlayer.playOnline(555, videoUrl, laugh);
    }

    /**
     * Creates the TTS engine and BearHelper, which share it. The chat listener mirrors the
     * player's finish logic: a finished TIPSTYPE utterance leads to the item's content, an error
     * plays fallback item 1, and a normal finish resumes listening.
     */
    private void initTTS() {
        mTts = new TTSHelper(getActivity());
        mBearHelper = new BearHelper(getActivity(), mTts);
        mBearHelper.setOnChatListener(new BearHelper.OnChatListener() {
            @Override
            public void onFinish(int type, boolean err) {
                if (TIPSTYPE == type) {
                    // Same bounds handling as in the player's finish listener.
                    if (currentAutoItem < 0) { //防止崩溃
                        currentAutoItem = 0;
                    }
                    if (currentAutoItem < autoContents.size()) { //防止崩溃
                        currentAutoContent = autoContents.get(currentAutoItem);
                    }
                    if (currentAutoContent != null) {
                        if (currentAutoContent.getContentType() == 0) {
                            // The two trailing spaces are added only on this spoken path, not when
                            // the content is streamed.
                            mBearHelper.sayTTs(CONTENTTYPE, currentAutoContent.getContent() + "  ");
                        } else {
                            mPlayer.setAlive(true);
                            mPlayer.playOnline(currentAutoContent.getContentUrl(), CONTENTTYPE);
                        }
                    } else {
                        stopSpeakAnim();
                    }
                } else {
                    if (err) {
                        // On a speech error a stored clip plays instead and the talking view stays
                        // up.
                        mPlayer.playItem(1);
                        startSpeakAnim();
                    } else {
                        stopSpeakAnim();
                        ifeyBtn.start();
                    }
                }
            }

            @Override
            public void onStart() {
                startSpeakAnim();
            }
        });
        // In English mode the translated text is played as online speech with tag 0, which resumes
        // listening when it ends. onEror does nothing, so after a failed translation listening is
        // not restarted here.
        mBearHelper.setOnTranslateLinstener(new BearHelper.OnTranslateLinstener() {
            @Override
            public void onSuccess(String content) {
                startSpeakAnim();
                mPlayer.playOnline("http://dict.youdao.com/dictvoice?le=eng&audio=" + content, 0);
            }

            @Override
            public void onEror() {
            }
        });
    }


    /**
     * Starts at -1 so the first playFree increments it to index 0.
     */
    private int currentAutoItem = -1;
    /**
     * Filled by freeHttpHandler from the server; playFree walks it one tip-and-content pair per
     * idle tick.
     */
    private List<AutoContent> autoContents = new ArrayList<>();

    /**
     * Chooses a greeting by hour of day: 5 to 10 morning, 11 to 13 noon, 14 to 17 afternoon, 18 to
     * 21 evening, 22 to 4 late night; at 13:30 the hour is 13, so the noon clip plays. The clip
     * starts on a new thread with tag 1001, which resumes listening when it ends, while the
     * talking view is shown on the calling thread.
     */
    private void welcome() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int resId = R.raw.kaiji;
                Calendar c = Calendar.getInstance();
                int time = c.get(Calendar.HOUR_OF_DAY);
                if (time >= 5 && time < 11) {
                    resId = R.raw.zaoshanghao;
                } else if (time >= 11 && time < 14) {
                    resId = R.raw.zhongwuhao;
                } else if (time >= 14 && time < 18) {
                    resId = R.raw.xiawuhao;
                } else if (time >= 18 && time < 22) {
                    resId = R.raw.wanshanghao;
                } else if (time >= 22 || time < 5) {
                    resId = R.raw.shenye;
                }
                mPlayer.playById(resId, 1001);
            }
        }).start();
        startSpeakAnim();
    }

    /**
     * Moves to the next item; once the index reaches the list size, a new batch is requested and
     * freeHttpHandler restarts from item 0. Example with two items: ticks play items 0 and 1, and
     * the third tick, with index 2 >= 2, fetches again.
     */
    private void playFree() {
        currentAutoItem++;
        if (currentAutoItem < 0) { //防止崩溃
            currentAutoItem = 0;
        }
        if (currentAutoItem >= autoContents.size()) {
            BaseHttp.client().get(FREE_URL, freeHttpHandler);
        } else {
            currentAutoContent = autoContents.get(currentAutoItem);
            if (currentAutoContent != null) {
                // Tip type 0 is spoken text; any other value is a URL streamed with the TIPSTYPE
                // tag, so either path leads to the content through a finish callback.
                if (currentAutoContent.getTipsType() == 0) {
                    System.out.println("getTipsType" + currentAutoContent.getTipsContent());
                    mBearHelper.sayTTs(TIPSTYPE, currentAutoContent.getTipsContent().replace("乐乐熊","乐乐熊"));
                } else {
                    mPlayer.setAlive(true);
                    mPlayer.playOnline(TIPSTYPE, currentAutoContent.getTipsUrl(), false);
                }
            }
        }
    }

    AsyncHttpResponseHandler freeHttpHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        // Only an HTTP 200 with a non-empty body and errorCode 0 replaces the list; the index goes
        // back to -1 so playFree starts at item 0. When the new list is empty nothing plays, and
        // the next idle tick increments to 0, finds 0 >= 0 and fetches again.
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            if (i == 200) {
                if (s != null && !TextUtils.isEmpty(s)) {
                    AutoContentBase info = new Gson().fromJson(s, AutoContentBase.class);
                    if (info.getErrorCode() == 0) {  //如果errorcode等于0，表示成功，则执行下面的语句
                        currentAutoItem = -1;
                        autoContents.clear();
                        List<AutoContent> list = info.getDatas();
                        autoContents.addAll(list);
                        if (!list.isEmpty()) {
                            playFree();
                        }
                    }
                }
            }
            super.onSuccess(i, headers, s);
        }

        @Override
        public void onFailure(Throwable throwable) {
            super.onFailure(throwable);
            currentAutoItem = 0;
            autoContents.clear();
        }
    };

    /**
     * The cache file name is the md5 of the request URL inside the "json" cache folder. When that
     * file exists and is not empty it is used with no network call; otherwise the list is fetched
     * and animalHandler saves it.
     */
    private void loaAnimaldData() {
        String url = "http://api.chatbear.example:8080/ilesson-data-manager/AnimalServlet?type=all&arg=d";
        path = FileCache.md5(url);
        dir = FileCache.getCacheDir("json", getActivity()).getAbsolutePath();
        String str = "";
        String path0 = dir + File.separator + path;
        File file = new File(path0);
        if (file.exists()) {
            str = FileCache.file2String(dir + File.separator + path);
        }
        if (TextUtils.isEmpty(str)) {
            BaseHttp.client().get(url, animalHandler);
        } else {
            readJson(str);
        }
    }

    AsyncHttpResponseHandler animalHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        // A response is saved and parsed only when its body contains a fixed success marker; other
        // bodies leave the list unchanged. A failed save is logged and the data is still parsed.
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            try {
                if (i == 200) {
                    if (s != null && !TextUtils.isEmpty(s)) {
                        try {
                            if (s.contains("加载成功")) {
                                try {
                                    FileCache.saveFile(dir, path, s, null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                readJson(s);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(i, headers, s);
        }

        @Override
        public void onFailure(Throwable throwable) {

        }
    };

    /**
     * animals is static and is Main.animals, so parsed entries replace the one list that Main
     * fills too and the zoo (ActAnimalList) reads.
     */
    private void readJson(String s) {
        AnimalBase base = new Gson().fromJson(s, new TypeToken<AnimalBase>() {
        }.getType());
        // Cleared first, so the list holds only the latest parsed entries.
        animals.clear();
        animals.addAll(base.getDatas());
    }

    /**
     * Uses the same keyword extraction as the song branch in handlerMessage and sends the text,
     * unencoded, as a search query to a public song service. songHandler then takes the first
     * result's file hash and calls startSong, whose handler plays the returned URL.
     */
    private void searchSong(String key) {
        int a = key.indexOf("唱");
        int b = key.indexOf("听");
        a = a > b ? a : b;
        String s = a > 0 ? key.substring(a + 1) : key;
        BaseHttp.client().get("http://songsearch.kugou.com/song_search_v2?keyword=" + s + "&page=1&pagesize=10&userid=-1&clientver=&" +
                "platform=WebFilter&tag=em&filter=2&iscorrection=1&privilege_filter=0&_=1489023388641", songHandler);
    }

    /**
     * Requests the play data for one song hash; songPathHandler handles the reply.
     */
    private void startSong(String song) {
        BaseHttp.client().get("http://www.kugou.com/yy/index.php?r=play/getdata&hash=" + song, songPathHandler);
    }

    AsyncHttpResponseHandler songHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        // Uses only status 1 replies and only the first entry of the result list; an entry without
        // a file hash stops the chain. Any exception, including bad JSON, is printed and the song
        // does not play.
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            try {
                if (i == 200) {
                    if (s != null && !TextUtils.isEmpty(s)) {
                        SongRoot base = new Gson().fromJson(s, new TypeToken<SongRoot>() {
                        }.getType());
                        System.out.println(111);
                        if (base.getStatus() == 1) {
                            SongData data = base.getData();
                            if (data != null) {
                                List<SongLists> list = data.getLists();
                                System.out.println(list);
                                if (list != null && !list.isEmpty()) {
                                    SongLists sl = list.get(0);
                                    if (sl != null) {
                                        String fileHash = sl.getFileHash();
                                        if (!TextUtils.isEmpty(fileHash)) {
                                            startSong(fileHash);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(i, headers, s);
        }

        @Override
        public void onFailure(Throwable throwable) {

        }
    };

    AsyncHttpResponseHandler songPathHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        // Plays the returned play_url with tag 1, so listening resumes after the song. Status
        // values other than 1, or an empty URL, leave nothing playing, and exceptions are printed.
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            try {
                if (i == 200) {
                    if (s != null && !TextUtils.isEmpty(s)) {
                        SongContentBase base = new Gson().fromJson(s, new TypeToken<SongContentBase>() {
                        }.getType());
                        System.out.println(s);
                        if (base.getStatus() == 1) {
                            SongContent sc = base.getData();
                            if (sc != null) {
                                String url = sc.getPlay_url();
                                if (!TextUtils.isEmpty(url)) {
                                    mPlayer.playOnline(1, url, false);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSuccess(i, headers, s);
        }

        @Override
        public void onFailure(Throwable throwable) {

        }
    };
}
