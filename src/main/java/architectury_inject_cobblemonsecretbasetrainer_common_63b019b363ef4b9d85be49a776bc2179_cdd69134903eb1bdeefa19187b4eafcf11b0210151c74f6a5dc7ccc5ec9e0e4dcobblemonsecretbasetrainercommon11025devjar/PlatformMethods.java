/*
 * Reports the loader target as the fixed string "neoforge", with no other logic.
 */
package architectury_inject_cobblemonsecretbasetrainer_common_63b019b363ef4b9d85be49a776bc2179_cdd69134903eb1bdeefa19187b4eafcf11b0210151c74f6a5dc7ccc5ec9e0e4dcobblemonsecretbasetrainercommon11025devjar;

public final class PlatformMethods {
    public static String getCurrentTarget(){return "neoforge";}
}
