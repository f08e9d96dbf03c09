// Stands in for the robotics controller that loads the driver: one set-up, one inquiry, and a wake on request.
package host;

import c5277_interfaces.DeviceStorage;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EParamType;
import root.x0010x0001_other_computer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Host
{
    public static void main(String[] _args)
    {
        HashMap<Integer, String> params=new HashMap<>();
        boolean wake=false;
        for(String arg:_args)
        {
            if("wake".equals(arg))
            {
                wake=true;
                continue;
            }
            String name=arg.substring(0, arg.indexOf('='));
            int dot=name.indexOf('.');
            int measureNum=dot<0 ? 0 : Integer.parseInt(name.substring(0, dot));
            params.put((measureNum<<24)+EParamType.valueOf(name.substring(dot+1)).getId(), arg.substring(name.length()+1));
        }
        x0010x0001_other_computer driver=new x0010x0001_other_computer((_type, _text) -> System.out.println(_type+" "+_text), new DeviceStorage(){}, 0);
        driver.init(null, null, params);
        HashMap<Integer, Object> measures=new HashMap<>();
        driver.inquire(measures, new HashMap<>());
        for(Map.Entry<Integer, Object> measure:measures.entrySet())
        {
            Object value=measure.getValue();
            System.out.println(Utils.Int2Hex(measure.getKey())+" = "+(value instanceof byte[] ? Arrays.toString((byte[])value) : value));
        }
        if(wake)
            System.out.println("wake: "+driver.exec(ECommandType.EXECUTE, 1, null));
    }
}
