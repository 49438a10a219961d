/*
 * Drives a swipeable intro in a ViewPager where each page plays a one-second integer-frame
 * animation and the pager advances on its own. initViewPager reads the display style, builds the
 * adapter and ties scroll states to the page animators. Pages 2 and 3 set up their views and
 * animators lazily when instantiated, while page 1 is set up on the first window-focus gain. A
 * shared update listener maps each NavValueAnimator's frames onto view alpha, scale and position
 * by page index, and a shared end listener snaps views to their final state. The handler's message
 * 0 advances the pager and message 1 starts page 1.
 */
package com.galtenor.kxqp.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.ResourceUtil;

public abstract class NavAnimHelper {

    public class NavValueAnimator extends ValueAnimator {
        /**
         * Selects which branch of updateListener and animatorListener handles this animator: 0, 1
         * or 2 for the three pages.
         */
        public int pageIndex = -1;
        /**
         * Set after the first real start, so the animation itself plays at most once per animator.
         */
        boolean started = false;

        public NavValueAnimator(int type) {
            this.pageIndex = type;
        }

        @Override
        public void end() {
            // Guarded so that ending an animator that was never started does nothing, and the end
            // listener does not snap its page's views.
            if (isStarted()) {
                super.end();
            }
        }

        @Override
        public void start() {
            // Every start, including repeated ones, reschedules the auto-advance: with the 1000 ms
            // duration used here, message 0 fires 2500 ms later either way.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, (started ? 1000 : getDuration()) + 1500L);
            if (!started) {
                super.start();
                started = true;
            }
        }
    }

    private final View rootView;
    private ValueAnimator page1Animator;
    private View threePerson;
    private View navPerson;
    private ImageView navAdd;
    private View navAddProm;
    //第一页动画相关成员
    private View navPoint1;
    private View navPoint2;

