/*
 * Every host getter goes through setting(), which reads the property or environment variable
 * afresh on each call and fills missing or blank parts from DEFAULT_SETTING. The server switch
 * saves a url in private preferences. currentServer maps that url back to one of the three Server
 * entries, whose url getters all compute httpBase().
 */
package com.jalvebex.chudian.common.config

import android.content.Context
import tv.miroro.basis.router.Router

/**
 * The hosts the app talks to, all taken from one plain setting: the system property
 * `chudian.server` (else the environment variable `CHUDIAN_SERVER`), written
 * `HOST:HTTP_PORT:IM_PORT` and read on each call, default `127.0.0.1:8080:8081`.
 * Every HTTP host (game-mate API, timeline, web pages, API host, monitor, update, OSS) is
 * `http://HOST:HTTP_PORT/`, the IM server is HOST:IM_PORT and the DNS server is HOST.
 * The server switch (RC, BETA, TEST_183) keeps its choice in the preferences; each entry points at
 * the same setting.
 */
object AppConfig {
    const val SETTING = "chudian.server"
    private const val DEFAULT_SETTING = "127.0.0.1:8080:8081"
    private const val PREFS = "chudian_server"
    private const val KEY_SERVER = "server"

    class Server(val env: String) {
        val url: String
            get() = httpBase()
    }

    @JvmField val RC = Server("rc")
    @JvmField val BETA = Server("beta")
    @JvmField val TEST_183 = Server("test")

    private fun setting(): List<String> {
        val value = System.getProperty(SETTING)?.takeIf { it.isNotBlank() }
                ?: System.getenv("CHUDIAN_SERVER")?.takeIf { it.isNotBlank() }
                ?: DEFAULT_SETTING
        val parts = value.trim().split(":")
        val defaults = DEFAULT_SETTING.split(":")
        return List(3) { i -> parts.getOrNull(i)?.takeIf { it.isNotBlank() } ?: defaults[i] }
    }

    private fun httpBase(): String {
        val s = setting()
        return "http://" + s[0] + ":" + s[1] + "/"
    }

    /** The chosen server's url (RC's when none was chosen). */
    @JvmStatic
    fun currentServer(): String {
        val saved = prefs()?.getString(KEY_SERVER, null)
        // A saved url that matches no entry, or no preferences at all, gives RC's url.
        return listOf(RC, BETA, TEST_183).firstOrNull { it.url == saved }?.url ?: RC.url
    }

    @JvmStatic
    fun saveServer(url: String?) {
        // commit writes the choice before returning; a null url removes the saved choice.
        prefs()?.edit()?.putString(KEY_SERVER, url)?.commit()
    }

    /** The chosen server's environment name: "rc", "beta" or "test". */
    @JvmStatic
    fun getEnv(): String {
        val current = currentServer()
        return listOf(RC, BETA, TEST_183).first { it.url == current }.env
    }

    @JvmStatic fun getGameMate(): String = currentServer()

    @JvmStatic fun getTimeLine(): String = currentServer()

    @JvmStatic fun getWebBase(): String = currentServer()

    @JvmStatic fun getApiHost(): String = currentServer()

    @JvmStatic fun getMonitorHost(): String? = currentServer()

    @JvmStatic fun getUpdateBaseUrl(): String = currentServer()

    /** The OSS endpoint uploads are put to: `http://HOST:HTTP_PORT`. */
    @JvmStatic fun getOssEndpoint(): String = currentServer().trimEnd('/')

    /** The IM server's host. */
    @JvmStatic fun getClientId(): String = setting()[0]

    /** The IM server's port. */
    @JvmStatic fun getPort(): Int = setting()[2].toIntOrNull() ?: DEFAULT_SETTING.split(":")[2].toInt()

    /** The DNS server the resolver falls back to. */
    @JvmStatic fun getDnsServer(): String = setting()[0]

    /**
     * When Router.application() throws IllegalStateException, prefs is null; the choice is then
     * not saved, and currentServer falls back to RC.
     */
    private fun prefs() = try {
        Router.application().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    } catch (e: IllegalStateException) {
        null
    }
}
