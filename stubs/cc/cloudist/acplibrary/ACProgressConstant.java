package cc.cloudist.acplibrary;

/**
 * Stand-in for the ACProgressFlower library's constants (not served): the spinner direction
 * that every progress dialog of the app passes.
 */
public final class ACProgressConstant {

    public static final int DIRECT_CLOCKWISE = 100;

    private ACProgressConstant() {
    }
}
