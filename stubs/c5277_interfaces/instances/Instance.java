// Stands in for the controller's Instance; the driver calls nothing in it.
package c5277_interfaces.instances;

public abstract class Instance
{
}
