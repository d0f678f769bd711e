/*
 * Holds one int attribute constant, recyclerViewStyle, for this package.
 */
package androidx.recyclerview;

public abstract class R$attr
{
    public static final int recyclerViewStyle = 2130969535;
}
