/*
 * Returns 6·d1·d + 8·d2·d rounded half up, e.g. d=70, d1=1.5, d2=0.5 gives 630+280=910.
 */
package app.analytics;

import java.math.BigDecimal;

public abstract class CalorieCalculator
{

    public static int calculateCalories(double d, double d1, double d2)
    {
        return (new BigDecimal(6D * d1 * d + 8D * d2 * d)).setScale(0, 4).intValue();
    }
}
