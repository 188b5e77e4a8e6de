/*
 * Shows a voice-driven song list. A search key comes either from the launching intent or from text
 * recognised by the voice widget, and it is sent to a remote song search service. The JSON reply
 * fills songList, which the inner Adapter renders. Later recognised phrases either page the list,
 * pick the closest-matching title by Similarity, or start a new search. A chosen song's file hash
 * goes to LrcPlayActivity, and a MUSIC_FINISH result advances currentIndex to launch the next
 * song. The handler carries two delayed messages: what 0 plays the song at currentIndex, and any
 * other what derives page size and page count from the rows the adapter has drawn.
 */
package com.norsario.ui.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechUtility;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.SongData;
import com.norsario.ui.data.SongLists;
import com.norsario.ui.data.SongRoot;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.service.BearHelper;
import com.norsario.xueban.service.LocationService;
import com.norsario.xueban.service.PoetryService;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.utils.TTSHelper;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.wcy.lrcview.LrcUtils;

import org.apache.http.Header;

public class MusicActivity extends BaseActivity
{
	/** 歌曲播放结束时的请求码和结果码*/
	public final static  int MUSIC_FINISH=11;
	/**
	 * Intent extra holding an initial search keyword; when it is absent or empty, init starts
	 * voice recording instead of searching.
	 */
	public final static  String SEARCH_KEY="search_key";
	public XuebanPlayer mPlayer;
	public IfeyVoiceWidget ifeyBtn;
	public TTSHelper mTts;
	public LocationService locationService;
	public BearHelper mBearHelper;
	/**
	 * Set to true in onDestroy and never set back in this class; being static, it is shared by
	 * every instance.
	 */
	public static boolean destroy=false;
	private PoetryService poetryService;
	private  TextView size_text,key_text,page_text;
	private ListView music_listview;
	private  View record_contaienr,music_list_layout,wave_layout;
	private  RecordAnimView rav;
	private ImageView animationIV,imageView;

	/**
	 * Tracks whether the voice widget's key event receiver is registered, so onPause and onResume
	 * unregister and register it at most once each.
	 */
	boolean flag=true;
	/**
	 * Spoken prefixes stripped from recognised text before it becomes the search key or is matched
	 * against titles.
	 */
	private String tag1="给我唱",tag2="我要听";
	String TAG="MusicActivity";
	/**
	 * Highlight markers the search request asks for (tag=em); getView strips them from displayed
	 * names.
	 */
	String tag3 = "<em>",tag4="</em>";

