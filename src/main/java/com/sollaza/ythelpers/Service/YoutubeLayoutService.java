/*
 * Puts a full-screen overlay over the screen while a campaign plays, counts down the campaign's
 * time, then swaps the overlay for a bottom strip that sends the user back to HomeActivity.
 * onCreate reads the CampaignModel and a one-shot "recheck" flag from Paper, and a true flag goes
 * straight to the strip through reset. Otherwise addOverlayView adds the blocking overlay, init
 * fills in its points and time, and initView starts the countdown whose finish calls reset. goBack
 * and onDestroy share view, floatyView, handler and timer to take the windows down.
 */
package com.sollaza.ythelpers.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollaza.ythelpers.Common.Functions;
import com.sollaza.ythelpers.HomeActivity;
import com.sollaza.ythelpers.Model.CampaignModel;
import com.sollaza.ythelpers.R;

import io.paperdb.Paper;

public class YoutubeLayoutService extends Service implements View.OnTouchListener {


    /**
     * Campaign read from Paper in onCreate, or a new CampaignModel when none is stored; init,
     * initView and reset all read its time, count and type.
     */
    private CampaignModel model;
    TextView txt_timer;
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    /**
     * view holds the bottom strip added by reset and floatyView the full-screen overlay; at most
     * one is attached at a time, and each is set to null once removed so later removal steps skip
     * it.
     */
    private View view;
    private View floatyView;
    private int layoutParamsType;
    /**
     * Back presses left before leaving: with 2, the first press warns and drops it to 1, and the
     * second clears the stored campaign and goes home.
     */
    private int count = 2;
    private final Handler handler = new Handler();
    private CountDownTimer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(getBaseContext());
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        model = Paper.book().read("model", new CampaignModel());

        boolean isCompleted = false;

        // The flag is deleted right after reading, so it affects only this start of the service.
        if (Paper.book().read("recheck") != null) {
            isCompleted = Paper.book().read("recheck");
            Paper.book().delete("recheck");
        }




        //Params type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;

        /***
         * Set top service layout
         */
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, //Width
                WindowManager.LayoutParams.MATCH_PARENT, //Height
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, //X position, reset below
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, //Y position, reset below
                layoutParamsType,  //Type
                0, //Flag
                PixelFormat.TRANSLUCENT);

        //Layout position setting
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // The seven-argument constructor takes x and y before type and flags, so the overlay gets
        // type layoutParamsType and flags 0, and these lines overwrite the x and y slots. With
        // flags 0 the window is focusable and touch modal, so it receives the back key and every
        // touch.
        params.x = 0;
        params.y = 0;

        // When recheck is true, reset finds floatyView null and only adds the strip, with no
        // countdown.
        if (isCompleted)
            reset();
        else

            addOverlayView();

    }

    /****
     * Add screen to small layout
     */
    private void addOverlayView() {
        // Key events reach this frame because it becomes the overlay window's root view below.
        FrameLayout frameLayout = new FrameLayout(this) {

            public boolean dispatchKeyEvent(KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                        if (count > 1) {
                            Toast toast = Toast.makeText(getApplicationContext(), "If you return you will not be rewarded", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            count--;
                            return true;
                        } else {
                            // With model deleted, the next onCreate read of "model" falls back to
                            // a new CampaignModel.
                            Paper.book().delete("model");
                            Paper.book().delete("type");
                            goBack();
                        }

                    }
                }

                return super.dispatchKeyEvent(event);
            }
        };

        //Inflate the overlay and add it to the window manager
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // With a non-null root, inflate attaches the layout to the FrameLayout and returns
            // that FrameLayout, so floatyView is the key-handling frame itself.
            floatyView = layoutInflater.inflate(R.layout.floating_view, frameLayout);

            floatyView.setOnTouchListener(this);
            windowManager.addView(floatyView, params);

            init(floatyView);
        }
    }


    private void init(View floatyView) {
        //INIT VIEW

        txt_timer = floatyView.findViewById(R.id.txt_yt_timer);
        TextView txt_point = floatyView.findViewById(R.id.txt_yt_points);
        // A count of 0 is passed as 1 to the points calculation.
        txt_point.setText(Functions.getCampaignPoints(model.getCount() == 0 ? 1 : model.getCount(), model.getTime(), model.getType()));

        //Set static text
        txt_timer.setText(String.valueOf(model.getTime()));
        initView();
    }


    private void initView() {

        handler.postDelayed(() -> {
            // Starts 10 seconds after init. A time of 30 gives a 30000 ms timer ticking every 1000
            // ms, and onTick shows whole seconds left, since 2500 / 1000 truncates to 2.
            timer = new CountDownTimer(model.getTime() * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    txt_timer.setText(String.valueOf(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {

                    reset();
                }
            }.start();


        }, 10000);


    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }


    final void reset() {
        if (floatyView != null) {
            windowManager.removeView(floatyView);
            floatyView = null;
        }

        view = LayoutInflater.from(this).inflate(R.layout.floating_view_touchable, null);

        TextView txt = view.findViewById(R.id.txt_float_touch);
        // Types 0, 1 and 2 pick the subscribe, view and like texts; any other type keeps the
        // layout's own text.
        if (model.getType() == 0)//Subscriber
            txt.setText(getBaseContext().getString(R.string.subscribe_campaign_info));
        else if (model.getType() == 2) //Like
            txt.setText(getBaseContext().getString(R.string.like_campaign_info));
        else if (model.getType() == 1) //VIEWS
            txt.setText(getBaseContext().getString(R.string.video_campaign_info));

        //Params type
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutParamsType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        //Layout position setting.
        params.gravity = Gravity.BOTTOM;
        // FLAG_NOT_FOCUSABLE lets key input reach the app underneath and lets touches outside the
        // wrap-content strip pass through, unlike the overlay.
        params.x = 0;
        params.y = 0;

        windowManager.addView(view, params);


        Button btn_back_to_app = view.findViewById(R.id.btn_back_to_app);
        btn_back_to_app.setOnClickListener(v -> {
            // view is nulled so that onDestroy, which goBack runs, does not remove it a second
            // time.
            if (view != null && windowManager != null) {
                windowManager.removeView(view);
                view = null;
            }
            goBack();

        });

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context; CLEAR_TOP
     * finishes activities above an existing HomeActivity.
     */
    private void goBack() {
        Intent intent = new Intent(YoutubeLayoutService.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
        // onDestroy runs here and again from the system after stopSelf; the null checks and
        // nulling of view and floatyView keep the second run from removing anything twice.
        this.onDestroy();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops what initView started, so a destroyed service adds no strip later.
        handler.removeCallbacksAndMessages(null);
        if (timer != null)
            timer.cancel();
        //Remove service layout from window
        if (view != null) {
            windowManager.removeView(view);
            floatyView = null;
            view = null;

        }

        if (floatyView != null) {
            windowManager.removeView(floatyView);
            floatyView = null;
            view = null;

        }


    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch anywhere on the overlay only shows the wait toast, and returning true consumes
        // it.
        v.performClick();
        Toast toast = Toast.makeText(getApplicationContext(), "Please wait while timer complete", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return true;
    }

}
