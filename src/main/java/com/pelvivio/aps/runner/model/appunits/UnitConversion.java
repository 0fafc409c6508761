/*
 * Base for a single unit conversion: each instance is registered under its key and must convert a
 * value between the imperial and metric styles given on each call.
 */
package com.pelvivio.aps.runner.model.appunits;

public abstract class UnitConversion {

    private final AppUnitsContext.UnitsStyle style;
    private final String key;

    public UnitConversion(String cin, AppUnitsContext.UnitsStyle styleCin){
        key=cin;
        style=styleCin;
    }

    public abstract double convert( double value, AppUnitsContext.UnitsStyle inputStyle, AppUnitsContext.UnitsStyle outputStyle);

    public String getKey() {
        return key;
    }
}
