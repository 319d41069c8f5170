package SolnoFen;

import java.util.EnumMap;

/** Part of the host's format registry stand-in (see FormatProvider): the features a format offers. */
public class FeatureSet
{
    private final EnumMap<Feature, Object> values = new EnumMap<Feature, Object>(Feature.class);

    public void set(Feature feature, Object value) { this.values.put(feature, value); }

    public Object get(Feature feature) { return this.values.get(feature); }
}
