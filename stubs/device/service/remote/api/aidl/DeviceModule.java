// Stand-in for a module of the terminal's device service (a device, not rebuilt); DevicePrinter
// only holds it.
package device.service.remote.api.aidl;

public interface DeviceModule {
}
