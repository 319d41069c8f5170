package SolnoFen;

import java.sql.Types;

/**
 * Built-in function RAND.
 * 
 */
public class RandomFunction extends ScalarFunction
{
    /**
     * Constructs a function instance with the function RAND.
     */
    public RandomFunction()
    {
        super("RAND", Types.DOUBLE, 0, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception
    {
        checkArguments(args);

        if (0 == args.length)
        {
            return randomNow();
        }
        // A fresh Random is built per call, so the same seed always gives the same value.
        return randomFromSeed(NumberUtils.toLong(args[0], 0));
    }


    /**
     * Returns false indicating the return value of the function may vary between calls.
     */
    @Override
    public boolean isDeterministic()
    {
        return false;
    }


    /**
     * Random value from a generator that varies between calls.
     * 
     * @return the random value
     */
    private double randomNow()
    {
        // Calls within the same millisecond still return different values.
        return java.util.concurrent.ThreadLocalRandom.current().nextDouble();
    }

    /**
     * Function which generates a random number based on the supplied seed.
     * 
     * @param seed the seed for Random.
     * @return The value from Random#nextDouble()
     */
    private double randomFromSeed(long seed)
    {
        java.util.Random rand = new java.util.Random(seed);
        return rand.nextDouble();
    }
}
