/*
 * Converts kilograms to whole pounds, and scales a distance down or up by 1609.344 (imperial) or
 * 1000 (metric).
 */
package app.utils;

import java.math.BigDecimal;

public abstract class UnitConverter
{
    public static int kilogramsToPounds(double kilograms)
    {
        BigDecimal asBDkgs = new BigDecimal(kilograms * 2.2046226);
        // Rounds half up: 70 kg is 154.32 lb, giving 154.
        asBDkgs = asBDkgs.setScale(0, BigDecimal.ROUND_HALF_UP);

        return asBDkgs.intValue();
    }
    
    public static double convertToMetric(boolean imperial, double value)
    {
        // With imperial true, 3218.688 gives 2.0.
        return (imperial ? value / 1609.344 : value / 1000);
    }
    
    public static double convertFromMetric(boolean imperial, double value)
    {
        return (imperial ? value * 1609.344 : value * 1000);
    }
}
