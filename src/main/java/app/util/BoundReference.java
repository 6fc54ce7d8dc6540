/*
 * Base for member references that keeps the object passed as receiver in a public final field.
 */
package app.util;

/**
 * A reference to a member bound to the object that holds it; keeps that object as receiver.
 */
public abstract class BoundReference {
    public final Object receiver;

    public BoundReference(int arity, Object receiver, Class ownerClass, String name, String descriptor, int flags, int notImplementedValue) {
        this.receiver = receiver;
    }
}
