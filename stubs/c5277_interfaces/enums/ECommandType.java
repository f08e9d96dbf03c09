// Stands in for the controller's ECommandType: the commands it sends a driver.
package c5277_interfaces.enums;

public enum ECommandType
{
    EXECUTE
}
