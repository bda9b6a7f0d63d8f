package cc.cloudist.acplibrary;

/**
 * Stand-in for the ACProgressFlower library's constants (not served). The app passes this
 * direction and the literal 100 interchangeably, so both mean clockwise.
 */
public final class ACProgressConstant {

    public static final int DIRECT_CLOCKWISE = 100;

    private ACProgressConstant() {
    }
}
