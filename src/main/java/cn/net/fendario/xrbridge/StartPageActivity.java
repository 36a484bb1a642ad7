/*
 * Shows the guide images as swipeable pages, then hands over to login. onCreate inflates one page
 * per entry in imgs into the ViewFlipper and tags each page with its index. It wires every close
 * button to one listener that opens LoginActivity. Touches reach the GestureDetector through
 * dispatchTouchEvent and the flipper's touch listener. onFling reads the current page's tag to
 * move forward or back, or to leave for login when swiping past either end.
 */
package cn.net.fendario.xrbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

public class StartPageActivity extends Activity {
	public static Context context;
	public static Handler handler;
	public static Map<String,Drawable> imagesMap=new HashMap<String,Drawable>();
	
	private LinearLayout dotLayout;
	private ImageView[] mImageViews;
	private Integer[] imgs;
	
	private ViewFlipper viewFlipper;
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;
	private GestureDetector detector;
    private boolean isLast;
    private static int type;
    
    
    /**
     * All pages share this listener, so closing from any page goes straight to login and finishes
     * this screen.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			Intent it = new Intent(context, LoginActivity.class);
			startActivity(it);
			finish();
			
		}
	};
	GestureDetector.OnGestureListener myOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
        	return true;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
              return false;
        }

        @Override
        public void onShowPress(MotionEvent ev) {
        }
        @Override
        public boolean onDown(MotionEvent ev) {
        	  // Returning true on the down event makes the flipper's touch listener claim the
        	  // gesture, so its later moves and the up event reach the detector too.
        	  return true;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX,
                float velocityY) {
        	// 水平滑动超过120像素时翻页，翻过首页或末页后进入登录界面
			boolean result = false;
			// The tag is the page index set in onCreate, from 0 to imgs.length - 1.
			int curTag = (Integer) viewFlipper.getCurrentView().getTag();
			if(curTag != -1){          
	        	Log.i("", "onFling CurrentView.getTag()=" + curTag);
	                  
	            // A positive difference means the finger moved left. Down at x 500 and up at x 300
	            // gives 200, which is more than 120, so the next page shows. With four images, a
	            // left swipe on page 3 goes to login instead.
	            if (e1.getX() - e2.getX() > 120) {
	            	viewFlipper.setInAnimation(leftInAnimation);
	                viewFlipper.setOutAnimation(leftOutAnimation);               
	                if (curTag < imgs.length-1)
	                	viewFlipper.showNext();
	                else{
	                	isLast = true;
	                	Intent it = new Intent(context, LoginActivity.class);
	        			startActivity(it);
	        			finish();
	                }
	    	        result = true;
	                    
	            } else if ((e1.getX() - e2.getX()) < -120) {
	            	viewFlipper.setInAnimation(rightInAnimation);
	                viewFlipper.setOutAnimation(rightOutAnimation);
                    
	                // Right swipes step back before the index is checked, so on page 0 the flipper
	                // still steps back and then login opens.
	                viewFlipper.showPrevious();
                    if (curTag <= 0){
                    	isLast = true;
                    	Intent it = new Intent(context, LoginActivity.class);
	        			startActivity(it);
	        			finish();
	                }
                    
                    result = true;
	            }
			}
	        return result;
        }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_startpage);		
		// type is 0 when the extra is absent, and StartActivity passes 0.
		type = getIntent().getIntExtra("type", 0);
		handler = new Handler();		
		// The close listener and onFling build their intents from this static context, so it must
		// be set before any page can be touched.
		context=this;
		
		detector = new GestureDetector(myOnGestureListener);
    	leftInAnimation = AnimationUtils.loadAnimation(this,R.anim.left_in);
    	leftOutAnimation = AnimationUtils.loadAnimation(this,R.anim.left_out);
    	rightInAnimation = AnimationUtils.loadAnimation(this,R.anim.right_in);
    	rightOutAnimation = AnimationUtils.loadAnimation(this,R.anim.right_out);
		
    	// All three branches load the same four images, so type does not change what is shown.
    	if (type == 1){
    		imgs = new Integer[]{R.drawable.first_1,R.drawable.first_2,R.drawable.first_3, R.drawable.first_4};
    	} else if (type == 2){
    		imgs = new Integer[]{R.drawable.first_1,R.drawable.first_2,R.drawable.first_3, R.drawable.first_4};
    	} else {
    		imgs = new Integer[]{R.drawable.first_1,R.drawable.first_2,R.drawable.first_3, R.drawable.first_4};
    	}
    	
    	viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
    	viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
    	});
    	for(int i=0;i<imgs.length;i++){  
		   
		    View view = (View)LayoutInflater.from(context).inflate(R.layout.startpage, null);
		    RelativeLayout image = (RelativeLayout)view.findViewById(R.id.image);
		    image.setBackgroundResource(imgs[i]);		   
		    Button btn_close = (Button)view.findViewById(R.id.close);
		    btn_close.setOnClickListener(closeClickListener);
		    // onFling reads this index to recognise the first and last pages.
		    view.setTag(i);
		    viewFlipper.addView(view);
    	}
    	
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch in the window goes to the detector before normal dispatch, so a swipe that
		// starts on a close button still counts as a fling.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
