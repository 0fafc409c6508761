/*
 * Abstract holder with a name fixed at construction, whose subclasses each supply a UnitConversion
 * through getUnit.
 */
package app.connect.model;

import com.pelvivio.aps.runner.model.appunits.UnitConversion;

public abstract class AppUnitHolder {

    private final String name;

    public AppUnitHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract UnitConversion getUnit();
}
