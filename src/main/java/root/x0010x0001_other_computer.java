/*
 * Monitors and wakes another computer. init turns the parameter map into an IP address, a MAC
 * address, environment entries for scripts and a list of custom measure definitions. inquire
 * checks whether the IP address answers, then runs each custom shell command from the scripts
 * directory with those environment entries. It converts the first output line to the configured
 * type and stores it under a subtype-shifted measure key. exec sends a Wake-on-LAN magic packet to
 * the broadcast addresses that getBroadcastAddrs finds, and init must run first because inquire
 * and exec read the fields it fills.
 */
package root;

import c5277_interfaces.DeviceInfo;
import c5277_interfaces.DeviceStorage;
import c5277_interfaces.LogHandler;
import c5277_interfaces.Percentage;
import c5277_interfaces.Utils;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EMeasureCustomType;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.enums.EVarType;
import c5277_interfaces.events.Event;
import c5277_interfaces.instances.DeviceInstance;
import c5277_interfaces.instances.Instance;
import c5277_interfaces.interfaces.Interface;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

public class x0010x0001_other_computer extends DeviceInstance
{
    /**
     * One custom measure built in init: the subtype id taken from the top byte of the parameter
     * key, the measure kind, its command text and the type its output is converted to.
     */
    private class CustomObject
    {
        private int id;
        private EMeasureCustomType type;
        private String param;
        private EVarType varType;
        
        
        public CustomObject(int _id,EMeasureCustomType _type, String _param, EVarType _varType)
        {
            id=_id;
            type=_type;
            param=_param;
            varType=_varType;
        }
        
        public int getId()
        {
            return id;
        }
        
        
        public EMeasureCustomType getType()
        {
            return type;
        }
        
        public String getParam()
        {
            return param;
        }

