/*
 * Hosts a HomeTabFragment for one game under a title bar. It reads the gameId and gameName extras,
 * shows the name as the title and builds the fragment from the id.
 */
package com.jalvebex.chudian.ui.category

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.ui.home.HomeTabFragment

class GameTabActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.main_activity_fragment_with_title)
    val gameId = intent.getStringExtra("gameId")
    val gameNAme = intent.getStringExtra("gameName")
    findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
    findViewById<TextView>(R.id.tvTitle).text = gameNAme
    // When the activity is recreated, the fragment manager restores the existing fragment, so
    // adding it only on first creation avoids a stacked duplicate.
    if (savedInstanceState == null) {
      supportFragmentManager.beginTransaction().add(R.id.flContainer, HomeTabFragment.newInstance(gameId, null)).commitAllowingStateLoss()
    }
  }
}
