/*
 * Runs the main screen: a pager of flip cards, a segmented navigation bar, looping background
 * music, one-shot card sounds and children-mode time checks. The card list starts empty, is built
 * on a worker thread and swapped in on the main thread by the LOAD_COMPLETE message, after which
 * the adapter creates one CardFragment per page. currentPos is shared by the pager, the nav bar's
 * touch handler and the replay button. Page changes redraw the nav bar off the main thread and
 * post the bitmap back as UPDATE_POS. The two MediaPlayer fields are paused, stopped or released
 * in the lifecycle methods.
 */
package org.vv.baby.cognize.pinyin;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.thjhsoft.protocal.ChildrenModeTimeoutDialog;
import com.thjhsoft.protocal.ChildrenModeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.vv.business.AudioUtils;
import org.vv.business.GDTBanner;
import org.vv.vo.Card;

public class MainActivity extends AppCompatActivity {
	private static final int LOAD_COMPLETE = 0x2000;
	private static final int UPDATE_POS = 0x2010;
	/**
	 * Pages the adapter has created and not yet destroyed, keyed by position; getItem adds entries
	 * and destroyItem removes them.
	 */
	SparseArray<CardFragment> mPageReferenceMap = new SparseArray<>();

	ViewPager mViewPager;
	int screenWidth;
	// Adapter对象
	MyAdapter mAdapter;
	ImageView ivNavBar;
	Bitmap bitmap;
	/**
	 * Set by page selection and by nav-bar taps; read by the replay button and by updateNavBar.
	 */
	int currentPos = 0;// 页索引位置
	/**
	 * Whether the background music is meant to be on; onPause and onResume act on the music only
	 * when it is.
	 */
	boolean isPlay = false;
	MediaPlayer mediaPlayer;
	MediaPlayer soundPlayer;
	/**
	 * Sets both the number of cards getList builds and the number of nav-bar segments, so the two
	 * stay in step.
	 */
	int count = 63;
	ImageButton ibEn;
	ImageButton ibCh;
	ImageView ivPlay;
	/**
	 * Empty until LOAD_COMPLETE arrives, so the adapter reports no pages at first.
	 */
	List<Card> list = new ArrayList<>();
	Handler handler = new Handler(new MyHandlerCallback());
	AudioUtils audioUtils;
	
