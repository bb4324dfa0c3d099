/*
 * Holds four fixed integer identifiers, assigned once in a static initializer and read as
 * constants.
 */
package ui.ids;

public final class ResourceIds {
    public static final int idOne;
    public static final int idTwo;
    public static final int idThree;
    public static final int idFour;

    static {
        idOne = 2131689476;
        idTwo = 2131689725;
        idThree = 2131689737;
        idFour = 2131689738;
    }
}
