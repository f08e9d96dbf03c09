// Stands in for the controller's EMeasureType: the kinds of measure a driver reports.
package c5277_interfaces.enums;

public enum EMeasureType
{
    DATA_PORT, CUSTOM;

    public int getId()
    {
        return ordinal()+1;
    }
}
