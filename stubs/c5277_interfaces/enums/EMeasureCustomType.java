// Stands in for the controller's EMeasureCustomType: how a custom measure is taken.
package c5277_interfaces.enums;

public enum EMeasureCustomType
{
    CMD_SHELL;

    public static EMeasureCustomType fromInt(int _id)
    {
        return 1==_id ? CMD_SHELL : null;
    }
}
