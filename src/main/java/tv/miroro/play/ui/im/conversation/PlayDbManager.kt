/*
 * Stores chat conversations and messages in SQLite, with one conversation table per user and
 * conversation group and one message table per user and conversation, named by the builders in the
 * companion. saveAll writes conversation rows, message rows and image body updates in one
 * transaction. getConversations reads conversation rows in cindex order and attaches each one's
 * recent messages through getMessageList. Message rows keep sender, receiver and body as JSON
 * text, which cursorToMessage turns back into typed objects by chat and body type. The readers and
 * the row deleters check sqlite_master first and return empty or do nothing when the table is
 * absent, and all methods share one writable database opened when the singleton is built.
 */
package tv.miroro.play.ui.im.conversation

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.support.v4.util.ArrayMap
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import tv.miroro.athena.model.message.ChatMessage
import tv.miroro.athena.model.message.ChatSession
import tv.miroro.athena.model.message.ChatSessionGroup
import tv.miroro.athena.model.message.ChatUser
import tv.miroro.athena.model.message.MessageConversation
import tv.miroro.athena.model.body.EmojiBody
import tv.miroro.athena.model.body.ImageBody
import tv.miroro.athena.model.body.MessageBody
import tv.miroro.athena.model.body.OrderBody
import tv.miroro.athena.model.body.TextBody
import tv.miroro.athena.model.body.VoiceBody
import tv.miroro.basis.router.Router
import tv.miroro.im.core.util.ImUtils
import tv.miroro.zues.utils.AppContext as Utils

class PlayDbManager private constructor() {

    private val dbHelper: PlayDbHelper = PlayDbHelper(Utils.application())

    /**
     * Opened once in the constructor, so the single instance holds one connection that every
     * method and transaction uses.
     */
    private val database: SQLiteDatabase = dbHelper.writableDatabase

    /**
     * Each call reads sqlite_master again and needs an exact, case-sensitive name match, so a
     * table created moments ago is seen.
     */
    private fun tableExists(table: String?): Boolean {
        if (table == null) {
            return false
        }
        val tableList = queryTableNames(database)
        val exists = tableList.any { it.compareTo(table) == 0 }
        tableList.clear()
        return exists
    }

    companion object {

        /**
         * Volatile so the unlocked first read in getInstance sees an instance that is fully built.
         */
        @Volatile private var instance: PlayDbManager? = null

        /**
         * Runs f on the io scheduler and observes on the main thread; completion does nothing and
         * errors are dropped, so callers get no result or failure signal.
         */
        @SuppressLint("CheckResult")
        fun runAsync(f: () -> Unit) {
            Completable.fromAction(FunctionAction(f))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoOpAction, ErrorConsumer)
        }

        /**
         * Double-checked locking: the second null check inside the lock keeps two threads from
         * both building a manager.
         */
        fun getInstance(): PlayDbManager = instance ?: synchronized(PlayDbManager::class.java) {
            instance ?: PlayDbManager().also { instance = it }
        }

        /**
         * For uid "42" and cg null or "" this gives "conversation_42_play"; with cg "g1" it gives
         * "conversation_42_g1".
         */
        private fun buildConversationTable(uid: String?, cg: String?) = "conversation_" + uid + "_" + (if (cg.isNullOrEmpty()) "play" else cg)

        /**
         * For uid "42" and cid "7" this gives "message_42_7".
         */
        private fun buildMessageTable(uid: String?, cid: String?) = "message_" + uid + "_" + cid

        private object NoOpAction : Action {
            override fun run() {}
        }

