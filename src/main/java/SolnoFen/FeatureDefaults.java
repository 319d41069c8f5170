package SolnoFen;

/** Part of the host's format registry stand-in (see FormatProvider): what a format offers unless it says otherwise. */
public class FeatureDefaults
{
    public static void apply(FeatureSet features) {
        features.set(Feature.BatchOperationMode, "None");
        features.set(Feature.SupportTransaction, false);
        features.set(Feature.OptimizationEtc, new String[0]);
    }
}
