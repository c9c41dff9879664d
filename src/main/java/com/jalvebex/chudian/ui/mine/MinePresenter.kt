/*
 * Builds the rows of the mine screen and keeps the attached MineFragment (value) in step with the
 * logged-in user. refreshMenu first picks rows from the cached role and pushes the cached user at
 * once. When logged in, it then fetches extended user info, stores it through LoginManager,
 * rebuilds the rows if the role changed, and pushes the updated user. A role of 2 gets the guest
 * rows, which are the full rows without the last divider and the apply-play row. items is one list
 * that is cleared and refilled in place rather than replaced.
 */
package com.jalvebex.chudian.ui.mine

import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.MineItemBean
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bean.MyUserInfo
import com.jalvebex.chudian.common.base.ValueHolder
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.play.data.Response
import tv.miroro.zues.utils.JsonUtils
import org.json.JSONObject

class MinePresenter : ValueHolder<MineFragment>() {

  val items: ArrayList<MineItemBean> = ArrayList()

  /**
   * A role of 1 is used whenever no user is cached, so the full rows are shown.
   */
  private var role: Int = 1

  fun refreshMenu() {
    val user = LoginManager.currentUser
    role = user?.role ?: 1

    if (role == 2) {
      buildGuestItems()
    } else {
      buildFullItems()
    }

    if (!LoginManager.isLoggedIn()) {
      value?.updateUserInfo(null)
    } else {
      // The rebuilt rows show at once (with the cached user), before the server answers.
      value?.updateUserInfo(LoginManager.currentUser)
      GameMateApi.getUserExpand(object : HttpCallback() {
        override fun onStart() {
        }

        override fun onSuccess(data: String?, joData: JSONObject?) {
          // The TypeToken subclass keeps the Response<MyUserInfo> type arguments, which Gson needs
          // to parse the generic response.
          val response = JsonUtils.fromJson<Response<MyUserInfo>>(data, MineUserInfoResponseType().type)
          response?.data?.let { userInfo ->
            LoginManager.currentUser?.let {
              LoginManager.updateUserInfo(userInfo)

              // The rows are rebuilt only when the server's role differs from the cached one. For
              // example, a cached 1 and a server value of 2 turn the 8 full rows into the 6 guest
              // rows.
              if (role != userInfo.role) {
                role = userInfo.role
                if (role == 2) {
                  buildGuestItems()
                } else {
                  buildFullItems()
                }
              }

              value?.updateUserInfo(LoginManager.currentUser)
            }
            // Returning here skips the onFailure call below.
            return
          }
          // A response with no data goes to onFailure with code -1, which does nothing here.
          onFailure(-1, "", data)
        }

        override fun onFailure(code: Int, message: String?, data: String?) {
        }
      })
    }
  }

  private fun buildFullItems() {
    items.clear()
    items.add(MineItemBean(MineItemBean.Type.TYPE_COIN, Router.application().getString(R.string.main_str_mine_account_coin)))
    items.add(MineItemBean(MineItemBean.Type.TYPE_ORDER, Router.application().getString(R.string.main_str_mine_order)))
    items.add(MineItemBean(MineItemBean.Type.TYPE_DIVIDER))
    items.add(MineItemBean(MineItemBean.Type.TYPE_RULE, Router.application().getString(R.string.main_str_mine_rule)))
    items.add(MineItemBean(MineItemBean.Type.TYPE_HELP, Router.application().getString(R.string.main_str_mine_help)))
    items.add(MineItemBean(MineItemBean.Type.TYPE_SETTING, Router.application().getString(R.string.main_str_mine_set)))
    items.add(MineItemBean(MineItemBean.Type.TYPE_DIVIDER))
    items.add(MineItemBean(MineItemBean.Type.TYPE_APPLY_PLAY, Router.application().getString(R.string.main_str_mine_apply_play)))
  }

  fun buildGuestItems() {
    items.clear()
    items.add(MineItemBean(MineItemBean.Type.TYPE_COIN, Router.application().getString(R.string.main_str_mine_account_coin)))
    items.add(MineItemBean(MineItemBean.Type.TYPE_ORDER, Router.application().getString(R.string.main_str_mine_order)))
    items.add(MineItemBean(MineItemBean.Type.TYPE_DIVIDER))
    items.add(MineItemBean(MineItemBean.Type.TYPE_RULE, Router.application().getString(R.string.main_str_mine_rule)))
    items.add(MineItemBean(MineItemBean.Type.TYPE_HELP, Router.application().getString(R.string.main_str_mine_help)))
    items.add(MineItemBean(MineItemBean.Type.TYPE_SETTING, Router.application().getString(R.string.main_str_mine_set)))
  }
}
