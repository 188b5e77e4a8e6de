package cm.nate.ilesson.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cm.nate.ilesson.utils.ConfigTool;
import cm.nate.ilesson.utils.FileTool;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.Hot;
import com.norsario.scanner.model.Point;
import com.norsario.scanner.utils.Player;

import java.util.ArrayList;

/**
 * One page picture of a downloaded English book with its hot areas. A page file (json/page_N.txt,
 * a JSON array of hots) serves two pictures side by side: a hot whose start_x is below 512 lies on
 * the left one, else on the right one (coordinates in 512x768 units a picture). A tapped hot speaks
 * <path>/voice/<voice_en>.mp3 as often as prefs "config" reader_count says; in reader_model "all"
 * the hots after it follow in turn. The sentence shows at the bottom while it is read.
 */
public class PageImageView extends FrameLayout implements MediaPlayer.OnCompletionListener {

	/** The book folder. */
	public String path;

	public boolean isRecycled;

	private ImageView imageView;
	private Bitmap bitmap;
	private TextView text;
	private ArrayList<Hot> hots = new ArrayList<Hot>();
	private ArrayList<View> hotViews = new ArrayList<View>();
	private SharedPreferences shared;
	private Handler handler = new Handler(Looper.getMainLooper());

	/** The hot being read, the times it has played, and whether this page is speaking. */
	private int current;
	private int played;
	private boolean playing;

	public PageImageView(Context context, String path) {
		super(context);
		this.path = path;
		shared = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView);
		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(18);
		text.setBackgroundColor(0xCC000000);
		text.setPadding(16, 8, 16, 8);
		text.setVisibility(View.GONE);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setResource(final String picPath, final String hotsTxtPath, int position, boolean flagLeftRight) {
		// Without flag_left_right the pictures pair as left, right; with it the first picture stands
		// alone as a right-hand page.
		final boolean left = flagLeftRight ? position % 2 == 1 : position % 2 == 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = BitmapFactory.decodeFile(picPath);
				final ArrayList<Hot> list = new ArrayList<Hot>();
				try {
					ArrayList<Hot> all = new Gson().fromJson(FileTool.read(hotsTxtPath),
							new TypeToken<ArrayList<Hot>>() {}.getType());
					for (Hot hot : all) {
						if ((hot.getPoint().getStart_x() < 512) == left) {
							list.add(hot);
						}
					}
				} catch (Exception e) {
					// A page without a hot file only shows its picture.
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isRecycled) {
							return;
						}
						bitmap = b;
						imageView.setImageBitmap(b);
						addHots(list);
						startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
					}
				});
			}
		}).start();
	}

	private void addHots(ArrayList<Hot> list) {
		hots = list;
		for (int i = 0; i < hots.size(); i++) {
			final int index = i;
			View v = new View(getContext());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					current = index;
					hotClick();
				}
			});
			hotViews.add(v);
			addView(v, getChildCount() - 1);
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int w = r - l;
		int h = b - t;
		for (int i = 0; i < hotViews.size(); i++) {
			Point p = hots.get(i).getPoint();
			int x = (p.getStart_x() % 512) * w / 512;
			int y = p.getStart_y() * h / 768;
			hotViews.get(i).layout(x, y, x + p.getWidth() * w / 512, y + p.getHeight() * h / 768);
		}
	}

	/** Reads the current hot from its first play. */
	public void hotClick() {
		if (hots.isEmpty()) {
			return;
		}
		played = 0;
		play();
	}

	private void play() {
		Hot hot = hots.get(current);
		hotViews.get(current).setBackgroundColor(0x66FFEB3B);
		text.setText(hot.getDetail().getContent_en() + "\n" + hot.getDetail().getContent_zh());
		text.setVisibility(View.VISIBLE);
		playing = true;
		Player player = Player.newInstance();
		player.registerListener(this);
		player.play(path + "/voice/" + hot.getDetail().getVoice_en() + ".mp3");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		played++;
		if (played < ConfigTool.getInt(shared, "reader_count", 1)) {
			play();
		} else if ("all".equals(ConfigTool.getString(shared, "reader_model", "single"))
				&& current + 1 < hots.size()) {
			hotViews.get(current).setBackgroundColor(Color.TRANSPARENT);
			current++;
			hotClick();
		} else {
			playing = false;
		}
	}

	/** Back to the first hot. */
	public void reset() {
		current = 0;
		played = 0;
	}

	/** Hides the sentence and the marked hot. */
	public void dismiss() {
		text.setVisibility(View.GONE);
		for (View v : hotViews) {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/** Stops this page's voice. */
	public void pause() {
		if (playing) {
			playing = false;
			Player.newInstance().finish();
		}
	}

	public ArrayList<Hot> getCurrentHots() {
		return hots;
	}

	public boolean isRecycled() {
		return isRecycled;
	}

	public void recycle() {
		pause();
		imageView.setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		isRecycled = true;
	}
}
