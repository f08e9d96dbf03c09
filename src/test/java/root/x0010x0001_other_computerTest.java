/*
 * Drives the x0010x0001_other_computer driver through the init, inquire and exec calls a
 * controller makes. Each test builds a fresh driver with driver(), which sends broadcasts to
 * loopback only and appends every logged line to the shared logs list. The params() and custom()
 * helpers build the integer-keyed parameter map, in which a custom measure's settings carry the
 * measure number in the top byte. The tests cover the reachability measure, the conversion of
 * shell measures to their var types, and the sending or refusal of the magic packet on exec.
 */
package root;

import c5277_interfaces.Percentage;
import c5277_interfaces.enums.ECommandType;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EParamType;
import c5277_interfaces.enums.EProcResult;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class x0010x0001_other_computerTest
{
    /**
     * JUnit 4 creates a new test object for each test method, so the count checked at the end of
     * the shell test covers only that test's drivers.
     */
    private final LinkedList<String> logs=new LinkedList<>();

    /* the driver as the controller loads it, but broadcasting on loopback only */
    private x0010x0001_other_computer driver(HashMap<Integer, String> _params)
    {
        // The log lambda keeps only the text and drops the log type; storage is null and the time
        // delta is 0.
        x0010x0001_other_computer driver=new x0010x0001_other_computer((_type, _text) -> logs.add(_text), null, 0)
        {
            @Override
            LinkedList<InetAddress> getBroadcastAddrs()
            {
                return new LinkedList<>(List.of(InetAddress.getLoopbackAddress()));
            }
        };
        // Every helper-built driver must accept init with OK, so a rejected parameter set fails
        // the test here rather than later.
        assertEquals(EProcResult.OK, driver.init(null, null, _params));
        return driver;
    }

    /**
     * Arguments alternate Integer key and String value; an odd count throws
     * ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException.
     */
    private static HashMap<Integer, String> params(Object... _pairs)
    {
        HashMap<Integer, String> result=new HashMap<>();
        for(int i=0;i<_pairs.length;i+=2)
            result.put((Integer)_pairs[i], (String)_pairs[i+1]);
        return result;
    }

    private static int custom(int _num, EParamType _type)
    {
        // With the stub ids, custom(3, CUSTOM_PARAM) gives (3<<24)+8 = 0x03000008; measure number
        // 0 leaves a plain parameter id.
        return (_num<<24)+_type.getId();
    }

    private HashMap<Integer, Object> inquire(HashMap<Integer, String> _params)
    {
        HashMap<Integer, Object> measures=new HashMap<>();
        assertEquals(EProcResult.OK, driver(_params).inquire(measures, new HashMap<>()));
        return measures;
    }

    @Test
    public void reachabilityIsReportedOnlyWithAnIp()
    {
        HashMap<Integer, Object> measures=inquire(params(EParamType.IP_ADDR.getId(), "127.0.0.1"));
        // The key is measure number 1 in the top byte OR the DATA_PORT id, and a loopback IP must
        // read as reachable.
        assertEquals(true, measures.get(0x01000000 | EMeasureType.DATA_PORT.getId()));
        // An IP of a single space must yield no measures at all, not even the configured shell
        // measure.
        assertTrue(inquire(params(EParamType.IP_ADDR.getId(), " ", custom(1, EParamType.CUSTOM_TYPE), "1", custom(1, EParamType.CUSTOM_PARAM), "print")).isEmpty());
    }

    @Test
    public void shellMeasuresAreConvertedToTheirVarTypes() throws Exception
    {
        HashMap<Integer, String> params=params(EParamType.IP_ADDR.getId(), "127.0.0.1", EParamType.LOGIN.getId(), "bob",
            EParamType.PASSWORD.getId(), "secret", EParamType.SSH_PORT.getId(), "22");
        // Each row holds a shell command and a var type number, which the stub's EVarType maps as
        // 2 INTEGER, 1 BOOLEAN, 7 HEXBYTES, 9 PERCENTAGE and 6 STRING; null leaves CUSTOM_VAR_TYPE
        // unset.
        String[][] measures={{"print 42", "2"}, {"print y", "1"}, {"print 0a0B", "7"}, {"print 55", "9"}, {"print", null}, {"missing", "6"}, {"hang", null}};
        for(int i=0;i<measures.length;i++)
        {
            params.put(custom(i+1, EParamType.CUSTOM_TYPE), "1");
            params.put(custom(i+1, EParamType.CUSTOM_PARAM), measures[i][0]);
            if(null!=measures[i][1])
                params.put(custom(i+1, EParamType.CUSTOM_VAR_TYPE), measures[i][1]);
        }
        // Standard output is captured so the test can check that the password appears masked as
        // "***".
        PrintStream out=System.out;
        ByteArrayOutputStream printed=new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // Files.writeString fails if no scripts directory exists under the working directory.
        File hang=Files.writeString(Path.of("scripts", "hang"), "#!/bin/sh\nexec sleep 30\n").toFile();
        hang.deleteOnExit();
        hang.setExecutable(true);
        HashMap<Integer, Object> result=inquire(params);
        System.setOut(out);
        // get throws TimeoutException after 5 seconds, so a hang process still alive here fails
        // the test; the driver must have ended it.
        for(ProcessHandle script:ProcessHandle.current().children().toArray(ProcessHandle[]::new))
            script.onExit().get(5, TimeUnit.SECONDS);
        int customId=EMeasureType.CUSTOM.getId();
        // Expected results in row order: 42, true, bytes 10 and 11 from "0a0B", and 55.0% from
        // "55".
        assertEquals(42, result.get((1<<24)+customId));
        assertEquals(true, result.get((2<<24)+customId));
        assertArrayEquals(new byte[]{10, 11}, (byte[])result.get((3<<24)+customId));
        assertEquals("55.0%", ((Percentage)result.get((4<<24)+customId)).toString());
        // Row 5 has no var type and expects the string login@ip:port.
        assertEquals("bob@127.0.0.1:22", result.get((5<<24)+customId));
        // The missing command and the hanging one must each be left out, not reported as empty.
        assertFalse(result.containsKey((6<<24)+customId));
        assertFalse(result.containsKey((7<<24)+customId));
        assertEquals(7, logs.size());
        assertTrue(printed.toString().contains("***"));
        assertFalse(printed.toString().contains("secret") || logs.toString().contains("secret"));
        x0010x0001_other_computer reloaded=driver(params(EParamType.LOGIN.getId(), "old"));
        reloaded.init(null, null, params(EParamType.IP_ADDR.getId(), "127.0.0.1", custom(1, EParamType.CUSTOM_TYPE), "1", custom(1, EParamType.CUSTOM_PARAM), "print"));
        result.clear();
        reloaded.inquire(result, new HashMap<>());
        assertEquals("@127.0.0.1:", result.get((1<<24)+customId));
    }

    @Test
    public void executeOnChannelOneBroadcastsTheMagicPacket() throws Exception
    {
        // Port 9 on loopback receives the packet; the 5000 ms timeout makes receive fail instead
        // of blocking forever.
        try(DatagramSocket listener=new DatagramSocket(9, InetAddress.getLoopbackAddress()))
        {
            listener.setSoTimeout(5000);
            assertEquals(EProcResult.OK, driver(params(EParamType.MAC_ADDRESS.getId(), "00:11:22:aa:bb:CC")).exec(ECommandType.EXECUTE, 1, null));
            DatagramPacket packet=new DatagramPacket(new byte[200], 200);
            listener.receive(packet);
            byte[] mac={0x00, 0x11, 0x22, (byte)0xAA, (byte)0xBB, (byte)0xCC};
            // 102 bytes are 6 bytes of 0xFF followed by 16 copies of the 6-byte MAC.
            assertEquals(102, packet.getLength());
            for(int i=0;i<102;i++)
                assertEquals(i<6 ? (byte)0xFF : mac[i%6], packet.getData()[i]);
        }
    }

    @Test
    public void otherCommandsOrMacsAreRejectedOrFault()
    {
        x0010x0001_other_computer driver=driver(params(EParamType.MAC_ADDRESS.getId(), "00:11:22:aa:bb:cc"));
        // Only channel 1 is accepted, a driver with no MAC is rejected, and a MAC that is not
        // valid hex gives FAULT.
        assertEquals(EProcResult.REJECTED, driver.exec(ECommandType.EXECUTE, 2, null));
        assertEquals(EProcResult.REJECTED, driver(params()).exec(ECommandType.EXECUTE, 1, null));
        assertEquals(EProcResult.FAULT, driver(params(EParamType.MAC_ADDRESS.getId(), "00:11:zz:aa:bb:cc")).exec(ECommandType.EXECUTE, 1, null));
    }
}
