package app;

/**
 * Build settings of the consumer app. LANGUAGE and CURRENCY change at run time (stored language,
 * currency of the page shown).
 */
public class Config {

    public static String LANGUAGE = "it";

    // Appended to "%.2f " format patterns, so it must not contain '%'.
    public static String CURRENCY = "€";

    public static boolean SELLER_APP = false;
}
