// Stands in for the controller's Utils: the hex conversions that the driver calls.
package c5277_interfaces;

import java.util.HexFormat;

public class Utils
{
    public static String Int2Hex(int _value)
    {
        return String.format("%08X", _value);
    }

    public static byte[] parseHexBinary(String _hex)
    {
        return HexFormat.of().parseHex(_hex);
    }
}
