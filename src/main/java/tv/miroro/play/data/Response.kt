/*
 * All three fields are mutable. code starts at 0, and message and data start at null until set.
 */
package tv.miroro.play.data

/**
 * The server's reply envelope: a result code, a message and the payload.
 */
class Response<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null
}
