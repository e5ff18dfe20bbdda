/*
 * Shows one card as a two-sided tile that flips between a front and a back image. newInstance
 * stores the Card in the arguments, onCreate reads it back, and onCreateView decodes both images
 * from the imgs folder of the assets. Tapping the front notifies the listener and flips to the
 * back, and tapping the back flips to the front. loadCard starts a rotation on the root view, and
 * the animation's interpolatedTime callback swaps which image is visible once, past the midpoint.
 */
package org.vv.baby.cognize.pinyin;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

import org.vv.baby.cognize.pinyin.anim.RotateAnimation;
import org.vv.vo.Card;

public class CardFragment extends Fragment implements RotateAnimation.InterpolatedTimeListener {

	private static final int LOAD_IMAGE_COMPLETE = 0x1002;
	
	/**
	 * Read back from the arguments in onCreate, so the card is still there when the system
	 * recreates the fragment.
	 */
	private Card card;
	
	FrameLayout root;
	ImageView ivBackground;
	ImageView ivForeground;
	/**
	 * Which face is showing; loadCard compares against it, so a second tap asking for the same
	 * side starts no animation.
	 */
	boolean isBack = false;
	public interface ICardFragment{
		void play();
	}
	public ICardFragment cardFragmentListener;
	
	public void setCardFragmentListener(ICardFragment cardFragmentListener) {
		this.cardFragmentListener = cardFragmentListener;
	}

	public CardFragment() {
	}
	/**
	 * The card goes into the arguments bundle rather than a constructor parameter, because
	 * fragments are recreated through the no-argument constructor.
	 */
	public static CardFragment newInstance(Card card){
		CardFragment fragment = new CardFragment();			
		Bundle bundle = new Bundle();
		bundle.putSerializable("card", card);	
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		card = (Card) getArguments().getSerializable("card");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card, container, false);
		root = view.findViewById(R.id.root);
		ivForeground = view.findViewById(R.id.iv_fore);
		ivBackground = view.findViewById(R.id.iv_background);	
		try {			
			// An IOException stops at the failing file, leaving that image and any after it unset;
			// the error is only printed.
			InputStream in = getResources().getAssets().open("imgs/"+card.getImgFore());
			ivForeground.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
			in = getResources().getAssets().open("imgs/"+card.getImgBack());
			ivBackground.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// The listener runs before the flip, so the card's sound starts as the card turns.
		ivForeground.setOnClickListener(v->{
			if(cardFragmentListener!=null){
				cardFragmentListener.play();
			}
			loadCard(true);			
		});
		ivBackground.setOnClickListener(v->{	
			loadCard(false);
		});
		// isBack starts false, so this call starts no animation, and the face shown first comes
		// from the layout's initial visibility.
		loadCard(false);
		return view;
	}
	private boolean enableRefresh;
	
	public boolean isBack(){
		return isBack;
	}
	/**
	 * The rotation pivots at the root's centre, e.g. a 400x600 root turns about (200, 300).
	 * enableRefresh is raised on every call, so the next callback past 0.5 swaps the faces.
	 */
	public void loadCard(boolean isBack){
		enableRefresh = true;
		if(this.isBack!=isBack){
			this.isBack = isBack;
			float xDelta = root.getWidth() / 2.0f;//变化中心点坐标
			float yDelta = root.getHeight() / 2.0f;
			RotateAnimation r;
			if (this.isBack) {
				r = new RotateAnimation(xDelta, yDelta, true);
			} else {
				r = new RotateAnimation(xDelta, yDelta, false);
			}				
			r.setInterpolatedTimeListener(this);
			r.setFillAfter(true);					
			root.startAnimation(r);
		}			
	}
	@Override
	public void interpolatedTime(float interpolatedTime) {
		// Clearing enableRefresh after the swap stops later frames of the same animation from
		// setting visibility again.
		if (enableRefresh && interpolatedTime > 0.5f) {
			if(isBack){
				ivForeground.setVisibility(View.INVISIBLE);
				ivBackground.setVisibility(View.VISIBLE);
			}else{
				ivForeground.setVisibility(View.VISIBLE);
				ivBackground.setVisibility(View.INVISIBLE);
			}							
			enableRefresh = false;
		}
	}		
	
	Handler handler = new Handler(new MyHandlerCallback());

	class MyHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			
			}
			return true;
		}

	}
}
