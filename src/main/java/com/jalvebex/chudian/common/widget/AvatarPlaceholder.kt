/*
 * Resource ids come straight from constants and need no setup; only placeholderDrawable needs a
 * Context, taken from the Application stored by setup, so it returns null until setup has run.
 * forGender and getGenderIcon accept both the numeric and the word form of a gender, e.g. "2" and
 * "female" give the same resource, and any other value, null included, gets the neutral fallback.
 */
package com.jalvebex.chudian.common.widget

import android.app.Application
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.chudian.common.R

/**
 * The images shown while an avatar or a cover loads (or when there is none).
 */
object AvatarPlaceholder {
    private var app: Application? = null

    fun setup(application: Application) {
        app = application
    }

    /** The avatar placeholder, as a resource. */
    fun placeholderRes(): Int = R.drawable.cdc_default_avatar

    fun placeholderDrawable(): Drawable? {
        // Null before setup, so callers get no drawable rather than an exception.
        val context = app ?: return null
        return ContextCompat.getDrawable(context, placeholderRes())
    }

    /** The placeholder of a picture or video cover. */
    fun coverPlaceholder(): Int = R.drawable.cdc_default_cover

    /** The avatar placeholder for a gender ("1" male, "2" female, else neutral). */
    fun forGender(gender: String?): Int = when (gender) {
        "1", "male" -> R.drawable.cdc_default_avatar_male
        "2", "female" -> R.drawable.cdc_default_avatar_female
        else -> placeholderRes()
    }

    /** The small gender mark ("1" male, "2" female); 0 when unknown. */
    fun getGenderIcon(gender: String?): Int = when (gender) {
        "1", "male" -> R.drawable.cdc_ic_gender_male
        "2", "female" -> R.drawable.cdc_ic_gender_female
        else -> 0
    }
}
