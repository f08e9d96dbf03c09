// Stands in for the controller's EVarType: the types a measure's value takes, by number.
package c5277_interfaces.enums;

public enum EVarType
{
    UNSUPPORTED, BOOLEAN, INTEGER, LONG, FLOAT, DOUBLE, STRING, HEXBYTES, TIMESTAMP, PERCENTAGE;

    public static EVarType fromInt(int _id)
    {
        return 0<=_id && _id<values().length ? values()[_id] : UNSUPPORTED;
    }
}
