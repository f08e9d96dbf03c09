// Stands in for the controller's DeviceInfo; the driver calls nothing in it.
package c5277_interfaces;

public class DeviceInfo
{
}