	/**音乐列表*/
	private List<SongLists> songList;
	/**歌手列表，用来判断是否有多个歌手*/
	private Set<String> singers;
	private Adapter adapter;
	/**音乐搜索的关键字*/
	private String key;
	/**搜索结果数目*/
	private int sum=50;
	/**当前播放的音乐标号*/
	private int currentIndex;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Views, the empty list and the adapter must exist before init, because init may call
		// searchSong, whose response handler fills songList and updates these views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_layout);
		record_contaienr=findViewById(R.id.record_container);
		music_list_layout=findViewById(R.id.music_list_layout);
		key_text=(TextView) findViewById(R.id.key_text);
		size_text=(TextView) findViewById(R.id.size_text);
		page_text=(TextView) findViewById(R.id.page_text);
		page_text.setVisibility(View.GONE);
		animationIV=(ImageView) findViewById(R.id.voice_img);
		music_listview=(ListView) findViewById(R.id.music_listview);
		songList=new ArrayList<>();
		adapter=new Adapter(songList);
		music_listview.setAdapter(adapter);
        SpeechUtility.createUtility(MusicActivity.this, getResources().getString(R.string.xunfei_appid));
		ifeyBtn=(IfeyVoiceWidget) findViewById(R.id.main_voice);
		rav=(RecordAnimView) findViewById(R.id.record_anim);
		wave_layout=findViewById(R.id.wave_layout);
		singers=new HashSet<>();
		// key is read before init, which chooses between searching and recording based on it.
		key=getIntent().getStringExtra(SEARCH_KEY);
		// initTTS runs before init so that mTts exists when a voice state change calls mTts.stop.
		initTTS();
		init();
	}

	public void stopVoice()
	{
		// CURRENT_CLASS is set to a value other than this class's name; startRecord sets it back
		// to this class.
		IfeyVoiceWidget.CURRENT_CLASS = "test";
		ifeyBtn.stop();
		mPlayer.stop();
		mTts.stop();
	}

	public void startRecord()
	{
		// Recording only starts when the widget exists, and the widget is then marked as owned by
		// this activity.
		if (ifeyBtn != null)
		{
			ifeyBtn.start();
			IfeyVoiceWidget.CURRENT_CLASS = getClass().getName();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Resumes listening when the user comes back to this activity, for example after
		// LrcPlayActivity finishes.
		startRecord();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pending auto-play and paging messages are dropped so they cannot call play or touch
		// views after destruction.
		handler.removeCallbacksAndMessages(null);
		MusicActivity.destroy = true;
		stopSpeakAnim();
		ifeyBtn.destroy();
		mPlayer.stop();
		if (mTts != null)
		{
			mTts.destroy();
		}

	}
	
	private void init()
	{
		poetryService=new PoetryService();
		poetryService.loadPoetry(this);
		mPlayer = new XuebanPlayer(this);
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener()
		{

			@Override
			public void onStartOnlineVoice()
			{
				// Listening is stopped while the player starts online voice.
				startSpeakAnim();
			}

			@Override
			public void onFinish(int index,boolean right)
			{
				stopSpeakAnim();

			}
		});

		ifeyBtn.setOnVolumeChangeListener(new IfeyVoiceWidget.OnVolumeChangeListener()
		{
			@Override
			public void onVolumeChanged(int progress)
			{
				// Maps the reported level to one of eight microphone images: 1 or less gives mai1,
				// and 8 or more gives mai8.
				if (progress <= 1)
				{
					animationIV.setImageResource(R.drawable.mai1);
				}
				else if (progress == 2)
				{
					animationIV.setImageResource(R.drawable.mai2);
				}
				else if (progress == 3)
				{
					animationIV.setImageResource(R.drawable.mai3);
				}
				else if (progress == 4)
				{
					animationIV.setImageResource(R.drawable.mai4);
				}
				else if (progress == 5)
				{
					animationIV.setImageResource(R.drawable.mai5);
				}
				else if (progress == 6)
				{
					animationIV.setImageResource(R.drawable.mai6);
				}
				else if (progress == 7)
				{
					animationIV.setImageResource(R.drawable.mai7);
				}
				else if (progress >= 8)
				{
					animationIV.setImageResource(R.drawable.mai8);
				}
				// With results on screen, the wave strip is shown; with none, the large record
				// animation is shown and follows the level.
				if (songList.size() > 0)
				{
					wave_layout.setVisibility(View.VISIBLE);
					record_contaienr.setVisibility(View.GONE);
				} else
				{
					wave_layout.setVisibility(View.GONE);
					record_contaienr.setVisibility(View.VISIBLE);
					rav.updateProcess(progress);
				}
			}
		});

		initIfey(false);

		ifeyBtn.setOnStartRecordingListener(new IfeyVoiceWidget.OnStartRecordingListener()
		{
			@Override
			public void onStartRecord()
			{

			}
		});
		// A null or empty key means no search was requested, so the activity starts by listening;
		// otherwise it searches at once.
		if(TextUtils.isEmpty(key)) {
			ifeyBtn.start();
		}
		else
		{
			searchSong();
		}
		ifeyBtn.registerKeyEventReceiver();
		flag=true;
		ifeyBtn.setClassType(this.getClass().getName());

	}
	@Override
	public void onPause()
	{
		if (flag)
		{
			flag = false;
			ifeyBtn.unregist();
		}
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (!flag)
		{
			ifeyBtn.registerKeyEventReceiver();
			flag = true;
		}
	}

	private void startSpeakAnim()
	{
		ifeyBtn.stop();
	}
	private void stopSpeakAnim()
	{
	}
	@Override
	public void onBackPressed()
	{
		// Back first clears the shown results; only a press with an empty list closes the
		// activity.
		if(songList!=null&&songList.size()>0)
		{
			songList.clear();
			adapter.notifyDataSetChanged();
		}
		else
		{
			finish();
		}
	}

	private void initIfey(final boolean toEnglish)
	{
		// Each recognised message is treated as a paging command, as a choice among the current
		// results, or as a new search.
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener()
		{

			@Override
			public void onReceiverMessage(String message)
			{
				if (!Tools.isEmpty(message))
				{
					try
					{
						// Scrolls back pageNum rows from the first visible row, clamped at 0, and
						// decrements currentPage, floored at 0. Nothing moves when the first row
						// is already visible. For example, first 14 with pageNum 7 scrolls to 7.
						if (message.contains("上一页"))
						{
							final  int first = music_listview.getFirstVisiblePosition();
							final  int last = music_listview.getLastVisiblePosition();
							if (first != 0)
							{
								int deta = first - pageNum;
								if (deta < 0)
								{
									deta = 0;
								}
								currentPage--;
								if(currentPage<0)
								{
									currentPage=0;
								}
								music_listview.smoothScrollToPosition(deta);
								page_text.setText(currentPage+"/"+maxPage);
							}
							startRecord();
						}
						else if(message.contains("下一页"))
						{
							final  int first = music_listview.getFirstVisiblePosition();
							final  int last = music_listview.getLastVisiblePosition();
							// Scrolls forward pageNum rows past the last visible row, clamped to
							// the final index, and caps currentPage at maxPage. For example, last
							// 6 with pageNum 7 and 50 songs scrolls to 13.
							if (last != songList.size() - 1)
							{
								int deta = last + pageNum;
								if (deta >= songList.size())
								{
									deta = songList.size() - 1;
								}
								currentPage++;
								if(currentPage>maxPage)
								{
									currentPage=maxPage;
								}
								music_listview.smoothScrollToPosition(deta);
								page_text.setText(currentPage+"/"+maxPage);
								
							}
							startRecord();
						}
						else
						{
							// Only one prefix is handled, and replace removes every occurrence of
							// it, not just the leading one.
							if (message.startsWith(tag1))
							{
								message = message.replace(tag1, "");
							} else if (message.startsWith(tag2))
							{
								message = message.replace(tag2, "");
							}
							key = message;
							/** 最 大 相 似 度*/
							double maxSimilar = 0.0;
							int index = 0;
							for (int i = 0; i < songList.size(); i++)
							{
								String sn = songList.get(i).getSongName();
								// When the drawn rows span more than one singer, the spoken text
								// is compared against singer-title, so naming the singer can tell
								// versions apart. singers only holds names from rows getView has
								// drawn.
								if (singers.size() > 1)
								{
									sn = songList.get(i).getSingerName()
											+ "-" + songList.get(i).getSongName();
								}
								double similar =
										Similarity.SimilarDegree(key, sn);
								// Strictly greater keeps the earliest row on ties, and an exact
								// score of 1 ends the scan early.
								if (similar > maxSimilar)
								{
									maxSimilar = similar;
									index = i;
								}
								if (maxSimilar == 1)
								{
									break;
								}
							}
							// A best score of 0.5 or more opens that song. A lower score,
							// including the 0.0 left by an empty list, makes the whole message a
							// new search key.
							if (maxSimilar >= 0.5)
							{
								goSong(songList.get(index).getFileHash());
							}
							else
							{
								searchSong();
							}
						}
					}
					catch (Exception e)
					{
					}
				}
			}

			@Override
			public void onStateChanged(boolean start)
			{
				// Playback and speech stop whenever recognition starts.
				if (start)
				{
					mPlayer.stop();
					mTts.stop();
				}
			}
		}, null, toEnglish);
	}

	public void setPhoto(String url)
	{
		Bitmap bm = BitmapFactory.decodeFile(url);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageBitmap(bm);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	private void initTTS()
	{
		// The same TTSHelper is shared with BearHelper, and its chat and translate listeners are
		// registered with empty bodies.
		mTts = new TTSHelper(this);
		mBearHelper = new BearHelper(this, mTts);
		mBearHelper.setOnChatListener(new BearHelper.OnChatListener()
		{
			@Override
			public void onStart()
			{

			}
			@Override
			public void onFinish(int act, boolean success)
			{
			}
		});

		mBearHelper.setOnTranslateLinstener(new BearHelper.OnTranslateLinstener()
		{
			@Override
			public void onSuccess(String text)
			{
				

			}
			@Override
			public void onEror()
			{
				
			}
		});
	}


	/***
	 * 列表项的控件缓存
	 * 
	 */
	class ViewHolder
	{
		private TextView name,time;
	}

	/**
	 * Holds the very songList instance passed from onCreate, so clearing or refilling songList and
	 * then calling notifyDataSetChanged is enough to update the rows.
	 */
	class Adapter extends BaseAdapter
	{
		List<SongLists> list;

		public Adapter(List<SongLists> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private int index;

		public void setSelect(int posion)
		{
			index = posion;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled view brings its ViewHolder in the tag, which avoids inflating the row and
			// looking up its views again.
			if (view == null)
			{
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(me.wcy.lrcview.R.layout.music_item, null);
				holder.name = (TextView) view.findViewById(me.wcy.lrcview.R.id.song_name);
				holder.time = (TextView) view.findViewById(me.wcy.lrcview.R.id.song_time);
				view.setTag(holder);
			} else
			{
				holder = (ViewHolder) view.getTag();
			}
			final SongLists song = list.get(position);
			if(song!=null)
			{
				String text=song.getSingerName()
						+ "-"
						+ song.getSongName();
				text=text.replace(tag3, "");
				text=text.replace(tag4, "");
				holder.name.setText(text);
				holder.name.setSelected(true);
				holder.time.setText(LrcUtils.secToTime(song.getDuration()));
				// Every drawn row records its singer, and the voice matcher reads this set to
				// decide whether to include singer names.
				singers.add(song.getSingerName());
			}
			view.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{

					goSong(song.getFileHash());
				}
			});

			// Records the last drawn position, which the paging message reads 1.5 s after results
			// arrive to estimate rows per page.
			pageItem = position;
			return view;
		}

	}
	/**
	 * Empty hashes are ignored. Otherwise the player is opened with MUSIC_FINISH as the request
	 * code, listening stops, and pending auto-play is cancelled so it cannot fire while the player
	 * is open.
	 */
	private void goSong(String song)
	{
		if(!TextUtils.isEmpty(song)) {
			Intent intent = new Intent(MusicActivity.this, LrcPlayActivity.class);
			intent.putExtra("song", song);
			startActivityForResult(intent, MUSIC_FINISH);
			ifeyBtn.stop();
			handler.removeMessages(0);
		}
	}
	/**分页相关：最后绘制的列表项位置、总页数、每页条数、当前页*/
	private int pageItem,maxPage,pageNum,currentPage;
	/**搜索歌曲*/
	private void searchSong()
	{
		// Cancels pending auto-play before a new request. The key is URL-encoded, sum sets the
		// page size, and the reply arrives in songHandler.
		handler.removeMessages(0);
		BaseHttp.client().get("http://songsearch.kugou.com/song_search_v2?" +
						"keyword=" + Uri.encode(key) + "&page=1&" +
						"pagesize=" + sum + "&userid=-1&clientver=&" +
						"platform=WebFilter&tag=em&filter=2&" +
						"iscorrection=1&privilege_filter=0&_=1489023388641&qq-pf-to=pcqq.c2c",
				songHandler);
	}
	private void play()
	{
		if(songList!=null&&songList.size()>0) {
			// An out-of-range currentIndex resets to 0, so after the last song has played,
			// playback starts over from the first.
			if (currentIndex < 0 || currentIndex >= songList.size()) {
				currentIndex = 0;
			}
			goSong(songList.get(currentIndex).getFileHash());
		}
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
		@Override
		public void onSuccess(int statusCode, Header[] headers, String s) {
			// Only a 200 reply with a non-empty body is parsed. A status of 1 with a non-empty
			// list replaces the current results; any other reply leaves them unchanged.
			if (statusCode == 200 && s != null && !"".equals(s)) {
				Gson gson = new Gson();
				try {
					SongRoot base = gson.fromJson(s, new TypeToken<SongRoot>() {
					}.getType());
					if (base.getStatus() == 1) {
						SongData data = base.getData();
						if (data != null) {
							List<SongLists> tmp = data.getLists();
							if (tmp != null && !tmp.isEmpty()) {
								// The old list and the singer set are cleared together, since
								// getView refills singers as it draws the new rows.
								handler.removeMessages(0);
								songList.clear();
								singers.clear();
								songList.addAll(tmp);
								currentPage=1;
								adapter.notifyDataSetChanged();
								music_listview.setSelection(0);
								music_list_layout.setVisibility(View.VISIBLE);
								key_text.setText(key);
								size_text.setText(songList.size() + "首");
								wave_layout.setVisibility(View.VISIBLE);
								record_contaienr.setVisibility(View.GONE);
                                currentIndex=0;
								startRecord();
                                // Auto-play delay: if the second title contains the first and both
                                // songs have the same singer, for example two versions of one
                                // song, the first song plays after 2 s. Otherwise it plays after
                                // 20 s, which leaves time to choose by voice.
                                if(songList.size()>1)
                                {
									SongLists song1=songList.get(0);
									SongLists song2=songList.get(1);
                                	if(song2.getSongName().contains(song1.getSongName())
											&&song1.getSingerName().equals(song2.getSingerName()))
									{
										handler.sendEmptyMessageDelayed(0,2000);
									}
									else
									{
										handler.sendEmptyMessageDelayed(0,20*1000);
									}
                                }
								else
                                {
                                	handler.sendEmptyMessageDelayed(0,20*1000);
                                }
								// The paging message is delayed 1.5 s so the list can lay out its
								// rows and set pageItem first.
								handler.sendEmptyMessageDelayed(1,1500);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			super.onSuccess(statusCode, headers, s);
		}

		@Override
		public void onFailure(Throwable throwable) {
		}
	};
	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the
	 * activity.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what==0)
			{
				// Removes any other queued what-0 messages so a single auto-play runs.
				handler.removeMessages(0);
				play();
			}
			else
			{
				// The page size is worked out only once and kept for later searches. It is taken
				// from the last row position getView drew, capped at sum (sum when none past the first was drawn). For example, pageItem 7
				// and sum 50 give pageNum 7 and maxPage 50/7 = 7, plus 1 for the remainder, so 8.
				if(pageNum==0)
				{
					if(pageItem>0&&pageItem<sum)
					{
						pageNum=pageItem;
					}
					else
					{
						pageNum=sum;
					}
					maxPage=sum/pageNum;
					if(sum%pageNum!=0)
					{
						maxPage++;
					}

				}
				page_text.setText("1/"+maxPage);
			}
			
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only a non-null result carrying MUSIC_FINISH advances to the next song; other returns
		// leave currentIndex unchanged.
		if (data != null&&MUSIC_FINISH==resultCode)
		{
			currentIndex++;
			play();
        }
	}
}
