/*
 * Shows a looping loading animation. Three cloud layers slide left forever through
 * ObjectAnimators, while the train image and three exhaust images jitter through view Animations
 * that also repeat forever. onCreate builds and starts everything through init. onStop cancels the
 * three cloud animators, and onStart restarts them when the first one is not running, so the
 * clouds run only while the dialog is visible. onStart and onStop do not touch the train and
 * exhaust animations.
 */
package com.tallevel.dgfw.widget;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.tallevel.dgfw.R;

/**
 * 功能 刷卡动画
 */
@SuppressWarnings("deprecation")
public class AnimationDialog extends Dialog{

 private Context context;
    private Window window=null;

    /**
     * A single instance is shared by all three exhaust images, so they move in step, and any
     * change to its settings affects all three.
     */
    private Animation anim = new TranslateAnimation(0, 2, 0, 0); //尾气图层的左右 无限抖动的
    private ImageView relativc_anim_img1;   //扣费动画 的 第一层 一朵云
    private ImageView relativc_anim_img2;   //扣费动画 的 第2层 两朵云
    private ImageView relativc_anim_img3;   //扣费动画 的 第3层 两朵云

    private ImageView img_anim_train;   //扣费火车 动画 上下 无限
    private ImageView img_anim_line1;   //扣费火车 动画 尾气 1
    private ImageView img_anim_line2;   //扣费火车 动画 尾气 2
    private ImageView img_anim_line3;   //扣费火车 动画 尾气 3

    /**
     * Length in milliseconds of one train bob or one exhaust jitter cycle.
     */
    private long LINE_SPEED =200;
    /**
     * Milliseconds for one cloud sweep from its start value to -800 px.
     */
    private long CLOUD_SPEED =1600;
    private long SET_DELAY =1000;

    /**
     * Start delay for the third cloud layer, so it runs 800 ms behind the other two.
     */
    private long DELAY_TIME =800;
    private long DELAY_TIME2 =1050;

    private ObjectAnimator relativc_anim = null; //云朵图层的左右 无限滚动的动画 第一层
    private ObjectAnimator relativc_anim2 = null; //云朵图层的左右 无限滚动的动画 第二层
    private ObjectAnimator relativc_anim3 = null; //云朵图层的左右 无限滚动的动画 第三层
    private Handler myHandler;

    Thread thread;

    private Animation anim_train; //上下无限滚动 扣费火车动画效果

    public AnimationDialog(Context context) {
        super(context,R.style.dialogh5);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_anim);
        this.init();
    }

    /**
     * The cloud animators repeat forever: they stop while the dialog is away and start again when
     * it shows again (init starts them on the first show).
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Checking the first animator is enough, because onStop cancels all three together.
        if (!relativc_anim.isStarted()) {
            relativc_anim.start();
            relativc_anim2.start();
            relativc_anim3.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        relativc_anim.cancel();
        relativc_anim2.cancel();
        relativc_anim3.cancel();
    }


    private void init(){

        relativc_anim_img1 = (ImageView) findViewById(R.id.relativc_anim_img);
        // With only an end value, the animator takes the view's current translationX as its start,
        // so this layer sweeps from its present offset to -800 px; layers 2 and 3 start from 100.
        relativc_anim = ObjectAnimator.ofFloat(relativc_anim_img1,  "translationX",-800);
        relativc_anim.setDuration(CLOUD_SPEED);
        // INFINITE with the default RESTART mode makes the layer jump back to its start value at
        // the end of each cycle.
        relativc_anim.setRepeatCount(ObjectAnimator.INFINITE);

        relativc_anim_img2 = (ImageView) findViewById(R.id.relativc_anim_img2);
        relativc_anim2 = ObjectAnimator.ofFloat(relativc_anim_img2,  "translationX",100,-800);
        relativc_anim2.setDuration(CLOUD_SPEED);
        relativc_anim2.setRepeatCount(ObjectAnimator.INFINITE);
        relativc_anim2.setRepeatMode(ObjectAnimator.RESTART);

        relativc_anim_img3 = (ImageView) findViewById(R.id.relativc_anim_img3);
        relativc_anim3 = ObjectAnimator.ofFloat(relativc_anim_img3,  "translationX",100,-800);
        relativc_anim3.setDuration(CLOUD_SPEED);
        relativc_anim3.setRepeatCount(ObjectAnimator.INFINITE);
        relativc_anim3.setRepeatMode(ObjectAnimator.RESTART);


        // A linear interpolator keeps the speed constant, so there is no easing at either end of a
        // loop.
        relativc_anim.setInterpolator(new LinearInterpolator());
        relativc_anim2.setInterpolator(new LinearInterpolator());
        relativc_anim3.setInterpolator(new LinearInterpolator());

        relativc_anim.start();

        relativc_anim_img2.setVisibility(View.VISIBLE);
        relativc_anim2.start();

        relativc_anim_img3.setVisibility(View.VISIBLE);
        // The start delay stays set on the animator, so it also applies when onStart restarts the
        // clouds.
        relativc_anim3.setStartDelay(DELAY_TIME);
        relativc_anim3.start();

        img_anim_train = (ImageView) findViewById(R.id.anim_train);
        // Moves the train 2 px down; with RESTART repeats and fillAfter off, it snaps back every
        // 200 ms, giving a bob.
        anim_train =new TranslateAnimation(0, 0, 0, 2);
        anim_train.setDuration(LINE_SPEED);
        anim_train.setFillAfter(false);
        anim_train.setRepeatCount(Animation.INFINITE);
        img_anim_train.startAnimation(anim_train);

        img_anim_line1 = (ImageView) findViewById(R.id.anim_line1);
        img_anim_line2 = (ImageView) findViewById(R.id.anim_line2);
        img_anim_line3 = (ImageView) findViewById(R.id.anim_line3);

        this.trainLineAnim(img_anim_line1);
        this.trainLineAnim(img_anim_line2);
        this.trainLineAnim(img_anim_line3);

    }

    /**
     * 功能 尾气图层无限移动动画
     */
    private void trainLineAnim(ImageView img){

        // Each call sets the same values on the shared animation again and starts that one object
        // on another view.
        anim.setDuration(LINE_SPEED);
        anim.setFillAfter(false);
        anim.setRepeatCount(Animation.INFINITE);
        img.startAnimation(anim);

    }

}
