/*
 * A single notification hook with no arguments and no result.
 */
package tv.miroro.basis.router.facade.service;

/**
 * Told when the start's permission requests have been answered.
 */
public interface ResidenceService {
    void onPermissionsHandled();
}
