// Stands in for the controller's DeviceStorage, handed to a driver; the driver calls nothing in it.
package c5277_interfaces;

public interface DeviceStorage
{
}
