/*
 * Converts distances between meters and miles for the unit framework. labels gives each style's
 * abbreviation, and the nested factory returns a new instance under "Distance", the same key the
 * conversion passes to its superclass.
 */
package app.units;

import com.pelvivio.aps.runner.model.appunits.AppUnitsContext;

import com.pelvivio.aps.runner.model.appunits.UnitConversion;

import app.connect.model.AppUnitHolder;

import java.util.HashMap;

public class DistanceUnits extends UnitConversion {

    public static final HashMap labels = new HashMap<>();

    static {
        labels.put(AppUnitsContext.UnitsStyle.IMPERIAL, "mi");
        labels.put(AppUnitsContext.UnitsStyle.METRIC, "km");
    }

    public DistanceUnits() {
        super("Distance", AppUnitsContext.UnitsStyle.METRIC);
    }

    /**
     * 1609.344 meters gives 1609.344 / 1000 / 1.609344 = 1 mile.
     */
    private double toImperial(double value) {
        // meters to miles.
        return value / 1000.0 / 1.609344;
    }

    private double toMetric(double value) {
        // miles to meters.
        return (value * 1.609344) * 1000.0;
    }

    @Override
    public double convert(double value, AppUnitsContext.UnitsStyle source, AppUnitsContext.UnitsStyle target) {
        // Any source other than METRIC is taken as miles. When the target equals the source, the
        // value comes back unchanged.
        if (source == AppUnitsContext.UnitsStyle.METRIC) {
            return (target == source ? value : toImperial(value));
        }
        return (target == source ? value : toMetric(value));
    }

    public static class DistanceUnitsFactory extends AppUnitHolder {

        public DistanceUnitsFactory() {
            super("Distance");
        }

        @Override
        public UnitConversion getUnit() { return new DistanceUnits(); }

    }
}
