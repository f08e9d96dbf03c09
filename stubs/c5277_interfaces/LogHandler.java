// Stands in for the controller's LogHandler: takes each line that a driver logs.
package c5277_interfaces;

import c5277_interfaces.enums.ELogType;

public interface LogHandler
{
    void log(ELogType _type, String _text);
}
