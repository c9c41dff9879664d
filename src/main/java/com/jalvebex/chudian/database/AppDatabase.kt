package com.jalvebex.chudian.database

import android.content.Context
import com.jalvebex.chudian.database.gen.DaoMaster
import com.jalvebex.chudian.database.gen.DaoSession
import tv.miroro.basis.router.Router

object AppDatabase {
	val session: DaoSession

	/**
	 * Runs on first access, so Router must already hold the app context.
	 */
	init {
		val db = DaoMaster.DevOpenHelper(Router.application() as Context, "chudian.db").writableDatabase
		session = DaoMaster(db).newSession()
	}
}