    public NavAnimHelper(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public static void applyImmersive(Window window) {
        ResourceUtil.applyImmersive(window);
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Inflates one layout per page by name. The page count comes from pageLayouts, which becomes a
     * single splash page in the no-guide style.
     */
    public class NavPagerAdapter extends PagerAdapter {
        public String[] pageLayouts =
                {"nav_page1", "nav_page2", "nav_page3"};
        private int exploreButtonId;

        public NavPagerAdapter() {
            // Reads displayStyle, so initViewPager must load it before constructing the adapter.
            if (GameUtilBuild.checkIsNoGuid(displayStyle)) {
                pageLayouts =
                        new String[]{"nav_splash"};
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = NotchHelper.inflateLayout(context, pageLayouts[position]);
            // Resolves the explore button id lazily on first use. If it is still 0 afterwards, no
            // click listener is attached.
            if(exploreButtonId == 0) {
                exploreButtonId = AppResources.IdRes.bt_explore;
            }
            if (exploreButtonId != 0) {
                View button = view.findViewById(exploreButtonId);
                if (button != null) {
                    button.getLayoutParams();
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Button clicks go to the subclass's onNavClick with the clicked view.
                            onNavClick(v);
                        }
                    });
                }
            }
            container.addView(view);

            // Pages 2 and 3 set up their animators as soon as their views exist. Both init methods
            // return early on repeat calls, so re-instantiation does not rebuild them.
            if (position == 1) {
                initPage2();
            } else if (position == 2) {
                Log.d("NavAnimImp", "instantiateItem: " + position + "\t" + view);
                initPage3();
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageLayouts.length;
        }
    }

    private ViewPager viewPager;
    private NavValueAnimator page2Animator;
    private View twoPerson;
    private View twoPersonLight;
    private View twoItem1;
    private View twoItem2;
    private Context context;
    private ImageView twoProp;
    private float item1StartX;
    private float item2StartX;
    private int containerWidth;
    private View threePersonLight;
    private NavValueAnimator page3Animator;
    private View threePerm;
    private View threeItem3;
    private View threeItem4;

    /**
     * Maps each integer frame to view properties for the animator's page. Page 0 runs frames 0–27,
     * page 1 runs 0–36 and page 2 runs 0–73, all over 1000 ms.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            if (animation instanceof NavValueAnimator) {
                switch (((NavValueAnimator) animation).pageIndex) {
                    case 0: {
                        // Only frames below 8 move navPerson, by value − 4 pixels, so it travels
                        // from −4 to +3. The end listener then resets it to 0.
                        if (value >= 4 && value >= 8) {

                        } else {
                            navPerson.setTranslationY(value - 4);
                        }

                        // Frames 13–18 grow navAdd from about 1.02 to about 1.146 (value 18: 1 + 6
                        // × 0.17 / 7). Frames 20–22 hold it at 0.97, and frames 12 and 19 leave it
                        // unchanged.
                        if (value > 12 && value < 19) {
                            float scale = ((float) (value - 12)) * 0.17f / 7;
                            float s = 1f + scale;
                            navAdd.setScaleX(s);
                            navAdd.setScaleY(s);
                        } else if (value > 19 && value < 23) {
                            float scale = 0.97f;
                            navAdd.setScaleX(scale);
                            navAdd.setScaleY(scale);
                        }
                        if (value > 20) {
                            float alpha;
                            float scale;
                            // 透明度按整数步进变化
                            if (value <= 23) {
                                // Integer division makes alpha step rather than glide: frames
                                // 21–22 give 0, frame 23 gives 0.5, frames 24–26 stay 0.5 and only
                                // 27 reaches 1. Scale uses float division, so it grows smoothly
                                // from 0.23 towards 1.
                                alpha = 0f + (value - 20) / 3 * 0.5f;
                                scale = 0.23f + ((float) (value - 20)) / 3 * 0.59f;

                            } else {
                                alpha = 0.5f + (value - 23) / 4 * 0.5f;
                                scale = 0.82f + ((float) (value - 23)) / 4 * 0.18f;
                            }
                            navAddProm.setAlpha(alpha);
                            navAddProm.setScaleX(scale);
                            navAddProm.setScaleY(scale);
                        } else {
                            navAddProm.setAlpha(0);
                        }


                        // Frames 0–3 pulse the two points up (value 2 gives 1 + 0.6 × 2 / 4 =
                        // 1.3), and frames 4–7 shrink them back toward 1.
                        if (value < 4) {
                            float s = 1 + 0.6f * ((float) value) / (4);
                            navPoint1.setScaleX(s);
                            navPoint1.setScaleY(s);
                            s = 1 + 0.54f * ((float) value) / (4);
                            navPoint2.setScaleX(s);
                            navPoint2.setScaleY(s);
                        } else if (value < 8) {
                            float s = 1 + 0.6f * ((float) (8 - value)) / (4);
                            navPoint1.setScaleX(s);
                            navPoint1.setScaleY(s);
                            s = 1 + 0.54f * ((float) (8 - value)) / (4);
                            navPoint2.setScaleX(s);
                            navPoint2.setScaleY(s);
                        }
                        break;
                    }
                    case 1: {
                        //person_light
                        if (value >= 18) {
                            // Tracing the branches: frames 18–19 give scale 0.3 and alpha 0,
                            // frames 20–21 give scale 1 and alpha 1, frames 22–24 go back to 0.3
                            // and 0, and frames 25 and above give scale 1.5 and alpha 1.
                            if (value < 18 || value > 19) {
                                if (value >= 19 && value <= 21) {
                                    twoPersonLight.setScaleX(1);
                                    twoPersonLight.setScaleY(1);
                                    twoPersonLight.setAlpha(1f);
                                } else if (value >= 20 && value <= 24) {
                                    twoPersonLight.setScaleX(0.3f);
                                    twoPersonLight.setScaleY(0.3f);
                                    twoPersonLight.setAlpha(0);
                                } else if (value >= 21) {
                                    twoPersonLight.setScaleX(1.5f);
                                    twoPersonLight.setScaleY(1.5f);
                                    twoPersonLight.setAlpha(1);
                                }
                            } else {
                                twoPersonLight.setScaleX(0.3f);
                                twoPersonLight.setScaleY(0.3f);
                                twoPersonLight.setAlpha(0);
                            }
                        }
                        if (value <= 10) {
                            // Over frames 0–10 both items fade in. Item 1 slides from x = 0 to its
                            // laid-out x (value 5 with item1StartX 100 gives 50), and item 2
                            // slides in from the right edge to its laid-out x.
                            twoItem1.setAlpha(1.f * value / 10);
                            twoItem1.setX(value * (item1StartX) / 10);
                            twoItem2.setX(containerWidth - value * (containerWidth - item2StartX) / 10);
                            twoItem2.setAlpha(1.f * value / 10);
                        }
                        if (value >= 28)
                            twoProp.setAlpha((float) (value - 28) / 8);
                        break;
                    }
                    case 2: {
                        Log.d("NavAnimImp", "onAnimationUpdate: NavValueAnimator.TYPE_PTHREE" + value);
                        // Person light fades in while growing from 0.28 to 1 over frames 0–8,
                        // fades out over frames 8–16, then fades in again over frames 16–23 while
                        // shrinking to 0.13.
                        if (value <= 23) {
                            if (value <= 8) {
                                threePersonLight.setAlpha((float) value / 8);
                                threePersonLight.setScaleX(0.28f + (float) value * 0.72f / 8);
                                threePersonLight.setScaleY(0.28f + (float) value * 0.72f / 8);
                            } else if (value <= 16) {
                                threePersonLight.setAlpha(1 - (float) (value - 8) / 8);
                                threePersonLight.setScaleX(1);
                                threePersonLight.setScaleY(1);
                            } else if (value <= 23) {
                                threePersonLight.setAlpha((float) (value - 16) / 7);
                                threePersonLight.setScaleX(1 - (float) (value - 16) * 0.87f / 7);
                                threePersonLight.setScaleY(1 - (float) (value - 16) * 0.87f / 7);
                            }
                        }

                        if (value >= 30 && value <= 36) {
                            threePerm.setAlpha((float) (value - 30) / 6);
                        }
                        if (value >= 54) {
                            if (value <= 60) {
                                // Item 3 rises 45 pixels to its place and fades in over frames
                                // 54–60. Item 4 does the same over frames 60–64, so the two appear
                                // in sequence.
                                threeItem3.setAlpha(((float) (value - 54)) / 6);
                                threeItem3.setTranslationY(45f + ((float) (value - 54)) * -45f / 6);
                            } else {
                                threeItem3.setAlpha(1);
                                threeItem3.setTranslationY(0);
                            }
                        }


                        if (value >= 60) {
                            if (value <= 64) {
                                threeItem4.setAlpha((float) (value - 60) / 4);
                                threeItem4.setTranslationY(45f + ((float) (value - 60)) * -45f / 4);
                            } else {
                                threeItem4.setAlpha(1);
                                threeItem4.setTranslationY(0);
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    };
    /**
     * Start resets the animated views of pages 1 and 2 to hidden. End snaps every view of the page
     * to its final state, whether the run finished or was cut short by end() during a drag.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (animation instanceof NavValueAnimator) {
                switch (((NavValueAnimator) animation).pageIndex) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        twoPersonLight.setAlpha(0);
                        twoProp.setAlpha(0f);
                        break;
                    }
                    case 2: {
                        Log.d("NavAnimImp", "onAnimationStart: NavValueAnimator.TYPE_PTHREE");
                        threeItem3.setAlpha(0);
                        threeItem4.setAlpha(0);
                        threePersonLight.setAlpha(0);
                        threePerm.setAlpha(0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (animation instanceof NavValueAnimator) {
                switch (((NavValueAnimator) animation).pageIndex) {
                    case 0: {
                        navPerson.setTranslationY(0);

                        navAdd.setScaleX(0.97f);
                        navAdd.setScaleY(0.97f);

                        navAddProm.setAlpha(1);
                        navAddProm.setScaleX(1);
                        navAddProm.setScaleY(1);

                        break;
                    }
                    case 1: {
                        twoProp.setAlpha(1f);
                        twoPersonLight.setAlpha(1f);
                        twoPersonLight.setScaleX(1.5f);
                        twoPersonLight.setScaleY(1.5f);
                        twoItem1.setAlpha(1);
                        twoItem1.setX(item1StartX);
                        twoItem2.setAlpha(1);
                        twoItem2.setX(item2StartX);
                        break;
                    }
                    case 2: {
                        Log.d("NavAnimImp", "onAnimationEnd: 2\t" + threeItem4.getTranslationY());
                        threePersonLight.setAlpha(1);
                        threePersonLight.setScaleX(1);
                        threePersonLight.setScaleY(1);
                        threePerm.setAlpha(1);
                        threeItem4.setAlpha(1);
                        threeItem4.setTranslationY(0);
                        threeItem3.setAlpha(1);
                        threeItem3.setTranslationY(0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this helper.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    removeMessages(0);
                    if (viewPager != null) {
                        // Moves one page forward only while a next page exists among the pager's
                        // children. On the last page nothing happens, so auto-advance stops there.
                        int current = viewPager.getCurrentItem() + 1;
                        if (current < viewPager.getChildCount()) {
                            viewPager.setCurrentItem(current, true);
                        }
                    }
                    break;
                }
                case 1: {
                    removeMessages(1);
                    // Message 1 is posted by initPage1, so page1Animator is set by the time it
                    // runs.
                    page1Animator.start();
                    break;
                }
            }
        }
    };
    public Runnable autoAdvanceTask = new Runnable() {
        @Override
        public void run() {
            // Used in the no-guide style to call onNavClick with a null view instead of waiting
            // for a button press.
            NavAnimHelper.this.onNavClick(null);
        }
    };

    protected void initViewPager() {
        // Mode 4 is Context.MODE_MULTI_PROCESS on API 11 and later. The stored value defaults to
        // −1 when absent.
        if (Build.VERSION.SDK_INT >= 11) {
            displayStyle = this.context
                    .getSharedPreferences("global_config", 4).getInt("defDisplayStyle", -1);
        } else {
            displayStyle = this.context
                    .getSharedPreferences("global_config", 0).getInt("defDisplayStyle", -1);
        }

        viewPager = (ViewPager) findView(AppResources.IdRes.vp_nav);
        NavPagerAdapter adapter = new NavPagerAdapter();
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all three pages instantiated, so initPage2 and initPage3 run early
        // through instantiateItem.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Tracks the last selected page so scroll-state changes act on that page's animator.
            int selectedPage = 0;

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                Log.d("NavAnimImp", "onPageSelected: " + position);
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                if (selectedPage == 0) {
                    if (page1Animator == null) {
                        return;
                    }
                    // Dragging jumps the current page's animation to its end state. Returning to
                    // idle calls start again, which replays nothing after the first run but
                    // reschedules auto-advance.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        page1Animator.end();
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        page1Animator.start();
                    }
                } else if (selectedPage == 1) {
                    if (page2Animator == null) {
                        return;
                    }
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        page2Animator.end();
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // Calls init again before starting; the call does nothing once the
                        // animator exists.
                        initPage2();
                        page2Animator.start();
                    }
                } else if (selectedPage == 2) {
                    if (page3Animator == null) {
                        return;
                    }
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        page3Animator.end();
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        initPage3();
                        page3Animator.start();
                    }
                }
                // Cancels any pending auto-advance while the user drags, whichever page is
                // selected.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeMessages(0);
                }
            }
        });

    }

    /**
     * Optional callback told about every page selection; it may be null.
     */
    PageSelectedListener pageListener;

    public abstract void onNavClick(View v) ;

    public void setPageListener(PageSelectedListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Display style read in initViewPager. It decides between the splash-only layout and the
     * guided pages, and between auto-advance and focus-driven setup.
     */
    private int displayStyle;

    public interface PageSelectedListener {
        void onPageSelected(int position);
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v("NavAnimImp", "onWindowFocusChanged: " + hasFocus);
        // In the no-guide style, every focus change posts onNavClick after 300 ms instead of
        // running any animation.
        if (GameUtilBuild.checkIsNoGuid(displayStyle)) {
            handler.postDelayed(autoAdvanceTask, 300);
        } else if (!focusHandled && hasFocus) {
            focusHandled = true;
            initPage1();
        } else if (focusHandled && !hasFocus) {
            page1Animator.end();
            Log.d("NavAnimImp", "onWindowFocusChanged: end");
        }
    }

    boolean focusHandled = false;


    /**
     * Returns −1 before initViewPager has set up the pager.
     */
    public int getCurrentPage() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        } else {
            return -1;
        }
    }

