// Stands in for the controller's Event; the driver calls nothing in it.
package c5277_interfaces.events;

public class Event
{
}
