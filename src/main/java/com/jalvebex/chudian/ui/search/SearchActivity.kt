/*
 * Drives a search screen where one text field switches among three stacked fragments: a history
 * list, live keyword suggestions and results. initData adds all three to one container once.
 * showFragment shows one of them, hides the other two and records the choice in currentTag. Typing
 * routes to the suggestion fragment, a submitted keyword goes through search to the results
 * fragment and is saved to SearchCache, and clearing the field returns to history. While history
 * is shown, updateHint cycles saved keywords through the field's hint on an Rx timer held in
 * disposable, which each search and onDestroy cancel.
 */
package com.jalvebex.chudian.ui.search

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.SearchBean
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.database.a.SearchCache
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.main_activity_search.*
import tv.miroro.basis.rxjava.RxScheduler
import tv.miroro.basis.rxjava.thread.ThreadType
import tv.miroro.zues.toolkit.listener.TextWatcherAdapter as SimpleTextWatcher
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil

class SearchActivity : BaseActivity(), View.OnClickListener {
    private var homeFragment: SearchHistoryFragment? = null
    private var associatedFragment: SearchGuessView? = null
    private var resultFragment: SearchResultsFragment? = null

    private var disposable: Disposable? = null

    /**
     * Tracks which fragment showFragment last made visible, so typing does not re-run the
     * transaction on every keystroke.
     */
    private var currentTag = TAG_HOME


