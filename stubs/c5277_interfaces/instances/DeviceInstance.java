// Stands in for the controller's DeviceInstance: the base class that a driver extends.
package c5277_interfaces.instances;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.DeviceStorage;
import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.events.Event;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

public abstract class DeviceInstance extends Instance
{
    protected String version;
    protected HashMap<Integer, String> params;
    private final LogHandler logHandler;
    private final DeviceStorage storage;
    private final long timeDelta;

    public DeviceInstance(LogHandler _log, DeviceStorage _storage, long _timeDelta)
    {
        logHandler=_log;
        storage=_storage;
        timeDelta=_timeDelta;
    }

    public abstract EProcResult init(Instance _parentGateway, Interface _iface, HashMap<Integer, String> _params);

    public abstract EProcResult inquire(HashMap<Integer, Object> _measures, HashMap<Integer, Event> _events);

    public abstract EProcResult exec(ECommandType _command, int _channelNum, byte[] _param);

    public abstract EProcResult info(DeviceInfo _info, boolean _uidAddressing);

    protected void log(Exception _ex)
    {
        log(ELogType.ERR, _ex);
    }

    protected void log(ELogType _type, Exception _ex)
    {
        log(_type, _ex.toString());
    }

    protected void log(ELogType _type, String _text)
    {
        logHandler.log(_type, _text);
    }
}