        public EVarType getVarType()
        {
            return varType;
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    private final static int WAKE_ON_LAN_PORT = 9;
    /**
     * Colon-separated hex pairs, as exec splits them; while null or blank, exec returns REJECTED.
     */
    private String mac = null;
    /**
     * When null or blank, inquire returns OK at once without adding any measure.
     */
    private String ipAddr;
    /**
     * Filled in the key iteration order of the parameter map, which is the order inquire runs the
     * commands.
     */
    private LinkedList<CustomObject> cobjects=new LinkedList<>();
    /**
     * "NAME=value" strings that form the whole environment of every script process; IP_ADDR and
     * HOST both add a HOST entry, so setting both gives two.
     */
    private LinkedList<String> scriptVars=new LinkedList<>();
    
    public x0010x0001_other_computer(LogHandler _log, DeviceStorage _storage, long _timeDelta)
    {
        super(_log, _storage, _timeDelta);
        /* device specific part */
        version = "0.0.1";
        
    }
    
    ////////////////////////////////     INIT section     ///////////////////////////////////
    @Override
    public EProcResult init(Instance _parentGateway, Interface _iface, HashMap<Integer, String> _params) 
    {
        /* First, store the params */
        params=_params;
        /* device specific part */
        mac = _params.get(EParamType.MAC_ADDRESS.getId());
        ipAddr = _params.get(EParamType.IP_ADDR.getId());
        // Clearing both lists lets init be called again without keeping entries from an earlier
        // parameter set.
        cobjects.clear();
        scriptVars.clear();
        for (int id : _params.keySet()) 
        {
            // A key holds a subtype in its top byte and the parameter type in the low 24 bits, so
            // the mask recovers the type for any subtype, e.g. (2<<24)+CUSTOM_TYPE id maps to
            // CUSTOM_TYPE.
            EParamType ept = EParamType.fromId(id & 0x00FFFFFF);
            String paramValue = _params.get(id);
            // Prints every parameter with its key in hex, showing "***" for a password value.
            System.out.println("" + ept + " " + Utils.Int2Hex(id) + " = " + (EParamType.PASSWORD==ept ? "***" : paramValue));
            switch (ept) 
            {
                case IP_ADDR:
                case HOST:
                    scriptVars.add("HOST="+paramValue);
                    // These parameters never define a custom measure, so continue skips the check
                    // below.
                    continue;
                case LOGIN:
                    scriptVars.add("LOGIN="+paramValue);
                    continue;
                case PASSWORD:
                    scriptVars.add("PASSWORD="+paramValue);
                    continue;
                case SSH_PORT:
                    scriptVars.add("SSH_PORT="+paramValue);
                    continue;
                default:;
            }
            // A custom measure exists only for a non-empty CUSTOM_TYPE value; its command and
            // value type are read from keys with the same top byte.
            if(EParamType.CUSTOM_TYPE.getId()==(id & 0x00FFFFFF) && null!=paramValue && !paramValue.isEmpty())
            {
                // For a key (3<<24)+CUSTOM_TYPE id this gives 3, and the command is then read from
                // (3<<24)+CUSTOM_PARAM id.
                int subtypeId=id>>24;
                String param= _params.get((subtypeId<<24)+EParamType.CUSTOM_PARAM.getId());
                
                EVarType varType=EVarType.STRING;
                String varTypeParam=_params.get((subtypeId<<24)+EParamType.CUSTOM_VAR_TYPE.getId());
                // A missing or non-numeric var type makes parseInt throw and the empty catch keeps
                // STRING; an UNSUPPORTED code also falls back to STRING.
                try 
                {
                    varType = EVarType.fromInt(Integer.parseInt(varTypeParam));
                    if(EVarType.UNSUPPORTED==varType)
                        varType=EVarType.STRING;
                }
                catch(Exception ex)
                {}
                // The type value is parsed outside any try, so a non-numeric value throws out of
                // init after the entries added so far.
                cobjects.add(new CustomObject(subtypeId,EMeasureCustomType.fromInt(Integer.parseInt(paramValue)),param,varType));
            }
        }

        return EProcResult.OK;
    }

    ////////////////////////////////     INQUIRY section     //////////////////////////
    @Override
    public EProcResult inquire(HashMap<Integer, Object> _measures, HashMap<Integer, Event> _events) 
    {
        if(null==ipAddr || ipAddr.trim().isEmpty())
            return EProcResult.OK;
        try
        {
            // Stored as a Boolean under subtype 1 of DATA_PORT; isReachable waits up to 1000 ms,
            // and any exception, such as an unresolvable host, leaves this measure out.
            _measures.put(0x01000000 | EMeasureType.DATA_PORT.getId(), InetAddress.getByName(ipAddr).isReachable(1000));
        }
        catch(Exception ex){}
        

        /* device specific part */
        for(CustomObject cObject:cobjects)
        {
            // Builds one log line per object: type, command, environment with the password masked,
            // then the result.
            StringBuilder sb=new StringBuilder("inquire:");
            String result = null;
            try
            {
                sb.append(cObject.getType()).append("|");
                // Only CMD_SHELL produces output; any other type leaves result null, so no measure
                // is stored but the log line is still written.
                switch(cObject.getType())
                {
                    case CMD_SHELL:
                        sb.append(cObject.getParam()).append("|");
                        // Splits on whitespace into program and arguments and resolves the program
                        // under the scripts directory, e.g. "check.sh disk" runs scripts/check.sh
                        // with the argument disk.
                        String[] commands=cObject.getParam().split("\\s+");
                        commands[0]="scripts"+File.separator+commands[0];
                        File file=new File(commands[0]);
                        // A missing script file leaves result null and starts no process.
                        if(file.exists())
                        {
                            for(String sv:scriptVars)
                                sb.append(sv.startsWith("PASSWORD=") ? "PASSWORD=***" : sv).append(" ");
                            // Passing an environment array replaces the inherited environment, so
                            // the script sees only the scriptVars entries.
                            Process process =Runtime.getRuntime().exec(commands, scriptVars.toArray(new String[0]));
                            // Output is read only if the script exits within 10 seconds.
                            if(process.waitFor(10, TimeUnit.SECONDS))
                            {
                                Scanner sc=null;
                                try
                                {
                                    sc=new Scanner(process.getInputStream());
                                    if(sc.hasNextLine())
                                    {
                                        // Only the first output line counts, trimmed of
                                        // surrounding whitespace.
                                        result=sc.nextLine().trim();
                                    }
                                }
                                catch(Exception e)
                                {
                                    
                                }
                                if(null!=sc)
                                    sc.close();
                            }
                            // Runs whether or not the wait finished, so a script still running
                            // after 10 seconds is killed.
                            process.destroyForcibly();
                        }
                        break;
                }
                if(null!=result && !result.isEmpty())
                {
                    Object obj;
                    switch(cObject.getVarType())
                    {
                        case BOOLEAN:
                            // True for "y" or "true" in any case or exactly "1"; any other text
                            // gives false.
                            obj=result.equalsIgnoreCase("y") || result.equalsIgnoreCase("true") || result.equals("1");
                            break;
                        case DOUBLE:
                            obj=Double.parseDouble(result);
                            break;
                        case FLOAT:
                            obj=Float.parseFloat(result);
                            break;
                        case HEXBYTES:
                            obj=Utils.parseHexBinary(result);
                            break;
                        case TIMESTAMP:
                        // TIMESTAMP output is parsed and stored as an int, the same as INTEGER.
                        case INTEGER:
                            obj=Integer.parseInt(result);
                            break;
                        case LONG:
                            obj=Long.parseLong(result);
                            break;
                        case PERCENTAGE:
                            obj=Percentage.parsePercentage(result);
                            break;
                        default:
                            obj=result;
                            break;
                    }
                    // Uses the same top-byte layout as the parameter keys, e.g. subtype 3 is
                    // stored at (3<<24)+CUSTOM id.
                    _measures.put((cObject.getId()<<24)+EMeasureType.CUSTOM.getId(), obj);
                }
            }
            catch(Exception ex)
            {
                // An exec failure or an output that does not parse is logged and this object gets
                // no measure, while the loop goes on to the next object.
                log(ex);
            }
            sb.append("=").append(result);
            // Written for every object, ending in "=null" when no output was obtained.
            log(ELogType.PNC,sb.toString());
        }

        return EProcResult.OK;
    }

    @Override
    public EProcResult exec(ECommandType _command, int _channelNum, byte[] _param)
    {
        // REJECTED stands for any command other than EXECUTE, any channel other than 1, or a
        // missing or blank MAC.
        EProcResult result=EProcResult.REJECTED;
        if(ECommandType.EXECUTE==_command && 1==_channelNum && null!=mac && !mac.trim().isEmpty() )
        {
            try
            {
                //construct an Ethernet Wake On Lan packet
                byte[] macBytes = new byte[6];
                // Expects six hex pairs such as "AA:BB:CC:DD:EE:FF"; fewer parts or a bad digit
                // throws and exec returns FAULT.
                String[] parts = mac.split(":");
                for(int i=0;i<6;i++)
                {
                    macBytes[i]=(byte)Integer.parseInt(parts[i], 16);
                }
                
                //construct the packet or UDP datagram
                byte[] magic = new byte[6 + 16 * macBytes.length];
                // The buffer holds 6 + 16 * 6 = 102 bytes: a 6-byte header of 0xFF, then the MAC
                // 16 times, with offset moving 6 bytes per write and ending at 102.
                int offset = 0;
                // Write 6 bytes of 0xFF
                Arrays.fill(magic, offset, offset + 6, (byte) 0xFF);
                offset += 6;
                // Write 16 times the 6 bytes of MAC Address
                for (int iteration = 0; iteration < 16; iteration++) 
                {
                    System.arraycopy(macBytes, 0, magic, offset, 6);
                    offset += 6;
                }                
                //construct the socket and broadcast wol packets
                DatagramSocket socket = new DatagramSocket();
                socket.setBroadcast(true);
                // Sends one datagram per broadcast address; a failed send is logged and the
                // remaining addresses are still tried.
                for (InetAddress address : getBroadcastAddrs()) 
                {
                    try
                    {
                        DatagramPacket request = new DatagramPacket(magic, magic.length,  address , WAKE_ON_LAN_PORT);
                        socket.send(request);
                    }
                    catch(Exception ex)
                    {
                        log(ELogType.ERR, ex);
                    }
                }
                try
                {
                    socket.close();
                }
                catch(Exception e){}
                // OK once the packet is built and the socket opened, even if no broadcast address
                // was found or every send failed.
                result=EProcResult.OK;
            }
            catch (Exception ex)
            {
                log(ELogType.ERR, ex);
                result=EProcResult.FAULT;
            }
        }
        return result;
    }
    
    /**
     * Gathers the broadcast address of each address on interfaces that are up and not loopback;
     * getBroadcast returns null for IPv6 addresses, so those are skipped, and an empty list
     * results when no interface qualifies.
     */
    LinkedList<InetAddress> getBroadcastAddrs() throws SocketException 
    {
        LinkedList<InetAddress> result = new LinkedList<>();
        Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
        while (ifaces.hasMoreElements()) 
        {
            NetworkInterface iface = ifaces.nextElement();
            if (iface.isLoopback() || !iface.isUp()) 
            {
                continue;
            }
            for (InterfaceAddress addr : iface.getInterfaceAddresses()) 
            {
                if(null!=addr.getBroadcast())
                {
                    result.add(addr.getBroadcast());
                }
                    
            }
        }
        return result;
    }

    @Override
    public EProcResult info(DeviceInfo _info,boolean _uidAddressing)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
