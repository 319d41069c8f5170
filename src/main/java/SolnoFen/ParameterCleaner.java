package SolnoFen;

/**
 * Brings exported key components to their shortest unsigned form.
 */
public class ParameterCleaner
{
    public static void clean(DsaParameters parameters) {
        parameters.a = trim(parameters.a);
        parameters.b = trim(parameters.b);
        parameters.c = trim(parameters.c);
        parameters.d = trim(parameters.d);
        parameters.f = trim(parameters.f);
    }

    private static byte[] trim(byte[] value) {
        return value == null ? null : KeyFormatUtil.trimLeadingZeros(value);
    }
}