        // errors of the background work are ignored
        private object ErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable) {
            }
        }
    }

    /**
     * Removes only the conversation row from this group's table; the conversation's message table
     * is left in place.
     */
    fun deleteConversation(uid: String, conversationGroup: String, cid: String) {
        if (Utils.isEmpty(uid) || Utils.isEmpty(cid)) {
            return
        }

        val table = buildConversationTable(uid, conversationGroup)

        if (!tableExists(table)) {
            return
        }

        database.delete(table, "cid=?", arrayOf(cid))
    }


    /**
     * Each conversation gets at most size messages, the newest ones, because msgId is null and no
     * time bound applies.
     */
    fun getConversations(uid: String, conversationGroup: String, size: Int): ArrayList<ChatSession> {

        return queryConversations(database, uid, conversationGroup).also {
            it.forEach {
                if (it is MessageConversation) {
                    val msgList = getMessageList(uid, it.mId, size, null)
                    it.setMessages(msgList)
                }
            }
        }
    }

    private fun queryTableNames(db: SQLiteDatabase): ArrayList<String> {
        val tableList = ArrayList<String>()
        val cursor = db.query("sqlite_master", arrayOf("name"), "type=\"table\"", null, null, null, null)
        if (null == cursor) {
            Router.logger().error("PlayDbManger", "[onQueryTable] fail to query the table sqlite_master")
        } else if (cursor.moveToFirst()) {
            do {
                tableList.add(cursor.getString(0))
            } while (cursor.moveToNext())
        }

        cursor?.close()

        return tableList
    }

    private fun queryConversations(db: SQLiteDatabase, uid: String?, cg: String?): ArrayList<ChatSession> {
        Router.logger().debug("PlayDbManger", "getConversationList()<----")

        val sessionList: ArrayList<ChatSession> = ArrayList()

        if (uid.isNullOrEmpty()) {
            return sessionList
        }

        val table = buildConversationTable(uid!!, cg)

        if (!tableExists(table)) {
            return sessionList
        }

        // Rows come back in cindex order, which saveAll sets to each session's position in its
        // list, so the saved order is restored.
        var cursor: Cursor? = db.query(table, null, null, null, null, null, "cindex ASC")

        if (cursor != null && cursor.moveToFirst()) {

            do {
                try {
                    var conversation: ChatSession? = null
                    val ctype = cursor.getInt(cursor.getColumnIndexOrThrow("ctype"))
                    val cid = cursor.getString(cursor.getColumnIndexOrThrow("cid"))
                    // Only ctype 1 rows become sessions; rows of any other type are read and
                    // skipped.
                    if (ctype == 1) {
                        conversation = MessageConversation(cid)
                        conversation.mId = cid
                    }

                    if (conversation != null) {
                        // cparent, cname, cimage, cgender and cunread are read back into the same
                        // fields insertConversation wrote them from.
                        conversation.mParentGroup = cursor.getString(cursor.getColumnIndexOrThrow("cparent"))
                        conversation.avatar = cursor.getString(cursor.getColumnIndexOrThrow("cname"))
                        conversation.lastText = cursor.getString(cursor.getColumnIndexOrThrow("cimage"))
                        conversation.subtitle = cursor.getString(cursor.getColumnIndexOrThrow("cgender"))
                        conversation.priority = cursor.getInt(cursor.getColumnIndexOrThrow("cunread"))
                        sessionList.add(conversation)
                    }

                } catch (e: Exception) {
                    // A row that fails to read ends the scan, and the rows already read are still
                    // returned.
                    e.printStackTrace()
                    break
                }

            } while (cursor.moveToNext())
        }
        cursor?.close()
        Router.logger().debug("PlayDbManger", "---->getConversationList()")

        return sessionList
    }

    fun getMessageList(uid: String?, cid: String?, size: Int, msgId: String?): ArrayList<ChatMessage> {

        val msgList = ArrayList<ChatMessage>()

        if (uid.isNullOrEmpty() || cid.isNullOrEmpty()) {
            return msgList
        }

        val table = buildMessageTable(uid, cid)

        if (!tableExists(table)) {
            return msgList
        }

        val db = database

        // The value passed as msgId is compared with mtimestamp, so a non-null value pages to rows
        // older than that timestamp.
        val selection = if (msgId == null) null else "mtimestamp<?"

        // A negative size means no LIMIT clause; zero gives LIMIT 0 and an empty list.
        val limit = if (size < 0) null else size.toString()

        val cursor = if (selection != null) {
            db.query(table, null, selection, arrayOf(msgId!!), null, null, "mtimestamp DESC", limit)
        } else {
            db.query(table, null, null, null, null, null, "mtimestamp DESC", limit)
        }

        try {

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val message: ChatMessage?
                    try {
                        message = cursorToMessage(cursor)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // In a do-while, continue jumps to the moveToNext check, so the cursor
                        // still advances past the bad row.
                        continue
                    }

                    // Rows whose conversion yields no message or no body are dropped silently.
                    if (null != message && null != message.mMessageBody) {
                        msgList.add(message)
                    }
                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
        }

        if (msgList.size > 0) {
            // The query is newest first so LIMIT keeps the latest rows; reversing returns them
            // oldest first, so timestamps 30, 20, 10 come back as 10, 20, 30.
            msgList.reverse()
        }

        return msgList
    }

    private fun cursorToMessage(cursor: Cursor?): ChatMessage? {
        val message: ChatMessage? = null

        if (cursor == null) {
            return null
        }

        val bodyType = cursor.getInt(cursor.getColumnIndexOrThrow("mbodytype"))
        val chatType = cursor.getInt(cursor.getColumnIndexOrThrow("mchattype"))
        val fromStr = cursor.getString(cursor.getColumnIndexOrThrow("mfrom"))
        val toStr = cursor.getString(cursor.getColumnIndexOrThrow("mto"))
        val body = cursor.getString(cursor.getColumnIndexOrThrow("mbody"))
        // Invalid JSON in mfrom, mto or mbody throws JSONException here; getMessageList catches it
        // and skips the row.
        val from = JSONObject(fromStr)
        val to = JSONObject(toStr)
        val messageBody: JSONObject = JSONObject(body)

        // Only chat types 1 and 2 produce a message; any other type falls through and returns
        // null.
        when (chatType) {
            1, 2 -> {

                val chatUserFrom: ChatUser? = ChatUser.fromJson(from)
                val chatUserTo: ChatUser? = ChatUser.fromJson(to)
                val messageBodyFormat: MessageBody? = when (bodyType) {
                    1 -> TextBody.fromJson(messageBody)
                    2 -> EmojiBody.fromJson(messageBody)
                    3 -> VoiceBody.fromJson(messageBody)
                    4 -> ImageBody.fromJson(messageBody)
                    6 -> {
                        OrderBody.fromJson(messageBody)
                    }
                    // Body type 5 is parsed with TextBody, the same as type 1.
                    5 -> TextBody.fromJson(messageBody)
                    else -> null
                }

                if (null != chatUserFrom && null != chatUserTo && null != messageBodyFormat) {
                    val chatMessage = ChatMessage(bodyType).apply {
                        _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                        // mmsgid and mtimestamp are stored as text and converted with toLong,
                        // which throws on non-numeric text and makes the caller skip the row.
                        mMsgId = cursor.getString(cursor.getColumnIndexOrThrow("mmsgid")).toLong()
                        this.mTime = cursor.getString(cursor.getColumnIndexOrThrow("mtimestamp")).toLong()
                        this.mChatType = chatType
                        this.mConversation = cursor.getString(cursor.getColumnIndexOrThrow("mconversation"))
                        this.mMsgDirect = cursor.getInt(cursor.getColumnIndexOrThrow("mdirect"))
                        this.mFrom = chatUserFrom
                        this.mTo = chatUserTo
                        this.mMessageBody = messageBodyFormat
                        this.mListened = ImUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow("mlistened")))
                        this.misNew = ImUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow("misnew")))
                        this.mLocalId = cursor.getString(cursor.getColumnIndexOrThrow("mlocalid"))
                    }
                    return chatMessage
                }
            }
        }

        return message
    }

    /**
     * Drops all conversation and message tables of one user inside a single transaction, so an
     * SQLException rolls back every drop.
     */
    fun deleteUserTables(uid: String) {
        if (Utils.isEmpty(uid)) {
            return
        }

        val db = database
        try {
            db.beginTransaction()
            val tableList = queryTableNames(db)


            tableList.takeUnless { Utils.isEmpty(it) }?.forEach {
                if (!Utils.isEmpty(it)) {
                    // The underscore after uid keeps uid "1" from matching tables of uid "12",
                    // such as "conversation_12_play".
                    if (it.startsWith("conversation_" + uid + "_")) {
                        db.execSQL("DROP TABLE IF EXISTS " + it)
                    } else if (it.startsWith("message_" + uid + "_")) {
                        db.execSQL("DROP TABLE IF EXISTS " + it)
                    }
                }
            }

            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Drops only the message table; the conversation row in its conversation table stays.
     */
    fun dropTable(uid: String?, cid: String?) {
        if (uid.isNullOrEmpty() || cid.isNullOrEmpty()) {
            return
        }

        val table = buildMessageTable(uid, cid)

        val db = database
        try {
            db.execSQL("DROP TABLE IF EXISTS " + table)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    fun saveAll(uid: String?, conversationList: List<ChatSession>?, messageMap: ArrayMap<String, List<ChatMessage>>?, imageMap: ArrayMap<String, List<ChatMessage>>?) {

        // Returns when uid is missing or when all three inputs are null or empty; one non-empty
        // input is enough to proceed.
        if (uid.isNullOrEmpty() || ((conversationList == null || conversationList.isEmpty())
                && (messageMap == null || messageMap.size == 0)
                && (imageMap == null || imageMap.size == 0))) {
            return
        }

        val db = database
        try {
            // Conversations, messages and image updates share one transaction, so any exception
            // below rolls back the whole batch.
            db.beginTransaction()

            if (null != conversationList) {
                // The list position becomes cindex, which queryConversations later sorts by.
                conversationList.forEachIndexed { index, session ->
                    insertConversation(db, uid, session.mParentGroup, index, session)
                }
            }

            if (messageMap != null && messageMap.size > 0) {
                val size: Int = messageMap.size
                for (i in 0 until size) {
                    // Each key is a conversation id, and its messages go to the table built from
                    // uid and that id, created before the inserts.
                    val singleToPlay = messageMap.keyAt(i)
                    val chatMsgList = messageMap.valueAt(i)

                    if (!Utils.isEmpty(chatMsgList)) {
                        val table = buildMessageTable(uid, singleToPlay)
                        dbHelper.createTable(db, table)
                        chatMsgList.forEach {
                            insertMessage(db, table, it)
                        }
                    }
                }

            }

            if (imageMap != null && imageMap.size > 0) {
                // The table list is read after the message tables above are created in this
                // transaction, so image updates can reach them.
                val tableList = queryTableNames(db)
                for (i in 0 until imageMap.size) {
                    val to = imageMap.keyAt(i)
                    val imageMsgList = imageMap.valueAt(i)
                    if (!Utils.isEmpty(imageMsgList)) {
                        for (message in imageMsgList) {
                            updateImageMessage(uid, to, message, db, tableList)
                        }
                    }
                }
            }

            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * mmsgid is matched as text, the form insertMessage stores it in.
     */
    fun deleteMessage(uid: String?, cid: String?, msgId: String?) {
        if (uid.isNullOrEmpty() || cid.isNullOrEmpty() || msgId.isNullOrEmpty()) {
            return
        }

        val table = buildMessageTable(uid, cid)

        if (!tableExists(table)) {

            return
        }

        database.delete(table, "mmsgid=?", arrayOf(msgId))
    }


    /**
     * Writes one conversation row and, for a group, recurses into its children.
     */
    private fun insertConversation(db: SQLiteDatabase, uid: String?, cg: String?, index: Int, conversation: ChatSession?) {
        if (conversation == null || uid.isNullOrEmpty()) {
            return
        }

        val table = buildConversationTable(uid, cg)

        dbHelper.createTable(db, table)

        val value = ContentValues().apply {
            // ctype is the row kind the reader loads by: 1 a conversation, 2 a group.
            put("ctype", if (conversation is ChatSessionGroup) 2 else 1)
            put("cid", conversation.mId)
            put("cname", conversation.avatar)
            put("cimage", conversation.lastText)
            put("cgender", conversation.subtitle)
            put("cindex", index)
            put("cunread", conversation.priority)
            put("cparent", conversation.mParentGroup)
        }

        // CONFLICT_REPLACE removes any existing row that clashes with a unique constraint of the
        // table and inserts the new one.
        db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE)

        if (conversation is ChatSessionGroup) {

            // copy the sub conversations under their lock before writing them
            val subConversations = conversation.children
            val children = synchronized(subConversations) {
                ArrayList(conversation.children)
            }

            // Children go to the table named by the group's mId, each with an index restarting at
            // 0 in that group's order.
            children.forEachIndexed { i, chatSession ->
                insertConversation(db, uid, conversation.mId, i, chatSession)
            }

        }
    }

    /**
     * Writes one message row, or rewrites the row whose _id the message already carries.
     */
    private fun insertMessage(db: SQLiteDatabase, table: String?, message: ChatMessage?) {
        if (table.isNullOrEmpty() || message == null) {
            return
        }
        val value = ContentValues().apply {

            put("mmsgid", message.mMsgId.toString())
            put("mchattype", message.mChatType)
            put("mconversation", message.mConversation)
            put("mdirect", message.mMsgDirect)
            put("mbodytype", message.mMsgType)

            val fromJson: JSONObject
            val toJson: JSONObject
            val bodyJson: JSONObject

            try {
                fromJson = message.mFrom.toBaseJson()
                toJson = message.mTo.toBaseJson()
                bodyJson = message.mMessageBody.toJson()

                put("mfrom", fromJson.toString())
                put("mto", toJson.toString())
                put("mbody", bodyJson.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
                // This return exits insertMessage itself from the inline apply block, so nothing
                // is written when JSON conversion fails.
                return
            }

            put("mtimestamp", message.mTime)
            put("mlistened", ImUtils.boolToInt(message.mListened))
            put("misnew", ImUtils.boolToInt(message.misNew))
            put("mlocalid", message.mLocalId)
        }

        // A negative _id is treated as not yet stored and inserted; otherwise the existing row
        // with that _id is updated in place.
        if (message._id < 0) {
            db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE)
        } else {
            db.update(table, value, "_id=?", arrayOf(message._id.toString()))
        }
    }


    /**
     * Rewrites mmsgid and mbody of the stored image row for a message, leaving other columns
     * unchanged.
     */
    private fun updateImageMessage(uid: String?, cid: String?, message: ChatMessage, db: SQLiteDatabase, tabNames: List<String>) {

        if (message.mMsgType != 4) {
            return
        }
        // Type 4 must carry an ImageBody. Any other body throws here, and saveAll then
        // rolls back.
        val body = message.mMessageBody as ImageBody

        ContentValues().apply {

            put("mmsgid", message.mMsgId)
            try {
                put("mbody", body.toJson().toString())
                cid?.let {
                    buildMessageTable(uid, it)
                }?.let {
                    // Only tables in the list read at the start of the image pass are updated; a
                    // missing table is skipped.
                    if (tabNames.contains(it)) {
                        // The row is found by body type 4, direction 1 and the message's local id,
                        // not by _id.
                        db.update(it, this, "mbodytype =? "
                            + " and mdirect =? "
                            + " and mlocalid =? ",
                            arrayOf(4.toString(), 1.toString(), message.mLocalId))
                    }
                }
            } catch (ignored: JSONException) {
            }

        }

    }


}
