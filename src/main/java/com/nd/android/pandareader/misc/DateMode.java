/*
 * Chooses how RelativeDateFormat renders: plain, elapsed time, or day name.
 */
package com.nd.android.pandareader.misc;

/**
 * @description 用于时间分类
 * 
 */
enum DateMode
{
    DEAFULT, TIME, DAY
}
