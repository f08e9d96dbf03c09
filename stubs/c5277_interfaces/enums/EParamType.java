// Stands in for the controller's EParamType: the params that it hands a driver, by id.
package c5277_interfaces.enums;

public enum EParamType
{
    MAC_ADDRESS, IP_ADDR, HOST, LOGIN, PASSWORD, SSH_PORT, CUSTOM_TYPE, CUSTOM_PARAM, CUSTOM_VAR_TYPE;

    public int getId()
    {
        return ordinal()+1;
    }

    public static EParamType fromId(int _id)
    {
        for(EParamType type:values())
            if(type.getId()==_id)
                return type;
        return null;
    }
}
