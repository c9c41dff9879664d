/*
 * One call that returns the device identifier as a string.
 */
package tv.miroro.basis.router.facade.service;

/**
 * The device's identity.
 */
public interface DeviceInfoService {
    String getDeviceId();
}
