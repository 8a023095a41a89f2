/*
 * Tests each object by casting it to Class and passing it to Norveno.matchesEnableOn with the
 * bound activity class; a non-Class object throws ClassCastException.
 */
package io.norveno;

import java.util.function.Predicate;

final class EnableOnPredicate implements Predicate {

    private final Class activityClass;

    private EnableOnPredicate(Class activityClass) {
        this.activityClass = activityClass;
    }

    public static Predicate create(Class activityClass) {
        return new EnableOnPredicate(activityClass);
    }

    @Override
    public boolean test(Object o) {
        return Norveno.matchesEnableOn(this.activityClass, (Class) o);
    }
}
