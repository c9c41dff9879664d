/*
 * Extension properties and functions on resource ids and numbers look up strings, colors,
 * dimensions and drawables, convert dp and sp to pixels and read the screen size, each through the
 * application returned by Router.application(). One more extension loads a URL into a
 * FrescoThumbnailView behind a placeholder. The ResourceHelper object forwards every method to one
 * of these extensions, so both styles give the same results.
 */
package com.jalvebex.chudian.common

import android.graphics.Point
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.TypedValue

import com.facebook.drawee.drawable.ScalingUtils
import com.jalvebex.chudian.common.widget.AvatarPlaceholder

import tv.miroro.basis.router.Router
import tv.miroro.zues.utils.IntentUtils as AppUtils
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

val @receiver:StringRes Int.string2: String
    get() = Router.application().getString(this)

/**
 * The args are spread into getString as format arguments, so a resource "%1$d left" with 3 gives
 * "3 left".
 */
fun @receiver:StringRes Int.getFormattedString(vararg any: Any): String {
    return Router.application().getString(this, *any)
}

val @receiver:ColorRes Int.color: Int
    get() = ContextCompat.getColor(Router.application(), this)

val @receiver:DimenRes Int.dimensionPixelSize2: Int
    get() = Router.application().resources.getDimensionPixelSize(this)

val @receiver:DrawableRes Int.drawable2: Drawable?
    get() = ContextCompat.getDrawable(Router.application(), this)

val Float.px: Int
    get() = AppUtils.dip2px(Router.application(), this)

val screenSize: Point
    get() = AppUtils.getScreenSize(Router.application())

fun Float.spToPx(): Float {
    return AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Router.application())
}

/**
 * The placeholder is set before the load so it shows until the image arrives, stretched with
 * FIT_XY; width and height default to the FrescoSizes default size.
 */
fun FrescoThumbnailView.displayUrl(url: String?, width: Int = FrescoSizes.FrescoDefaults.DEFAULT_SIZE, height: Int = FrescoSizes.FrescoDefaults.DEFAULT_SIZE) {
    hierarchy.setPlaceholderImage(AvatarPlaceholder.placeholderDrawable(), ScalingUtils.ScaleType.FIT_XY)
    loadViewIfNecessary(url, 0, width, height)
}

/**
 * Only null or "" fall back to the resource string; a blank text such as " " is returned
 * unchanged.
 */
fun String?.orDefault(@StringRes override: Int): String {
    return if (this == null || this.isEmpty()) {
        Router.application().getString(override)
    } else this
}

/**
 * The same lookups for callers that want them as calls.
 */
object ResourceHelper {
    fun getString(@StringRes resId: Int): String = resId.string2

    fun getString2(@StringRes resId: Int): String = resId.string2

    fun getFormattedString(@StringRes resId: Int, vararg args: Any): String = resId.getFormattedString(*args)

    /** text, or the resource's string when text is null or empty. */
    fun getStringOrDefault(text: String?, @StringRes defaultRes: Int): String {
        // TextUtils.isEmpty is true for null, so the !! is reached only with a non-null, non-empty
        // text.
        return if (TextUtils.isEmpty(text)) defaultRes.string2 else text!!
    }

    fun getColor(@ColorRes resId: Int): Int = resId.color

    fun getDrawable(@DrawableRes resId: Int): Drawable? = resId.drawable2

    fun getDimensionPixelSize2(@DimenRes resId: Int): Int = resId.dimensionPixelSize2

    fun dpToPx(dp: Float): Int = dp.px

    fun dp2px(dp: Float): Int = dp.px

    fun spToPx(sp: Float): Float = sp.spToPx()

    fun getScreenSize(): Point = screenSize

    fun displayUrl(view: FrescoThumbnailView, url: String?, width: Int = FrescoSizes.FrescoDefaults.DEFAULT_SIZE, height: Int = FrescoSizes.FrescoDefaults.DEFAULT_SIZE) = view.displayUrl(url, width, height)

    /**
     * Unlike displayUrl, width and height have no defaults here.
     */
    fun loadImage(view: FrescoThumbnailView, url: String?, width: Int, height: Int) = view.displayUrl(url, width, height)
}
