/*
 * Cubic easing: progress 0.5 maps to 0.125, so motion starts slow and speeds up.
 */
package com.evtetro.vch.common;

import android.view.animation.Interpolator;

// 一个自定义的插值器
public class MyInterpolator implements Interpolator {

    @Override  
    public float getInterpolation(float input) {     
        return input*input*input;// 动画效果，y = x^3
    }
}
