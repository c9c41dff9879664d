/*
 * Public fields with no checks. The full constructor takes nickname before avatar, unlike the
 * field order, so argument order matters.
 */
package tv.miroro.athena.model.user;

/**
 * The signed-in user as the chat core knows it.
 */
public class IMUserInfo {
    public String uid;
    public String avatar;
    public String nickname;
    public String signature;
    public String gender;

    public IMUserInfo() {
    }

    public IMUserInfo(String uid, String nickname, String avatar, String signature, String gender) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.signature = signature;
        this.gender = gender;
    }
}
