// Stand-in for M3G (JSR-184): keeps the state it is given and draws nothing.
package javax.microedition.m3g;

/**
 * Plain class with no members, while in M3G it extends Object3D.
 */
public abstract class IndexBuffer {
}
