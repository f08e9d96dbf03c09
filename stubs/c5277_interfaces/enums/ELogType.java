// Stands in for the controller's ELogType: the kinds of line a driver logs.
package c5277_interfaces.enums;

public enum ELogType
{
    ERR, PNC
}