    private fun initView() {
        searchText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchText.setDrawable(ContextCompat.getDrawable(this, R.drawable.main_icon_clear))
        searchText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Trimming drops spaces and control characters at both ends, so input of only
                // blanks counts as empty and returns to history.
                val key = s.toString().trim { it <= ' ' }
                if (AppContext.isEmpty(key)) {
                    showFragment(TAG_HOME)
                } else {
                    if (currentTag != TAG_ASSOCIATED) {
                        showFragment(TAG_ASSOCIATED)
                    }
                    if (associatedFragment != null) {
                        // Every non-empty edit, including the text written by search, asks the
                        // suggestion fragment for new guesses.
                        associatedFragment!!.search2(key)
                    }
                }
            }
        })
        searchText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
                if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_NULL) {
                    val keyword = searchText.text.toString().trim { it <= ' ' }
                    if (AppContext.isEmpty(keyword)) {
                        val hint = searchText.hintString
                        // The hint is searched only when it holds a rotated history keyword; the
                        // default hint string alone does nothing here.
                        if (!AppContext.isEmpty(hint) && hint != ResourceHelper.getString(R.string.main_str_search_hint)) {
                            search(hint, 4)
                        }
                    } else {
                        search(keyword, 2)
                    }
                    // The action is consumed for both the search key and IME_NULL, even when
                    // nothing was searched.
                    return true
                }
                return false
            }
        })
        searchText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                //获取历史搜索记录
                val list = loadHistory()
                // Focus brings back the history fragment only when saved searches exist; otherwise
                // the current fragment stays.
                if (!AppContext.isEmpty(list)) {
                    showFragment(TAG_HOME)
                }
            }
        }
        searchIcon.setOnClickListener(this)
        backIcon.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_search)
        initView()
        initData()
    }

    fun initData() {
        // A recreated activity gets the fragments back under their tags, so they are not added again.
        homeFragment = supportFragmentManager.findFragmentByTag(TAG_HOME) as? SearchHistoryFragment ?: SearchHistoryFragment()
        associatedFragment = supportFragmentManager.findFragmentByTag(TAG_ASSOCIATED) as? SearchGuessView ?: SearchGuessView()
        resultFragment = supportFragmentManager.findFragmentByTag(TAG_RESULT) as? SearchResultsFragment ?: SearchResultsFragment()
        // Checking only the history fragment is enough because all three are added in one
        // transaction; a fresh activity adds results and suggestions hidden and history shown.
        if (!homeFragment!!.isAdded) supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, resultFragment!!, TAG_RESULT)
            .hide(resultFragment!!)
            .add(R.id.fragmentContainer, associatedFragment!!, TAG_ASSOCIATED)
            .hide(associatedFragment!!)
            .add(R.id.fragmentContainer, homeFragment!!, TAG_HOME)
            .show(homeFragment!!)
            .commit()
        currentTag = TAG_HOME
        // The platform hint is emptied before updateHint sets the default through setHintString
        // and starts rotating history keywords.
        searchText.hint = ""
        updateHint()
    }

    override fun onBackPressed() {
        // When suggestions or results are showing, back returns to history with an empty field
        // instead of leaving the screen.
        if (homeFragment != null && homeFragment!!.isHidden) {
            searchText.clearFocus()
            // Setting empty text also fires the text watcher, which already shows history; the
            // explicit call below repeats it.
            searchText.setText("")
            showFragment(TAG_HOME)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backIcon -> finish()

            R.id.searchIcon -> {
                val keyword = searchText.text.toString().trim { it <= ' ' }
                if (AppContext.isEmpty(keyword)) {
                    val hint = searchText.hintString
                    if (!AppContext.isEmpty(hint) && hint != ResourceHelper.getString(R.string.main_str_search_hint)) {
                        search(hint, 4)
                    } else {
                        // Unlike the editor action, the search button tells the user when there is
                        // neither text nor a history hint to search.
                        ToastUtils.show(this, R.string.main_str_alert_toast_search_null)
                    }
                } else {
                    search(keyword, 2)
                }
            }
        }
    }

    /**
     * 搜索
     *
     * @param history 为 true 时不保存到搜索记录
     */
    fun search(keyword: String?, history: Boolean, type: Int) {
        if (keyword == null || keyword.isEmpty()) {
            ToastUtils.show(this, R.string.main_str_alert_toast_search_null)
            return
        }
        // Stops hint rotation so a pending tick cannot change the hint while results are shown.
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
        // Writing the keyword fires the text watcher, which switches to suggestions and calls
        // search2; showFragment(TAG_RESULT) must come after it so results end up visible.
        searchText.setText(keyword)
        // Puts the cursor after the last character of the new text.
        searchText.setSelection(keyword.length)
        KeyboardUtil.hideKeyboard(this)
        showFragment(TAG_RESULT)
        //保存到搜索记录
        if (!history) {
            saveHistory(keyword)
        }
        if (resultFragment != null) {
            resultFragment!!.search(keyword, type)
        }
    }

    /**
     * 搜索
     */
    fun search(keyword: String?, type: Int) {
        // Passes history as false, so every search through this overload is saved to history.
        search(keyword, false, type)
    }

    fun showFragment(tag: String) {
        // Needs initData to have created all three fragments, since each branch dereferences them
        // with !!; a tag other than the three commits an empty transaction and leaves currentTag
        // unchanged.
        val tr = supportFragmentManager.beginTransaction()
        if (TAG_HOME == tag) {
            tr.show(homeFragment!!)
            tr.hide(associatedFragment!!)
            tr.hide(resultFragment!!)
            currentTag = TAG_HOME
            if (homeFragment != null) {
                homeFragment!!.refreshHistory()
            }
            // Returning to history restarts hint rotation from the current saved list.
            updateHint()
        } else if (TAG_ASSOCIATED == tag) {
            tr.show(associatedFragment!!)
            tr.hide(homeFragment!!)
            tr.hide(resultFragment!!)
            currentTag = TAG_ASSOCIATED
        } else if (TAG_RESULT == tag) {
            tr.show(resultFragment!!)
            tr.hide(homeFragment!!)
            tr.hide(associatedFragment!!)
            currentTag = TAG_RESULT
        }
        tr.commitAllowingStateLoss()
    }

    /**
     * 保存搜索记录
     */
    private fun saveHistory(keyword: String) {
        // The second field stays empty and the timestamp is the save time in milliseconds.
        val searchBean = SearchBean(keyword, "", System.currentTimeMillis())
        SearchCache.saveSearch(searchBean)
    }

    /**
     * 获取缓存中的搜索记录
     */
    private fun loadHistory(): List<SearchBean> {
        // A null cache result becomes an empty list so callers can size and index it directly.
        return SearchCache.getAllSearches() ?: emptyList()
    }

    private fun updateHint() {
        searchText.setHintString(ResourceHelper.getString(R.string.main_str_search_hint))
        //获取历史搜索记录
        val list = loadHistory()
        if (!list.isNullOrEmpty()) {
            // The earlier rotation is cancelled so two timers never write the hint at once.
            if (disposable != null) {
                disposable!!.dispose()
            }
            // A single keyword is shown once, after a one-second delay.
            if (list.size == 1) {
                disposable = RxScheduler.schedule(
                    null,
                    ThreadType.MAIN_THREAD,
                    1,
                    TimeUnit.SECONDS,
                    Runnable { searchText.changeHintWithAnim(list[0].searchText) })
            } else {
                // For n keywords this emits 0..n after 1 s, then every 5 s; with 3 keywords, ticks
                // 0, 1, 2 at 1 s, 6 s and 11 s show list[0], list[1] and list[2], and tick 3 at 16
                // s is skipped by changeHint, leaving the last keyword in place.
                disposable = Flowable.intervalRange(0, (list.size + 1).toLong(), 1, 5, TimeUnit.SECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Long> { aLong -> changeHint(aLong, list) })
            }
        }
    }

    private fun changeHint(aLong: Long, list: List<SearchBean>) {
        // The final tick equals list.size and would be out of range, so it changes nothing.
        if (aLong.toInt() != list.size) {
            searchText.changeHintWithAnim(list[aLong.toInt()].searchText)
        }
    }

    override fun onDestroy() {
        // Cancelling the timer keeps ticks from updating the field after the activity is gone.
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
        homeFragment = null
        associatedFragment = null
        resultFragment = null
        super.onDestroy()
    }

    companion object {
        const val TAG_HOME = "tag_home"
        const val TAG_ASSOCIATED = "tag_associated"
        const val TAG_RESULT = "tag_result"

        const val IS_ALL_DIGIT = 1
        const val IS_CHAR = 2
    }
}
