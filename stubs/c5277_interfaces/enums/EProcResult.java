// Stands in for the controller's EProcResult: what a driver answers each call with.
package c5277_interfaces.enums;

public enum EProcResult
{
    OK, REJECTED, FAULT
}