    public void initPage1() {
        navAdd = (ImageView) findView(AppResources.IdRes.nav_add);
        navAddProm = findView(AppResources.IdRes.nav_add_prom);
        navPerson = findView(AppResources.IdRes.nav_person);
        navPoint1 = findView(AppResources.IdRes.nav_point1);
        navPoint2 = findView(AppResources.IdRes.nav_point2);
        // Hides the prompt until frame 21, since frames 0–20 of the update listener leave it at
        // alpha 0.
        navAddProm.setAlpha(0);


        ImageView root_bg = (ImageView) findView(AppResources.IdRes.iv_root_bg_01);

        ImageView chat = (ImageView) findView(AppResources.IdRes.nav_chat);


        page1Animator = new NavValueAnimator(0);
        page1Animator.setIntValues(0, 27);
        page1Animator.setInterpolator(new LinearInterpolator());
        page1Animator.setEvaluator(new IntEvaluator());
        page1Animator.setDuration(1000);
        page1Animator.addUpdateListener(updateListener);
        page1Animator.addListener(animatorListener);

        // Starts the page 1 animation 500 ms later through handler message 1, which also schedules
        // the first auto-advance.
        handler.sendEmptyMessageDelayed(1, 500);
    }


    public void initPage2() {
        // Returns early after the first call, so views are looked up and images loaded once.
        if (page2Animator != null) {
            return;
        }


        ImageView root_bg = (ImageView) findView(AppResources.IdRes.iv_root_bg_02);
        Glide.with(context).asDrawable().load("https://cdn.example/app_img/23/1587461294406359.png").into(root_bg);

        ImageView phone = (ImageView) findView(AppResources.IdRes.iv_two_phone);
        Glide.with(context).asDrawable().load("https://cdn.example/app_img/34/1601273429733087.png").into(phone);


        twoPerson = findView(AppResources.IdRes.nav_two_person);
        twoProp = (ImageView) findView(AppResources.IdRes.nav_two_prop);
        Glide.with(context).asDrawable().load("https://cdn.example/app_img/37/1601274297235517.png").into(twoProp);

        twoPersonLight = findView(AppResources.IdRes.nav_two_person_light);

        twoItem1 = findView(AppResources.IdRes.nav_two_item1);
        twoItem2 = findView(AppResources.IdRes.nav_two_item2);
        twoItem1.setAlpha(0);
        twoItem2.setAlpha(0);
        // Posted so the positions and width are read after layout. Until then they stay 0, and
        // frames run before it would slide both items from the left edge.
        twoItem1.post(new Runnable() {
            @Override
            public void run() {
                containerWidth = rootView.getMeasuredWidth();
                item2StartX = twoItem2.getX();
                item1StartX = twoItem1.getX();
            }
        });

        twoPersonLight.setAlpha(0f);
        twoProp.setAlpha(0f);

        page2Animator = new NavValueAnimator(1);
        page2Animator.setIntValues(0, 36);
        page2Animator.setInterpolator(new LinearInterpolator());
        page2Animator.setEvaluator(new IntEvaluator());
        page2Animator.setDuration(1000);
        page2Animator.addUpdateListener(updateListener);
        page2Animator.addListener(animatorListener);
    }

