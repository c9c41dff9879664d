/*
 * Three read-only string getters and no way to change them.
 */
package tv.miroro.basis.router.facade.user;

/**
 * The signed-in user.
 */
public interface UserService {
    String getNickname();

    String getAvatar();

    String getPhone();
}
