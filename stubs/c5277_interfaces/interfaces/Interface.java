// Stands in for the controller's Interface; the driver calls nothing in it.
package c5277_interfaces.interfaces;

public class Interface
{
}