    public void initPage3() {
        Log.d("NavAnimImp", "initPage3: ");

        // Same one-time guard as initPage2.
        if (page3Animator != null) {
            return;
        }


        threePerson = findView(AppResources.IdRes.nav_three_person);
        threePerm = findView(AppResources.IdRes.nav_three_prom);
        threePersonLight = findView(AppResources.IdRes.nav_three_person_light);

        threeItem3 = findView(AppResources.IdRes.nav_three_item3);
        threeItem4 = findView(AppResources.IdRes.nav_three_item4);

        ImageView root_bg = (ImageView) findView(AppResources.IdRes.iv_root_bg_03);
        Glide.with(context).asDrawable().load("https://cdn.example/app_img/24/1587461320681764.png").into(root_bg);


        // Hides the page's animated views only after the view is laid out.
        threeItem4.post(new Runnable() {
            @Override
            public void run() {
                Log.d("NavAnimImp", "run: initPage3");
                threeItem3.setAlpha(0f);
                threeItem4.setAlpha(0f);
                threePersonLight.setAlpha(0f);
                threePerm.setAlpha(0f);
            }
        });


        page3Animator = new NavValueAnimator(2);
        // Uses 73 frames over the same 1000 ms, so page 3 runs its steps faster per frame than
        // pages 1 and 2.
        page3Animator.setIntValues(0, 73);
        page3Animator.setInterpolator(new LinearInterpolator());
        page3Animator.setEvaluator(new IntEvaluator());
        page3Animator.setDuration(1000);
        page3Animator.addUpdateListener(updateListener);
        page3Animator.addListener(animatorListener);
    }
}
