/*
 * One operation, clear, that takes and returns nothing.
 */
package tv.miroro.basis.router.api.service;

/**
 * The SMS sign-in SDK's state.
 */
public interface SmsdkService {
    void clear();
}
