package SolnoFen;

/**
 * Receives what a crypto component produces, and gives it the logger to write to.
 */
interface CryptoListener
{
    LogOutput getLogger();

    void onData(int kind, String text);
}
