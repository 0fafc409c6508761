/*
 * Converts weights between kilograms and pounds for the unit framework. labels maps each style to
 * its abbreviation, and the nested factory keyed "Weight" returns a new instance. Unlike
 * DistanceUnits, it passes IMPERIAL to the superclass.
 */
package app.units;

import com.pelvivio.aps.runner.model.appunits.AppUnitsContext;

import com.pelvivio.aps.runner.model.appunits.UnitConversion;

import app.connect.model.AppUnitHolder;

import java.util.HashMap;

public class WeightUnits extends UnitConversion {

    public static final HashMap labels = new HashMap<>();

    static {
        labels.put(AppUnitsContext.UnitsStyle.IMPERIAL, "lbs");
        labels.put(AppUnitsContext.UnitsStyle.METRIC, "kg");
    }

    public WeightUnits() {
        super("Weight", AppUnitsContext.UnitsStyle.IMPERIAL);
    }

    /**
     * 1 kg gives 1 / 0.4535924, about 2.2046 lbs; toMetric turns 10 lbs back into 4.535924 kg.
     */
    private double toImperial(double value) {
        // kilograms to pounds
        return value / 0.4535924;
    }

    private double toMetric(double value) {
        // pounds to kilograms
        return value * 0.4535924;
    }

    @Override
    public double convert(double value, AppUnitsContext.UnitsStyle source, AppUnitsContext.UnitsStyle target) {
        // Any source other than METRIC is treated as pounds. A target equal to the source returns
        // the value unchanged.
        if (source == AppUnitsContext.UnitsStyle.METRIC) {
            return (target == source ? value : toImperial(value));
        }
        return (target == source ? value : toMetric(value));
    }

    public static class WeightUnitsFactory extends AppUnitHolder {

        public WeightUnitsFactory() {
            super("Weight");
        }

        @Override
        public UnitConversion getUnit() { return new WeightUnits(); }

    }
}
