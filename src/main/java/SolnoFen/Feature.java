package SolnoFen;

/** Part of the host's format registry stand-in (see FormatProvider): the features a format may set. */
public enum Feature
{
    BatchOperationMode, SupportTransaction, OptimizationEtc, CustomizedTableTypeExtension
}
