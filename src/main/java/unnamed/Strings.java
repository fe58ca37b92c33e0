package unnamed;

/**
 * The texts behind the keys are not in the project: a key stands for its own text.
 */
public final class Strings
{
    public static String get(String key)
    {
        // Returns the key itself, so every label shows exactly as written.
        return key;
    }

    public static String lookup(String key)
    {
        return get(key);
    }
}