	/**
	 * Plays one asset clip once. Each call releases the previous player, creates a new one and
	 * keeps it in soundPlayer so onPause and onDestroy can reach it.
	 */
	private void playSound(String filename) {
		if (soundPlayer != null) {
			soundPlayer.release();
		}
		soundPlayer = new MediaPlayer();
		AssetFileDescriptor fileDescriptor = null;
		try {
			// Asset entries sit inside the package, so playback uses the descriptor's start offset
			// and length rather than a file path.
			fileDescriptor = getAssets().openFd(filename);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			soundPlayer.reset();
			soundPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			soundPlayer.prepare();
			soundPlayer.setLooping(false);
			soundPlayer.start();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		findViewById(R.id.iv_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, InfoMenuActivity.class));
			}
		});		
		
		ivNavBar = findViewById(R.id.iv_nav_bar);
		// Maps the touch's x to a card in proportion: x 315 on a 630-pixel bar with 63 cards gives
		// (int)(0.5 × 63) = 31. Returning true consumes the whole gesture.
		ivNavBar.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    ) {
                float x = event.getX();
                int width = v.getWidth();
                currentPos = (int) (x / width * list.size());
                mViewPager.setCurrentItem(currentPos);
            }
            return true;
        });
		// Posted so it runs on the main thread after layout, when the bar has the width the bitmap
		// is sized from.
		ivNavBar.post(() -> updateNavBar());
		audioUtils = new AudioUtils(this);
		ivPlay = findViewById(R.id.iv_play);
		ibCh = findViewById(R.id.ib_ch);
		// The music player is prepared here but not started; the first tap on ivPlay starts it,
		// and setLooping makes it repeat.
		mediaPlayer = new MediaPlayer();
		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = getAssets().openFd("music0.mp3");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		try {
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		ivPlay.setOnClickListener(v -> {
			if (isPlay) {
				mediaPlayer.pause();
				ivPlay.setImageResource(R.drawable.ic_close);
				isPlay = false;
			} else {
				mediaPlayer.start();
				ivPlay.setImageResource(R.drawable.ic_open);
				isPlay = true;
			}
		});

		ibCh.setOnClickListener(v -> {
			// Replays the current card's sound; list only has entries after LOAD_COMPLETE.
			playSound(list.get(currentPos).getSoundName());
		});
		findViewById(R.id.ib_table).setOnClickListener(v -> {
			Intent intent = new Intent(MainActivity.this,
					AlphabetTableActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.view_move_left_show,R.anim.view_move_left_hide);
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		// ViewPager布局
		mViewPager = findViewById(R.id.pager);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		/*
		 * 监听页面切换事件，更新当前位置和导航条
		 */
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the index inside the list, then redraws the nav bar for the new page.
				currentPos = position % list.size();
				updateNavBar();
			}

		});

		// The list is built off the main thread and handed back through the handler, so list
		// itself is replaced only on the main thread.
		new Thread(() -> {
			Message msg = handler.obtainMessage(LOAD_COMPLETE);
			msg.obj = getList();
			handler.sendMessage(msg);
		}).start();

		// 家长模式监控
		ChildrenModeUtils.getInstance().init(this, 40L);
		timeoutForChildren();

		// Banner广告
		new GDTBanner(this);
	}

	/**
	 * Outside the allowed time, shows a non-cancelable timeout dialog; of its callbacks only quit
	 * acts, by finishing the activity.
	 */
	private void timeoutForChildren() {
		boolean bInUsingTime = ChildrenModeUtils.getInstance().inUsingTime(this);

		if(!bInUsingTime){
			ChildrenModeTimeoutDialog dlg = ChildrenModeTimeoutDialog.newInstance();
			dlg.setListener(new ChildrenModeTimeoutDialog.IListener() {
				@Override
				public void closed() {

				}

				@Override
				public void delayed() {

				}

				@Override
				public void quit() {
					finish();
				}
			});
			dlg.setCancelable(false);
			dlg.show(getSupportFragmentManager(), "childModeTimeOut");
		}
	}

	// 传入的是px,转换成dp
	public int px2dip(float dipValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue / scale + 0.5f);
	}

	/**
	 * Multiplies by the density and rounds to nearest: 16 at density 2.0 gives (int)(32 + 0.5) =
	 * 32.
	 */
	public int dip2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void updateNavBar() {
		// pos is copied before the thread starts, so the bitmap and its message mark the same page
		// even if currentPos changes meanwhile.
		int pos = currentPos;
		new Thread(() -> {
			int height = (int) getResources().getDimension(R.dimen.dp16);
			// Each segment is width / count pixels wide with a one-pixel gap: on a 1080-pixel bar
			// w = 17, segments span 0–16, 17–33 and so on, and the last 9 pixels stay blank.
			int w = ivNavBar.getWidth() / count;
			Bitmap bitmap = Bitmap.createBitmap(ivNavBar.getWidth(), height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xffffe100);
			for (int i = 0; i < count; i++) {
				canvas.drawRect(i * w, 0, (i + 1) * w - 1, height, paint);
			}
			paint.setColor(0xffff8098);
			canvas.drawRect(pos * w, 0, (pos + 1) * w - 1,
					height, paint);
			// The bitmap is drawn on this worker thread but set on the view only on the main
			// thread via UPDATE_POS, which carries it with the position it marks.
			handler.obtainMessage(UPDATE_POS, pos, 0, bitmap).sendToTarget();
		}).start();

	}

	/**
	 * Builds count cards whose image and sound file names come from the index, e.g. index 5 gives
	 * p5.png, b5.png and s5.mp3.
	 */
	private List<Card> getList() {
		List<Card> list = new ArrayList<>();

		for (int i = 0; i < count; i++) {
			list.add(new Card(i, "p"+i+".png", "b"+i+".png", "s"+i+".mp3"));
		}
		return list;
	}

	/**
	 * Exit confirmation: the positive button finishes, the neutral one opens the app's store page
	 * and ignores the case where no app can handle it, and the negative one only dismisses.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出选项");
		builder.setMessage("确定要退出吗？");
		builder.setPositiveButton("退出", (dialog, which) -> {
			dialog.dismiss();
			finish();
		});
		builder.setNeutralButton("支持", (dialog, which) -> {
			dialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
			}
		});
		builder.setNegativeButton("返回", (dialog, which) -> dialog.dismiss());
		builder.create().show();
	}

	/**
	 * Volume keys are consumed and routed to audioUtils. Back shows the exit dialog only when
	 * getRepeatCount() is 0, so holding the key does not stack dialogs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 调节音量
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioUtils.lowerAudio();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioUtils.raiseAudio();
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0	) {
			dialog();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		if (soundPlayer != null && soundPlayer.isPlaying()) {
			soundPlayer.stop();
		}
		// The music pauses with the screen; onResume starts it again if it was on.
		if (isPlay) {
			mediaPlayer.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPlay) {
			mediaPlayer.start();
		}
	}

	@Override
	protected void onDestroy() {
		// The music player exists from onCreate and is always released, while soundPlayer exists
		// only after the first playSound. saveUsingTime then records the time used.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		if (soundPlayer != null) {
			soundPlayer.release();
		}

		// 保存已使用时间
		ChildrenModeUtils.getInstance().saveUsingTime(this);

		super.onDestroy();
	}

	class MyAdapter extends FragmentStatePagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}


		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a new fragment whose listener captures its own card, so tapping a
			// card plays that card's sound.
			final Card card =list.get(position);
			CardFragment cardFragment = CardFragment.newInstance(card);
			cardFragment.setCardFragmentListener(()->{
				playSound(card.getSoundName());
			});
			mPageReferenceMap.put(position, cardFragment);
			return cardFragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the entry here keeps mPageReferenceMap limited to pages that still exist.
			mPageReferenceMap.remove(position);
			super.destroyItem(container, position, object);
		}
		/**
		 * Returns null for a position whose page is not currently created.
		 */
		public CardFragment getCurrentFragment(int position) {
			return mPageReferenceMap.get(position);
		}
	}

	class MyHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_COMPLETE:
				// Replacing list and then notifying makes the pager read getCount again and build
				// pages for the new cards.
				list = (ArrayList<Card>) msg.obj;
				mAdapter.notifyDataSetChanged();				
				break;
			case UPDATE_POS:
				// A thread drawn for an earlier page may finish last; only the current one shows.
				if (msg.arg1 == currentPos) {
					ivNavBar.setImageBitmap((Bitmap) msg.obj);
				}
				break;
			}
			return true;
		}

	}
}
