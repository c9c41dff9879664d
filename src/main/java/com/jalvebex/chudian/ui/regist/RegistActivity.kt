/*
 * Hosts a CompleteInfoFragment built from the launching intent's "token", "phoneNum" and "role"
 * extras, with role defaulting to 1.
 */
package com.jalvebex.chudian.ui.regist

import android.os.Bundle
import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.base.BaseActivity

class RegistActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_regist)
        intent.apply {
            // commitAllowingStateLoss lets the replace run even after state was saved, at the risk
            // of losing it on restore.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.clContent, CompleteInfoFragment.newInstance(getStringExtra("token"),
                            getStringExtra("phoneNum"), getIntExtra("role", 1)),
                            "CompleteInfoFragment")
                    .commitAllowingStateLoss()
        }
    }
}
