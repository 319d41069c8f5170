/*
 * Registers the sf_arrow format with the default features plus general batch mode, transactions,
 * pre-built batch parameters and the TableTypes extension, and reports it as the connection's
 * format.
 */
package SolnoFen;

class ArrowFormat extends FormatProvider {
    @Override
    public void register() {
        FeatureSet features = new FeatureSet();
        FeatureDefaults.apply(features);
        features.set(Feature.BatchOperationMode, "General");
        features.set(Feature.SupportTransaction, true);
        features.set(Feature.OptimizationEtc, new String[]{"PreBuildBatchParameters"});
        features.set(Feature.CustomizedTableTypeExtension, TableTypes.class);
        this.addFormat("sf_arrow", features);
    }

    @Override
    protected String getFormatName() {
        // enablearrow defaults to true, so only an explicit false gives null.
        return ((Connection2)this.getConnection()).getBoolean("enablearrow", true) ? "sf_arrow" : null;
    }
}
