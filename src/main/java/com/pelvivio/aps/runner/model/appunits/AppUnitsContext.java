/*
 * Holds the app's unit conversions, keyed by unit key, and the chosen imperial or metric style,
 * which it reads from and writes back to settings through the TextFormatter. Construction
 * registers the distance and weight factories and then loads the style, which also persists it.
 */
package com.pelvivio.aps.runner.model.appunits;

import app.connect.model.AppUnitHolder;
import app.connect.model.TextFormatter;

import app.settings.SettingsKeys;

import app.units.DistanceUnits;
import app.units.WeightUnits;

import java.util.HashMap;
import java.util.Locale;

/**
 * main object to hold on units (abstraction, providers, etc.)
 */
public class AppUnitsContext {
    public enum UnitsStyle {
        IMPERIAL,
        METRIC
    }
    TextFormatter preferences;
    private UnitsStyle unitsStyle;
    /**
     * Raw map from a unit key to its UnitEntry.
     */
    HashMap entries;

    public AppUnitsContext(TextFormatter cin){
        preferences = cin;
        entries = new HashMap();
        registerProvider(new DistanceUnits.DistanceUnitsFactory());
        registerProvider(new WeightUnits.WeightUnitsFactory());
        // The style is still null at this point, so setUnitsStyle always sees a change and writes
        // the loaded style back once.
        loadUnitsStyle();
    }

    private void loadUnitsStyle() {
        UnitsStyle style;
        String unitsKey = preferences.formatValue(SettingsKeys.distanceUnitKey);
        if (unitsKey == null) {
            style = UnitsStyle.IMPERIAL;
        } else {
            // Any value other than the two style names, ignoring case, falls back to imperial; for
            // example "Metric" gives METRIC and is saved back as "metric".
            unitsKey =
                (unitsKey.equalsIgnoreCase(UnitsStyle.IMPERIAL.toString()) || unitsKey.equalsIgnoreCase(UnitsStyle.METRIC.toString())) ?
                    unitsKey : UnitsStyle.IMPERIAL.toString();
            style = UnitsStyle.valueOf(unitsKey.toUpperCase(Locale.US));
        }
        setUnitsStyle(style);
    }

    public void registerProvider(AppUnitHolder cin){
        // A provider is skipped when the map already holds its name as a key; otherwise the entry
        // goes in under the key of the unit it produces, replacing any entry already there.
        if(!entries.containsKey(cin.getName())){
            UnitEntry entry = new UnitEntry(cin);
            entries.put(entry.unit.getKey(),entry);
        }
    }

    public UnitConversion getUnit(String key){
        // An unregistered key yields null from the map, and reading unit from it throws
        // NullPointerException.
        return ((UnitEntry)entries.get(key)).unit;
    }

    public UnitsStyle getUnitsStyle() {
        return unitsStyle;
    }

    public void saveUnitsStyle(){
        preferences.formatPair(SettingsKeys.distanceUnitKey, unitsStyle.name().toLowerCase());
    }

    public void setUnitsStyle(UnitsStyle unitsStyle) {
        // Settings are written only on an actual change, so setting the current style again does
        // nothing.
        if(unitsStyle!=this.unitsStyle){
            this.unitsStyle = unitsStyle;
            saveUnitsStyle();
        }

    }

    private static class UnitEntry{
        AppUnitHolder provider;
        UnitConversion unit;

        public UnitEntry(AppUnitHolder cin){
            provider = cin;
            unit = cin.getUnit();
        }
    }
}
