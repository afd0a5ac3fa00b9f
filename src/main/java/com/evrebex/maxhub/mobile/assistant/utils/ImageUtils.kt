/*
 * ImageView extensions that load a path or Uri through Glide in square, circular or rounded-corner
 * form. Most share getOptions for the placeholder, high priority, the animation pool and optional
 * disk caching, then add their own crop or transform.
 */
package com.evrebex.maxhub.mobile.assistant.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evrebex.maxhub.mobile.assistant.R

/**
 * 功能描述:[加载图片[方形]]
 */
fun ImageView.loadAppImage(
    context: Context, path: String,
    useCache: Boolean = false
) {
    // Centre-crops with no placeholder or shared options.
    Glide.with(context)
        .load(path)
        .centerCrop()
        .into(this)
}

/**
 * 功能描述:[加载图片[方形]]
 */
fun ImageView.loadImage(
    context: Context, path: String,
    placeholder: Int = R.color.color_image, useCache: Boolean = false
) {
    // Sets only the placeholder; none of the other shared options apply to path loads here.
    Glide.with(context)
        .load(path)
        .placeholder(placeholder)
        .into(this)
}


/**
 * 功能描述:[Uri[方形]]
 * useCache:是否选择缓存
 */
@SuppressLint("CheckResult")
fun ImageView.loadImage(
    context: Context, uri: Uri, placeholder: Int = R.color.color_image,
    useCache: Boolean = false
) {
    val options = getOptions(placeholder, useCache)
    Glide.with(context)
        .load(uri)
        .apply(options)
        .into(this)
}

/**
 * 功能描述:[圆形图片]
 *
 * @param path        图片路径
 * @param placeholder place_holder 占位图片
 */
@SuppressLint("CheckResult")
fun ImageView.loadCircleImage(
    context: Context,
    path: String,
    placeholder: Int = R.color.color_image,
    useCache: Boolean = false
) {
    val options = getOptions(placeholder, useCache)
    // A fresh RequestOptions changes itself in place, so the ignored return value still adds the
    // circle crop; this is why CheckResult is suppressed.
    options.circleCrop()
    Glide.with(context)
        .load(path)
        .apply(options)
        .into(this)
}

/**
 * 功能描述:[圆角图片]
 */
@SuppressLint("CheckResult")
fun ImageView.loadRoundCornerImage(
    context: Context, path: String,
    roundingRadius: Int = 32,
    placeholder: Int = R.color.color_image,
    useCache: Boolean = false
) {
    val options = getOptions(placeholder, useCache)
    Glide.with(context)
        .load(path)
        .apply(RequestOptions.bitmapTransform(RoundedCorners(roundingRadius)))
        .apply(options)
        .into(this)
}

@SuppressLint("CheckResult")
private fun ImageView.getOptions(placeholder: Int = R.color.color_image, useCache: Boolean = false): RequestOptions {
    val options = RequestOptions()
    options.placeholder(placeholder)
    options.priority(Priority.HIGH)
    options.useAnimationPool(true)
    // Without useCache no strategy is set, and Glide's default stays in effect.
    if (useCache) {
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    }
    return options
}
