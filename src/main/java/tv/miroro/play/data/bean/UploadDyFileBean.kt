/*
 * Holds one file of a post. width and height are nullable Ints that start at 0, not null.
 */
package tv.miroro.play.data.bean

/** One file of a post being published: type 1 image, 2 video; fid is the uploaded key/url. */
class UploadDyFileBean {
    var type: Int = 0
    var fid: String? = null
    var index: Int = 0
    var width: Int? = 0
    var height: Int? = 0
}
