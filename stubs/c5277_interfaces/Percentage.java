// Stands in for the controller's Percentage: a value read from text such as 55 or 55%.
package c5277_interfaces;

public class Percentage
{
    private final double value;

    private Percentage(double _value)
    {
        value=_value;
    }

    public static Percentage parsePercentage(String _text)
    {
        return new Percentage(Double.parseDouble(_text.trim().replaceFirst("%$", "")));
    }

    @Override
    public String toString()
    {
        return value+"%";
    }
}
