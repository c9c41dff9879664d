/*
 * onCreate reads the extras and fixes the title when one is given. It then reuses an H5Fragment
 * already in flContainer, as after re-creation, or adds a new one with backNavigates on. The
 * fragment reports page titles back through TitleListener, and key presses are offered to it
 * first.
 */
package com.jalvebex.chudian.ui.h5

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.base.BaseActivity

/**
 * An in-app web page (Navigator.openH5): a title bar over an H5Fragment. Extras: "url", "title";
 * without a title the page's own title is shown.
 */
class H5Activity : BaseActivity(), H5Fragment.TitleListener {
    private var fragment: H5Fragment? = null
    private var fixedTitle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_h5)
        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        // A non-empty title extra locks the bar, so later page titles are ignored; a null or empty
        // one lets the page set it.
        fixedTitle = !title.isNullOrEmpty()
        findViewById<TextView>(R.id.tvActivityTitle).text = title ?: ""
        findViewById<android.view.View>(R.id.backIcon).setOnClickListener { onBackPressed() }
        // After re-creation the fragment manager brings the fragment back, so only a missing one
        // is created; the title listener is attached in both cases.
        fragment = supportFragmentManager.findFragmentById(R.id.flContainer) as? H5Fragment
        if (fragment == null) {
            fragment = H5Fragment.newInstance(H5Options(url, backNavigates = true))
            supportFragmentManager.beginTransaction().replace(R.id.flContainer, fragment!!).commitAllowingStateLoss()
        }
        fragment?.setTitleListener(this)
    }

    override fun onTitleChanged(title: String?) {
        if (!fixedTitle) findViewById<TextView>(R.id.tvActivityTitle).text = title ?: ""
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back and other keys reach the page first; only a key the fragment does not handle falls
        // through to the activity.
        if (fragment?.onKeyEvent(keyCode, event) == true) return true
        return super.onKeyDown(keyCode, event)
    }
}
